/*
 * Wraps one ADReader driver behind a flat API of integer status codes, where 0 means success and
 * negative values such as -1 or -3 usually mean a bad argument or no reader. RDR_Open parses a
 * connection string and asks ADReader.create for a driver matching the reader type and link type.
 * It then opens that link and polls OnlineCheck before setting the open flag, and RDR_Close undoes
 * this. Most instance methods forward straight to m_reader, so RDR_Open must succeed first. Static
 * helpers list Bluetooth, USB and serial devices, and build or parse parameter and report objects
 * that callers hold as plain Object handles.
 */
package com.milerio.anapi;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;

import cn.pda.serialport.SerialPort;

import com.milerio.reader.ADReader;
import com.milerio.reader.DriverRPAN;
import com.milerio.spec.ISO15693TagDataReport;
import com.milerio.spec.SpecAIPInvenParamISO15693;
import com.milerio.spec.SpecAirProtocInvenParam;
import com.milerio.spec.SpecInvenParamSet;
import com.milerio.spec.SpecMultipleAccessTag;
import com.milerio.spec.SpecMultipleAccessTagSet;
import com.milerio.spec.SpecOutputRecord;
import com.milerio.spec.SpecOutputSet;
import com.milerio.spec.SpecTagAccess;
import com.milerio.transport.NdkSupport;
import com.milerio.transport.SerialPortFinder;
import com.milerio.transport.Transport_Hid;
import com.milerio.transport.Transport_Ztek;
import com.milerio.utility.TagDataReport;
import com.milerio.utility.TagOperateHandle;
import com.urovo.hf.HfSwitchLib;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class ADReaderInterface {
	/**
	 * Driver created by RDR_Open. It is null before opening and after a successful close, and many
	 * wrappers check for null and return -1 or -3.
	 */
	private ADReader m_reader = null;
	/**
	 * Set true only after the online check passes in RDR_Open. It is cleared when Close succeeds
	 * or when closing with no reader; early failure returns in RDR_Open leave it unchanged.
	 */
	private boolean isOpen = false;
	
	/**
	 * Static, so all instances share it. It is 0 until a power-up, 1 when the native switch
	 * library initialised, and 2 when the serial-port sequence was used instead. UnIntM201 reads
	 * it to choose the matching power-down.
	 */
	static private int deveceType = 0;

	/**
	 * Gives direct access to the driver for methods not wrapped here; it returns null when no
	 * reader has been created or after a successful close.
	 */
	public ADReader GetReader()
	{
		return this.m_reader;
	}
	/**
	 * The connection string must contain RDType and CommType. A parse failure, a missing key or an
	 * unknown CommType returns -3, while a nonzero code from the driver's Init or open call is
	 * returned unchanged. Only the Bluetooth lookup failures reset m_reader to null; other
	 * failures after create leave the driver in place.
	 */
	public int RDR_Open(String conStr)
	{
		int iret = 0;
		
		ConfigStrParser m_cfg = new ConfigStrParser();
		if (!m_cfg.Parse(conStr))
			return -3;
		
		StringBuffer _RDType = new StringBuffer();
		if (!m_cfg.ParseByName("RDType", _RDType))
			return -3;
		
		StringBuffer sBuff = new StringBuffer();
		if (!m_cfg.ParseByName("CommType", sBuff))
			return -3;
		String sType = sBuff.toString();

		// A null driver from create ends the open with -3 before any hardware is touched.
		m_reader = ADReader.create(_RDType.toString(),sType);
		if(m_reader == null)
			return -3;
		
		// 特殊处理M201 打开电源
		if(m_reader.GetDeviceName() == "M201")
		{
			// InitM201 is static and sets the shared deveceType flag, which RDR_Close later uses
			// to pick the matching power-down.
			this.InitM201();
		}
		
		// Init runs before any link is opened; a nonzero result is returned without changing
		// isOpen.
		iret = m_reader.Init();
		if(iret != 0)
			return iret;
		
		// CommType picks which keys are read next, and matching uses String.equals, so case
		// matters. For example, "COM" needs ComPath, Baund, Frame and Addr, while "NET" needs
		// RemoteIp and RemotePort.
		if(sType.equals("BLUETOOTH"))
		{
			StringBuffer sAddr = new StringBuffer();
			// An explicit Addr key wins. Without it, Name is compared exactly against the paired
			// devices, and the first match's address is appended to the still-empty sAddr.
			if (!m_cfg.ParseByName("Addr", sAddr)){

				StringBuffer name = new StringBuffer();
				if (!m_cfg.ParseByName("Name", name)){
					m_reader = null;
					return -3;
				}
				
				// GetPairBluetooth returns null when the device has no Bluetooth adapter, and that
				// case is treated like a missing name.
				ArrayList<BluetoothCfg> m_blueList = ADReaderInterface.GetPairBluetooth();
				if (m_blueList == null){
					m_reader = null;
					return -3;
				}
				boolean b_nameOk = false;
				for (BluetoothCfg bluetoolCfg : m_blueList) {
					if (name.toString().equals(bluetoolCfg.GetName()))
					{
						b_nameOk = true;
						sAddr.append(bluetoolCfg.GetAddr());
						break;
					}
				}
				if (!b_nameOk){
					m_reader = null;
					return -3;
				}
			}
			
			iret = m_reader.OpenBlueTooth(sAddr.toString());
			if(iret != 0)
				return iret;
			
		}
		else if(sType.equals("NET"))
		{
			StringBuffer sRemoteIp = new StringBuffer();
			StringBuffer sRemotePort = new StringBuffer();
			if (!m_cfg.ParseByName("RemoteIp", sRemoteIp))
				return -3;
			if (!m_cfg.ParseByName("RemotePort", sRemotePort))
				return -3;

			// Integer.parseInt throws NumberFormatException on a non-numeric port, so that case
			// does not become -3.
			int remotePort = Integer.parseInt(sRemotePort.toString());
			iret = m_reader.OpenNet(sRemoteIp.toString(), remotePort);
			if(iret != 0)	
				return iret;
		}
		else if(sType.equals("COM"))
		{
			StringBuffer sPath = new StringBuffer();
			StringBuffer sBand = new StringBuffer();
			StringBuffer sFrame = new StringBuffer();
			StringBuffer sAddr = new StringBuffer();
			if (!m_cfg.ParseByName("ComPath", sPath))
				return -3;
			if (!m_cfg.ParseByName("Baund", sBand))
				return -3;
			if (!m_cfg.ParseByName("Frame", sFrame))
				return -3;
			if (!m_cfg.ParseByName("Addr", sAddr))
				return -3;

			int mBaund = Integer.parseInt(sBand.toString());
			int mAddr = Integer.parseInt(sAddr.toString());
			// Only the low 8 bits of Addr are kept. For example, Addr 257 becomes 1, and 255 stays
			// 0xFF but is passed as byte -1.
			int mAddrByte = mAddr & 0xff;
			
			iret = m_reader.OpenCom(sPath.toString(), mBaund, sFrame.toString(), (byte)mAddrByte);
			if(iret != 0)
				return iret;
		}
		else if(sType.equals("USB"))
		{
			StringBuffer usbDes = new StringBuffer();
			// Description is optional; when it is absent, OpenHid receives an empty string.
			if (!m_cfg.ParseByName("Description", usbDes)){
				usbDes.append("");
			}
			iret = m_reader.OpenHid(usbDes.toString());
			if(iret != 0)
				return iret;
		}
		else if(sType.equals("Z-TEK"))
		{
			StringBuffer sPort = new StringBuffer();
			StringBuffer sBand = new StringBuffer();
			StringBuffer sFrame = new StringBuffer();
			StringBuffer sAddr = new StringBuffer();
			if (!m_cfg.ParseByName("port", sPort))
				return -3;
			if (!m_cfg.ParseByName("Baund", sBand))
				return -3;
			if (!m_cfg.ParseByName("Frame", sFrame))
				return -3;
			if (!m_cfg.ParseByName("Addr", sAddr))
				return -3;

			// Z-TEK takes a numeric port index where COM takes a path, and it truncates Addr to 8
			// bits the same way.
			int mPort = Integer.parseInt(sPort.toString());
			int mBaund = Integer.parseInt(sBand.toString());
			int mAddr = Integer.parseInt(sAddr.toString());
			int mAddrByte = mAddr & 0xff;
			iret = m_reader.OpenZTEK(mPort, mBaund, sFrame.toString(), (byte)mAddrByte);
			if(iret != 0)
				return iret;
		}
		else
		{
			return -3;
		}

		// Two polls by default and five for the three listed device names. Each failed poll sleeps
		// 20 ms, so the added wait before giving up is 40 ms or 100 ms on top of the check calls
		// themselves.
		int checkTime = 2;
		if(m_reader.GetDeviceName() == "M201" || m_reader.GetDeviceName() == "AH2202"
			|| m_reader.GetDeviceName() == "AH2201")
			checkTime = 5;//m201需要更多check时间

		boolean b_online = false;
		for(int j=0;j<checkTime;j++)
		{
			iret = m_reader.OnlineCheck();
			if(iret==0)
			{
				b_online = true;
				break;
			}
			
			// An interrupt only cuts the pause short; polling continues.
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {}
		}
		
		// On timeout the reader is closed and the last OnlineCheck code is returned, so the caller
		// sees the device's own error rather than -3.
		if(!b_online)
		{
			RDR_Close();
			return iret;
		}
		
		this.isOpen = true;

		return iret;
	}
	/**
	 * Returns 0 when there is no reader. Otherwise the power-down runs before the driver's Close.
	 * The reader and flag are cleared only when Close returns 0, so after a failed close the
	 * instance keeps the driver and can retry.
	 */
	public int RDR_Close()
	{
		if(m_reader == null)
			{isOpen = false;return 0;}
		
		// 关闭电源
		if(m_reader.GetDeviceName() == "M201")	
			this.UnIntM201();
		
		int iret = m_reader.Close();
		if(iret == 0)
			{
				m_reader = null;
				isOpen = false;
			}
		
		return iret;
	}
	public boolean  isReaderOpen()
	{
		return isOpen;
	}
	/**
	 * Fills inforBuff through the driver and returns its status code.
	 */
	public int  RDR_GetReaderInfor(StringBuffer inforBuff)
	{
		return m_reader.GetReaderInfor(inforBuff);
	}

	public int RPAN_SetTime(int Year,int Month,int Day,int Hour,int Minute,int Second)
	{
		// Same as RDR_SetSysTime, including -1 when no reader is open.
		return this.RDR_SetSysTime(Year, Month, Day, Hour, Minute, Second);
	}
	
	
	//  static 接口

	public  static ArrayList<BluetoothCfg> GetPairBluetooth()
	{
		// Lists bonded devices only, not discovered ones, copying each device's name and address
		// into a BluetoothCfg. RDR_Open searches these names when the connection string gives Name
		// instead of Addr.
		BluetoothAdapter _bluetooth = BluetoothAdapter.getDefaultAdapter();
		if(_bluetooth == null)
			return null;
		
		// 获取已配对蓝牙设备
		ArrayList<BluetoothCfg> _bluetoolList = new ArrayList<BluetoothCfg>();
		Set<BluetoothDevice> m_list = _bluetooth.getBondedDevices();

		for (Iterator<BluetoothDevice> it = m_list.iterator();it.hasNext(); ) 
		{
			BluetoothDevice device = it.next();
			BluetoothCfg m_cfg = new BluetoothCfg();
			m_cfg.SetName(device.getName());
			m_cfg.SetAddr(device.getAddress());
			_bluetoolList.add(m_cfg);
		}
		return _bluetoolList;
	}
	
	
	public  static int EnumerateUsb(Context context)
	{
		boolean isHongDianBug = false;
		// The count comes from Transport_Hid.ListUsbDevice; with the local flag set to false, the
		// block below is skipped and this count is returned.
		int count = Transport_Hid.ListUsbDevice(context);
		if(count==0 && isHongDianBug)
		{
			try
			{
				// USB模块断电后重新上电
				ControlHongDianuSBPower("/sys/class/gpio/usb1_pwr/value", "0");
				ControlHongDianuSBPower("/sys/class/gpio/usb2_pwr/value", "0");
				
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {}
				
				ControlHongDianuSBPower("/sys/class/gpio/usb1_pwr/value", "1");
				ControlHongDianuSBPower("/sys/class/gpio/usb2_pwr/value", "1");
			}
			catch(Exception ex)
			{
			}
			count = Transport_Hid.ListUsbDevice(context);
		}
		return count;
	}
	
	/**
	 * Writes the bytes of Value to the file at path when that file exists, replacing its contents.
	 * A missing file is skipped without notice, and I/O errors are only printed, so the caller
	 * receives no result.
	 */
	public static void ControlHongDianuSBPower(String path,String Value)
	{
		
		File file= new File(path);
		if(file.exists())
		{
			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(file);
				fos.write(Value.getBytes());
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// Closing in finally releases the stream whether or not the write succeeded.
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			
		}
	}
	

	
	public static int EnumerateZTEK(Context context,int Vid,int Pid)
	{
		// Counts devices matching the given vendor and product IDs through the Z-TEK transport.
		return Transport_Ztek.ListUsbDevice(context, Vid, Pid);
	}
	public static String GetUsbDescription(int  mIndex)
	{
		return Transport_Hid.GetUsbDescription(mIndex);
	}

	
	public static boolean HasUsbPermission(String usbDescription)
	{
		return Transport_Hid.hasUsbPermission(usbDescription);
	}
	public static boolean RequestUsbPermission(String usbDescription)
	{
		return Transport_Hid.requestUsbPermission(usbDescription);
	}
	
	public static String[] GetSerialPortPath()
	{
		SerialPortFinder m_finder = new SerialPortFinder();
		return m_finder.getAllDevicesPath();
	}
	public static void DEV_SetGPIOhigh(int gpio)
	{
		// The GPIO number goes straight to the SerialPort native helper with no range check here.
		SerialPort.setGPIOhigh(gpio);
	}
	public static void DEV_SetGPIOlow(int gpio)
	{
		SerialPort.setGPIOlow(gpio);
	}
	
	
	
	// 标签盘点相关
	
	
	public static  Object RDR_CreateInvenParamSpecList()
	{
		// Returned as an opaque Object. RDR_TagInventory and RDR_SetInvenStopTrigger cast it back
		// to SpecInvenParamSet, so a handle of another type fails in those casts.
		return SpecInvenParamSet.Create();
	}
	/**
	 * Tag reports from earlier runs are cleared before each inventory. Results are then read with
	 * RDR_GetTagReportCount and RDR_GetTagDataReport.
	 */
	public int RDR_TagInventory(byte mAIType, byte[] mAntennaIDs, int mTimeout,Object mInvenParamSpecList)
	{
		if(m_reader == null)
			return -3;
		
		m_reader.ClearTDRManager();
		return m_reader.PICC_Inventory(mAIType, mAntennaIDs, mTimeout, (SpecInvenParamSet) mInvenParamSpecList);
	}
	public Object RDR_GetTagDataReport(byte seek)
	{
		if(m_reader == null)
			return null;
		
		// The seek byte is passed to the driver unchanged; without a reader, the method returns
		// null instead of a status code.
		return m_reader.GetTagDataReport(seek);
	}
	public int RDR_GetTagReportCount()
	{
		if(m_reader == null)
			return -3;
		
		return m_reader.GetTagReportCount();
	}
	
	
	public int RDR_OpenRFTransmitter()
	{
		if(m_reader == null)
			return -3;
		return m_reader.OpenRFTransmitter();
	}
	public int RDR_OpenRFTransmitter(byte AntennaID)
	{
		if(m_reader == null)
			return -3;
		return m_reader.OpenRFTransmitter(AntennaID);
	}
	public int RDR_CloseRFTransmitter()
	{
		// Without a reader, this returns -1, while the two open variants above return -3.
		if(m_reader == null)
			return -1;

		return m_reader.CloseRFTransmitter();
	}


	public int  RPAN_GetRecord(byte mOption)
	{
		int iret = -1;
		// Only a DriverRPAN reader supports scan reports; any other reader, or none at all, gives
		// -1.
		if( m_reader instanceof DriverRPAN)
		{
			DriverRPAN pr = (DriverRPAN) m_reader;
			iret = pr.CmdGetScanfReports(mOption);
		}
		return iret;
	}
	
	public byte[] RPAN_ParseRecord(Object pRpanReport)
	{	
		byte[] buff = null;
		// Any argument that is not an RpanReport yields null. A valid report is parsed by casting
		// m_reader to DriverRPAN, so the open reader must be an RPAN driver.
		if(pRpanReport instanceof RpanReport)
		{
			 DriverRPAN pr = (DriverRPAN) m_reader;
			 return pr.ParseIOReportData((RpanReport)pRpanReport);
		}
		return buff;
	}
	
	public int RPAN_ClearScanRecord()
	{
		// Clears the reader's RAM records through RDR_BuffMode_ClearRecords.
		return this.RDR_BuffMode_ClearRecords();
	}

	
	
	public int RDR_ResetCommuImmeTimeout()
	{
		if(m_reader == null)
			return -1;
		
		// Writes the driver's public m_trancQuickExit field directly. RDR_SetCommuImmeTimeout sets
		// it to true, and this method sets it back to false.
		m_reader.m_trancQuickExit = false;
		return 0;
	}
	
	public int RDR_SetCommuImmeTimeout()
	{
		if(m_reader == null)
			return -1;
		
		m_reader.m_trancQuickExit = true;
		return 0;
	}

	public int RDR_SetRFPower(byte Power)
	{
		if(m_reader == null)
			return -1;
		// Accepts levels 1 to 6 inclusive; for example, 0 or 7 returns 4 without contacting the
		// reader.
		if(Power<1 || Power>6)
			return 4;
		
		return m_reader.SetRFPower(Power);
	}
	public int RDR_GetRFPower(Byte Power)
	{
		if(m_reader == null)
			return -1;

		return m_reader.GetRFPower(Power);
	}
	public int RDR_LoadFactoryDefault()
	{
		return m_reader.LoadFactoryDefault();
	}
	
	
	
	private static boolean DEV_M201MicoInit()
	{
		// Success means the native switch init returned 0.
		if(HfSwitchLib.hf_switch_init()==0)
			return true;
		else
			return false;
	}
	
	private static boolean DEV_M201MicoUnInit()
	{
		if(HfSwitchLib.hf_switch_exit()==0)
			return true;
		else
			return false;
	}
	
	/**
	 * Power-up path used when the native switch fails. It opens serial port 13 at 38400 baud as a
	 * presence test, and if the port is not OK, it closes the port and powers nothing. Otherwise
	 * it turns on RFID power and drives GPIO 143 high before closing the port. Exceptions are
	 * printed and swallowed.
	 */
	private static void DEV_M201Init()
	{
		int port = 13;
		try {
			SerialPort m_port = new SerialPort(port,38400,0);
			if(!m_port.IsDevOK())
			{
				m_port.close(port);
				return;
			}
			SerialPort.rfidPoweron();
			SerialPort.setGPIOhigh(143);
			m_port.close(port);
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private static void DEV_M201UnInit()
	{
		// Reverses DEV_M201Init in the opposite order: GPIO 143 goes low first, then RFID power is
		// switched off.
		SerialPort.setGPIOlow(143);
		SerialPort.rfidPoweroff();
	}

	private static void InitM201()
	{
		// The native switch is tried first. If it fails, the serial sequence runs and deveceType
		// becomes 2, even when that sequence found no device and powered nothing.
		boolean iret = ADReaderInterface.DEV_M201MicoInit();
		if(iret)
		{
			deveceType = 1;
		}
		else
		{
			ADReaderInterface.DEV_M201Init();
			deveceType = 2;
		}
	}
	
	private void UnIntM201()
	{
		// With deveceType 0, meaning no power-up since class load, nothing happens. The flag is
		// never reset, so it keeps the last path taken.
		if(deveceType == 1)
			DEV_M201MicoUnInit();
		else if(deveceType==2)
			DEV_M201UnInit();
	}
	

	
	public int RDR_GetReaderLastReturnError()
	{
		if(m_reader==null)
			return -1;
		
		// Returns the driver's last error code, which can add detail when a wrapper only reports
		// failure.
		return m_reader.GetLastReaderErrCode();
	}
	
	
	// 溢出时间设置
	public int RDR_GetOverflowTime(Integer mTime)
	{
		if(m_reader==null)
			return -1;
		return m_reader.GetOverflowTime(mTime);
	}
	public int RDR_GetOverflowTime(long[] mTime)
	{
		if(m_reader==null)
			return -1;
		return m_reader.GetOverflowTime(mTime);
	}
	public int RDR_SetOverflowTime(int mTime)
	{
		if(m_reader==null)
			return -1;
		else if(mTime < 0 || mTime>255)
			return -3;
		
		return m_reader.SetOverflowTime(mTime);
	}
	
	// 天线相关

	public int RDR_GetAntennaInterfaceCount()
	{
		if(m_reader==null)
			return -1;
		
		return m_reader.GetAntennaInterfaceCount();
	}
	public int RDR_SetAcessAntenna(byte ID)
	{
		if(m_reader==null)
			return -1;
		return m_reader.SetAcessAntenna(ID);
	}
	public int  RDR_SetMultiAccessAntennas(byte[] antennas,int nSize)
	{
		if(m_reader==null)
			return -1;
		// nSize is passed separately from antennas.length, so the caller must keep the two
		// consistent.
		return m_reader.SetMultiAccessAntennas(antennas, nSize);
	}
	public int RDR_GetPassingCounter(long[] inCnt,long[] outCnt)
	{
		if(m_reader==null)
			return -1;
		
		// inCnt and outCnt are one-element output arrays filled by the driver.
		return m_reader.GetPassingCounter(inCnt, outCnt);
	}
	
	
	public int RDR_ResetPassingCounter(int action)
	{
		if(m_reader==null)
			return -1;
		return m_reader.ResetPassingCounter(action);
	}
	
	public int RDR_GetSysTime(StringBuffer sBuff)
	{
		if(m_reader==null)
			return -1;
		return m_reader.GetSysTime(sBuff);
	}
	
	public int RDR_SetSysTime(int Year,int Month,int Day,int Hour,int Minute,int Second)
	{
		if(m_reader==null)
			return -1;
		return m_reader.SetSysTime(Year, Month, Day, Hour, Minute, Second);
	}
	
	public int RDR_SetOutput(Object hSetOutput)
	{
		if(m_reader==null)
			return -1;
		
		// hSetOutput must be a SpecOutputSet, normally built with RDR_CreateSetOutputOperations
		// and RDR_AddOneOutputOperation; any other type fails in the cast.
		return m_reader.SetOutput((SpecOutputSet)hSetOutput);
	}
	
	public int RDR_ReverseInOutDirection()
	{
		if(m_reader==null)
			return -1;
		return m_reader.ReverseInOutDirection();
	}

	

	public int RDR_BuffMode_FetchRecords(byte Options)
	{
		if(m_reader==null)
			return -1;
		return m_reader.BuffMode_FetchRecords(Options);
	}
	
	public int RDR_BuffMode_ClearRecords()
	{
		if(m_reader==null)
			return -1;
		return m_reader.EmptyRAMRecord();
	}
	public int RDR_BuffMode_FlashEmpty()
	{
		if(m_reader==null)
			return -1;
		return m_reader.BuffMode_FlashEmpty();
	}
	
	public int  RDR_SetSystemTime(int Year,int Month,int Day,int Hour,int Minute,int Second)
	{
		// Only a DriverRPAN reader is accepted; any other reader, or none, gives -3, unlike
		// RDR_SetSysTime, which forwards to any reader.
		int iret = -3;
		if( m_reader instanceof DriverRPAN)
		{
			DriverRPAN pr = (DriverRPAN) m_reader;
			return pr.SetSysTime(Year, Month, Day, Hour, Minute, Second);
		}
		
		return iret;
	}
	
	public static int RDR_ParseTagDataReportRaw(Object hTagReport,byte[] nbuffer,int[] nSize)
	{
		// The cast runs before the null check, so null gives -3, but an object of another class
		// throws in the cast.
		TagDataReport p =   (TagDataReport) hTagReport;
		if(p==null)
			return -3;
		int nCopy = 0;
		// Copies at most nbuffer.length raw bytes. For example, a 12-byte report into an 8-byte
		// buffer copies 8 and reports 8 in nSize. With a null buffer, nothing is copied and
		// nSize[0] becomes 0.
		if(nbuffer!=null)
		{
			nCopy = p.m_rawData.getBufferLen();
			if(nCopy>nbuffer.length)
				nCopy = nbuffer.length;
			System.arraycopy(p.m_rawData.GetBuffer(), 0, nbuffer, 0, nCopy);
		}
		
		if(nSize!=null)
			nSize[0] = nCopy;
		return 0;
	}

	
	public int RDR_DisconnectTag(TagOperateHandle  hTag)
	{
		// On success the handle's stored tag reference is set to null; on failure it is kept, so
		// the caller can retry.
		int iret = m_reader.PICC_DisConnect(hTag.getTagHandle());
		if (iret==0)
			hTag.setTagHandle(null);
		return iret;
	}
	
	public boolean RDR_IsAirProtocolSupport(long AirProtocol)
	{
		return m_reader.IsAirProtocolSupport(AirProtocol);
	}

	public  Object RDR_CreateSetOutputOperations()
	{
		// The set starts empty. RDR_AddOneOutputOperation appends records to it, and RDR_SetOutput
		// sends it to the reader.
		SpecOutputSet p = (SpecOutputSet) SpecOutputSet.create();

		return p;
	}
	
	public int RDR_AddOneOutputOperation(Object hOperas,byte OutNum,byte OutMode,int OutFrequency,int OutActive,int OutInactive)
	{
		// Builds one output record from the arguments and appends it. A null set gives -3, and a
		// failed record creation gives -6.
		SpecOutputRecord  p = null;
		SpecOutputSet pSet = (SpecOutputSet) hOperas;
		if(pSet==null)
			return -3;
		
		p = SpecOutputRecord.create();
		if(p == null)
			return -6;
		
		p.outputNum = OutNum;
		p.outputMode = OutMode;
		p.outputFrequency = OutFrequency;
		p.outputActive = OutActive;
		p.outputInactive = OutInactive;
		pSet.AddOutputOperation(p);
		
		return 0;
	}
	
	public int RDR_SelectAuthKey(byte mIndex)
	{
		if(m_reader==null)
			return -1;
		return m_reader.SelectAuthKey(mIndex);
	}
	
	public static int RDR_SetInvenStopTrigger(Object hInvenParams,byte TriggerType,long TimeOut,long TriggerCnt)
	{
		// Marks the stop trigger as enabled and stores its type, timeout and count on the
		// parameter set; a null set gives -3.
		SpecInvenParamSet p = (SpecInvenParamSet) hInvenParams;
		if(p==null)
			return -3;

		p.m_StopTrigger.m_enable = true;
		p.m_StopTrigger.m_triggerType = TriggerType;
		p.m_StopTrigger.m_timeout = TimeOut;
		p.m_StopTrigger.m_triggerValue = TriggerCnt;

		return 0;
	}


	// 安全相关
	public int RDR_Login(byte[] vKey)
	{
		// The key bytes are forwarded unchanged; the driver decides whether login succeeds.
		if(m_reader==null)
			return -3;
		
		return m_reader.Login(vKey);
	}
	
	
	public int RDR_EnablePasswordLogin(byte[] oldKey,boolean bEnable)
	{
		if(m_reader==null)
			return -3;
		
		return m_reader.EnablePasswordLogin(oldKey,bEnable);
	}
	
	
	public int RDR_UpdateLoginPassword(byte[] oldKey,byte[] newKey)
	{
		if(m_reader==null)
			return -3;
		
		return m_reader.UpdateLoginPassword(oldKey,newKey);
	}
	
	public int RDR_DetectTags(int[] rst,byte[][] uid,boolean[] bNoTagFlgs)
	{
		if(m_reader==null)
			return -3;
		else
			return m_reader.DetectTags(rst, uid, bNoTagFlgs);
	}	
	
	public int RDR_DetectNoise(int[] mNoise,int[] mNoiseCount)
	{
		if(m_reader==null)
			return -3;
		else
			return m_reader.DetectNoise(mNoise,mNoiseCount);
	}
	
	public boolean RDR_IsSupportNoiseDetect()
	{
		if(m_reader==null)
			return false;
		else
			return m_reader.IsSupportNoiseDetect();
	}
	
	public int RDR_RFTransmitterOperate(byte AntNo,byte mOption)
	{
		if(m_reader==null)
			return -3;
		else
			return m_reader.RFTransmitterOperate(AntNo,mOption);
	}
	public int RDR_DetectAntennaCount(int[] AntennaCount)
	{
		if(m_reader==null)
			return -3;
		else
			return m_reader.DetectAntennaCount(AntennaCount);
	}
	
	public int RDR_DetectAntenna(byte mOption, int Count, byte[] AntIDs, byte[] RstCodes, byte[] MeterVoltage, int[] mMakerImpedance, int[] mStrengthResistance)
	{
		if(m_reader==null)
			return -3;
		else
			return m_reader.DetectAntenna(mOption, Count, AntIDs,RstCodes, MeterVoltage, mMakerImpedance, mStrengthResistance);
	}
	
// 冰柜/testtube 相关接口
	
	// 盘点
	public int RDR_FridgeInventory(byte AntennaID,byte mCount)
	{
		// Like RDR_TagInventory, this clears stored tag reports before starting.
		if(m_reader==null)
			return -3;
		m_reader.ClearTDRManager();
		return m_reader.FridgeInventory(AntennaID,mCount);
	}
	
	public int RDR_FridgeDownloadTag(Object hDownLoadSlots,byte FridgeType)
	{
		if(m_reader==null)
			return -3;
		
		List<FridgeTag> pSet = null;

		// The cast to the generic List is unchecked, so it fails only when the object is not a
		// List at all, and that case returns 0. Elements are not checked until the driver uses
		// them.
		try {
			pSet = (List<FridgeTag>) hDownLoadSlots;	
		} catch (Exception e) {
			return 0;
		}
		return m_reader.FridgeDownloadTag(FridgeType,pSet );
	}
	
	
	public static Object RDR_CreateDownloadTagsOperations()
	{
		// An empty list that RDR_AddOneDownloadTagOperation fills with FridgeTag entries before it
		// is passed to RDR_FridgeDownloadTag.
		List<FridgeTag> p = new ArrayList<FridgeTag>();
		return p;
	}
	
	public static int RDR_AddOneDownloadTagOperation(Object hOperas,byte[] uid,byte uidByteCount,byte AntennaID)
	{
		List<FridgeTag> pSet = null;
		FridgeTag tag = null;

		// Each entry stores the antenna and the uid array, with status 0. A handle that is not a
		// List, or a null handle, which makes the add fail, returns -3.
		try {
			pSet = (List<FridgeTag>) hOperas;	

			tag = new FridgeTag();
			tag.m_AntID = AntennaID;
			tag.uid = uid;
			tag.sta = 0;
			pSet.add(tag);
			
			return 0;
		} catch (Exception e) {
			return -3;
		}
	}
	
	public int RDR_WriteConfigBlock(int CfgNum,byte[] mVal,int nSize,int Parity)
	{
		if(m_reader==null)
			return -3;
		
		// The value array, its size and the parity flag are forwarded unchanged;
		// RDR_SaveConfigBlock is a separate call.
		return m_reader.WriteConfigBlock(CfgNum, mVal, nSize,Parity);
	}
	
	public int RDR_SaveConfigBlock(int CfgNum)
	{
		if(m_reader==null)
			return -3;
		
		return m_reader.SaveConfigBlock(CfgNum);
	}
	
	
	public int RDR_ReadCfgBlock(int CfgNum,byte[] ScrInfor)
	{
		if(m_reader==null)
			return -3;
		
		return m_reader.ReadCfgBlock(CfgNum, ScrInfor);
	}
	
	
	public static int RDR_FridgeParseTagDataReport(Object hReport,long[] Status,long[] AntID,byte[] uid,long[] uidByteCount)
	{
		FridgeTag ptdr = null;

		
		// Anything that is not a FridgeTag, including null, leaves ptdr null and returns -3.
		if(hReport instanceof FridgeTag)
		{
			ptdr = ( FridgeTag) hReport;
		}
		if(ptdr==null)
			return -3;
		
		// Status, AntID and uidByteCount must each have at least one element.
		AntID[0] = ptdr.m_AntID;
		Status[0] = ptdr.sta;
		// The uid is truncated to the caller's buffer; for example, an 8-byte uid into a 4-byte
		// array copies 4 bytes and reports 4.
		int copyBytes = ptdr.uid.length;
		if(uid.length<copyBytes)
			copyBytes = uid.length;
		System.arraycopy(ptdr.uid, 0, uid, 0, copyBytes);
		uidByteCount[0] = copyBytes;
		return 0;
	}
	
	// 人流量计数器 相关函数
	
	public int RDR_FetchTodayPassingData(byte AntennaID,byte mPathID)
	{
		if(m_reader==null)
			return -3;
		return m_reader.FetchTodayPassingData(AntennaID,mPathID);
	}
	
	public int RDR_FetchHistoryPassingData(byte AntennaID,byte mPathID)
	{
		if(m_reader==null)
			return -3;
		return m_reader.FetchHistoryPassingData(AntennaID,mPathID);
	}
	
	public Object RDR_GetTodayPassingReport(byte mSeek)
	{
		if(m_reader==null)
			return null;
		return m_reader.GetTodayPassingReport(mSeek);
	}
	
	public Object RDR_GetHistoryPassingReport(byte mSeek)
	{
		if(m_reader==null)
			return null;
		
		return m_reader.GetHistoryPassingReport(mSeek);
	}
	
	public int RDR_ParseTodayPassingReport(Object hReport,Byte mDirection,Integer mPassingValue,byte[] mTime)
	{
		LSGTodayReport report =null;
		// Only an LSGTodayReport is accepted. The Byte and Integer outputs are set through
		// NdkSupport because assigning to a Java parameter would not reach the caller.
		if(hReport instanceof LSGTodayReport)
		{
			report = (LSGTodayReport) hReport;
			NdkSupport.SetByteValue(mDirection, report.m_direction);
			NdkSupport.SetIntegerValue(mPassingValue, (int) report.m_flowValue);
			// Copies exactly six time bytes, so mTime must have at least six elements.
			System.arraycopy(report.m_time, 0, mTime, 0, 6);
			
			return 0;
		}
		else
			return -3;
	}
	/**
	 * Array variant of the same parse; the outputs are written to element 0 of each array.
	 */
	public int RDR_ParseTodayPassingReport(Object hReport,byte[] mDirection,long[] mPassingValue,byte[] mTime)
	{
		LSGTodayReport report = null;
		if(hReport instanceof LSGTodayReport)
		{
			report = (LSGTodayReport) hReport;
			mDirection[0] = report.m_direction;
			mPassingValue[0] = (int) report.m_flowValue;
			System.arraycopy(report.m_time, 0, mTime, 0, 6);
			return 0;
		}
		else
			return -3;
	}

	public static int RDR_ParseTagDataReportBlockData(Object hTagReport,byte[] buff,Integer BytesReturned)
	{
		// A null handle gives -3, but a handle of another class throws in the cast.
		ISO15693TagDataReport ptdr = (ISO15693TagDataReport)hTagReport;
		if(ptdr == null)
			return -3;
		
		if(buff == null)
			return -3;
		else
		{
			int len = 0;
			// Copies the smaller of the buffer size and the readable block length. For example, 16
			// readable bytes into a 32-byte buffer copies 16 and reports 16.
			if(buff.length>ptdr.blkData.readable_length())
				len = ptdr.blkData.readable_length();
			else
				len = buff.length;
			
			System.arraycopy(ptdr.blkData.GetReadtableBuffer(), 0, buff, 0, len);
			NdkSupport.SetIntegerValue(BytesReturned, len);
		}
		
		return 0;
	}
	
	public static int RDR_ParseTagDataReportBlockData(Object hTagReport,byte[] buff,long[] BytesReturned)
	{
		ISO15693TagDataReport ptdr = (ISO15693TagDataReport)hTagReport;
		if(ptdr == null)
			return -3;
		
		if(buff == null)
			return -3;
		else
		{
			int len = 0;
			if(buff.length>ptdr.blkData.readable_length())
				len = ptdr.blkData.readable_length();
			else
				len = buff.length;
			
			System.arraycopy(ptdr.blkData.GetReadtableBuffer(), 0, buff, 0, len);
			// The long[] variant writes the copied length to element 0 instead of using
			// NdkSupport.
			BytesReturned[0] = len;
		}
		
		return 0;
	}
	
	
	public int RDR_ParseTagDataReportWriteResult(Object hReport,Object hAccess,Integer Result)
	{
		if(!(hReport instanceof TagDataReport))
			return -3;
		if(!(hAccess instanceof SpecTagAccess))
			return -3;
		
		TagDataReport tdr = (TagDataReport) hReport;
		// Finds the access in this report's access set that matches the caller's hAccess handle;
		// no match gives -3.
		SpecTagAccess p = tdr.m_accessSet.GetTagAccessByExtObj(hAccess);
		if(p==null)
			return -3;
		
		// Result becomes 1 when that access reports error code 0, and 0 otherwise; the method
		// itself still returns 0.
		if(p.m_ErrorCode==0)
			NdkSupport.SetIntegerValue(Result, 1);
		else
			NdkSupport.SetIntegerValue(Result, 0);
		
		return 0;
	}
	
	public int RDR_ParseTagDataReportWriteResult(Object hReport,Object hAccess,long[] Result)
	{
		if(!(hReport instanceof TagDataReport))
			return -3;
		if(!(hAccess instanceof SpecTagAccess))
			return -3;
		
		TagDataReport tdr = (TagDataReport) hReport;
		SpecTagAccess p = tdr.m_accessSet.GetTagAccessByExtObj(hAccess);
		if(p==null)
			return -3;
		
		if(p.m_ErrorCode==0)
			Result[0] = 1;
		else
			Result[0] = 0;
		
		return 0;
	}

	public int RDR_ParseHistoryPassingReport(Object hReport,Integer mInValue,Integer mOutValue,byte[] mDate)
	{
		LSGHistoryReport report =null;
		
		if(hReport instanceof LSGHistoryReport)
		{
			report = (LSGHistoryReport) hReport;
			NdkSupport.SetIntegerValue(mInValue, (int)report.m_inFlowCounter);
			NdkSupport.SetIntegerValue(mOutValue, (int)report.m_outFlowCounter);
			// History reports carry three date bytes, unlike the six time bytes in today's report,
			// so mDate needs at least three elements.
			System.arraycopy(report.m_time, 0, mDate, 0, 3);
			return 0;
		}
		else
			return -3;
	}
	
	public int RDR_ParseHistoryPassingReport(Object hReport,long[] mInValue,long[] mOutValue,byte[] mDate)
	{
		LSGHistoryReport report = null;
		
		if(hReport instanceof LSGHistoryReport)
		{
			report = (LSGHistoryReport) hReport;
			mInValue[0] = (int)report.m_inFlowCounter;
			mOutValue[0] = (int)report.m_outFlowCounter;
			System.arraycopy(report.m_time, 0, mDate, 0, 3);
			return 0;
		}
		else
			return -3;
	}
	
	
	//LSG相关函数接口
	
	public int  LSG_FetchStoredDataAndAlaramFromGate(boolean bDelete,Integer mAdditionalData,byte mOptions,
			Integer pcInTotal,Integer pcOutTotal,Integer pcInDay,Integer pcOutDay)
	{
		// Values are staged in one-element long arrays, the driver's array form is called, and
		// each result is copied to a non-null wrapper after truncation to int. mAdditionalData is
		// unboxed, so it must not be null.
		long[] t_additional = new long[1];
		long[] t_pcInTotal = new long[1];
		long[] t_pcOutTotal = new long[1];
		long[] t_pcInDay = new long[1];
		long[] t_pcOutDay = new long[1];
		
		
		t_additional[0] = mAdditionalData;
		int iret = m_reader.FetchStoredDataAndAlaramFromGate(bDelete, t_additional, mOptions, t_pcInTotal, t_pcOutTotal, t_pcInDay, t_pcOutDay);
		
		if(pcInTotal!=null)
			NdkSupport.SetIntegerValue(pcInTotal, (int) t_pcInTotal[0]);
		if(pcOutTotal!=null)
			NdkSupport.SetIntegerValue(pcOutTotal, (int) t_pcOutTotal[0]);
		if(pcInDay!=null)
			NdkSupport.SetIntegerValue(pcInDay, (int) t_pcInDay[0]);
		if(pcOutDay!=null)
			NdkSupport.SetIntegerValue(pcOutDay, (int) t_pcOutDay[0]);
		
		return iret;
	}
	
	
	public int  LSG_FetchStoredDataAndAlaramFromGate(boolean bDelete,long[] mAdditionalData,byte mOptions,
			long[] pcInTotal,long[] pcOutTotal,long[] pcInDay,long[] pcOutDay)
	{
		// Direct pass-through: the caller's arrays are filled by the driver.
		return m_reader.FetchStoredDataAndAlaramFromGate(bDelete,
				mAdditionalData, mOptions,
				pcInTotal, pcOutTotal, pcInDay, pcOutDay);
	}
	
	
	public int LSG_GetBufRecordCount(byte type)
	{
		return m_reader.GetBufRecordCount(type);
	}
	
	public Object LSG_ReadBufRecord(byte sectored,byte type)
	{
		return m_reader.ReadBufRecord(sectored, type);
	}
	
	
	public int LSG_ParseAlaramRecord(Object hTagReport,Byte sid,byte[] datetime,Byte dcmd,
			Integer dFla,byte[] uid,Integer uSize,byte[] user,Integer userSize)
	{
		// Output fields are staged in one-element arrays; datetime, uid and user go to the driver
		// directly. Each wrapper is then updated only when it is not null.
		byte[] t_sid = new byte[1];
		byte[] t_dcmd = new byte[1];
		long[] t_dFla = new long[1];
		long[] t_uSize = new long[1];
		long[] t_userSize = new long[1];
		
		int iret = m_reader.ParseAlaramRecord(hTagReport, t_sid, datetime, t_dcmd, t_dFla, uid, t_uSize, user, t_userSize);
		
		if(sid!=null)
			NdkSupport.SetByteValue(sid, t_sid[0]);
		if(dcmd!=null)
			NdkSupport.SetByteValue(dcmd, t_dcmd[0]);
		if(dFla!=null)
			NdkSupport.SetIntegerValue(dFla, (int) t_dFla[0]);
		if(uSize!=null)
			NdkSupport.SetIntegerValue(uSize, (int) t_uSize[0]);
		if(userSize!=null)
			NdkSupport.SetIntegerValue(userSize, (int) t_userSize[0]);
		
		return iret;
	}
	
	public int LSG_ParseAlaramRecord(Object hTagReport,byte[] sid,byte[] datetime,byte[] dcmd,
			long[] dFla,byte[] uid,long[] uSize,byte[] user,long[] userSize)
	{
		return m_reader.ParseAlaramRecord(hTagReport,sid, datetime, dcmd,dFla,uid, uSize,user,userSize);
	}


	public int LSG_ParseDayPCRecord(Object hTagReport,byte[] datetime,Integer pcIn,Integer pcOut)
	{
		long[] t_inpc = new long[1];
		long[] t_outPC = new long[1];
		// The in and out day counts are staged in long arrays and then copied into the wrappers
		// that are not null.
		int iret = m_reader.ParseDayPCRecord(hTagReport, datetime, t_inpc, t_outPC);
		if(pcIn!=null)
			NdkSupport.SetIntegerValue(pcIn, (int) t_inpc[0]);
		if(pcOut!=null)
			NdkSupport.SetIntegerValue(pcOut, (int) t_outPC[0]);
		return iret;
	}
	
	public int LSG_ParseDayPCRecord(Object hTagReport,byte[] datetime,long[] pcIn,long[] pcOut)
	{
		int iret = m_reader.ParseDayPCRecord(hTagReport, datetime, pcIn, pcOut);
		return iret;
	}
	
	public int LSG_ParseRealtimePCRecord(Object hTagReport,byte[] datetime,Byte mUserCode,Integer mPassCount)
	{
		byte[] t_dir = new byte[1];
		long[] t_pc = new long[1];
		// The direction byte read from the record is returned through mUserCode.
		int iret = m_reader.ParseRealtimePCRecord(hTagReport, datetime, t_dir, t_pc);
		
		if(mUserCode != null)
			NdkSupport.SetByteValue(mUserCode, t_dir[0]);
		if(mPassCount != null)
			NdkSupport.SetIntegerValue(mPassCount, (int) t_pc[0]);

		return iret;
	}
	
	public int LSG_ParseRealtimePCRecord(Object hTagReport,byte[] datetime,byte[]  mUserCode,long[] mPassCount)
	{
		int iret = m_reader.ParseRealtimePCRecord(hTagReport, datetime, mUserCode, mPassCount);
		return iret;
	}
	
	public int LSG_InitPC(byte dcmd,Integer pcTotal,Integer pcDay)
	{
		// Unlike the other wrappers, the Integer arguments go to the driver as they are.
		return m_reader.InitPC(dcmd,pcTotal, pcDay);
	}
	public int LSG_Alaram()
	{
		return m_reader.Alaram();
	}
    
	public int LSG_FetchPCFromGate(byte mCmd,Integer nTotalIn,Integer nTotalOut,Integer nDayIn,Integer nDayOut)
	{
		long[] t_pcInTotal = new long[1];
		long[] t_pcOutTotal = new long[1];
		long[] t_pcInDay = new long[1];
		long[] t_pcOutDay = new long[1];
		
		int iret = m_reader.FetchPCFromGate(mCmd, t_pcInTotal, t_pcOutTotal, t_pcInDay, t_pcOutDay);
		
		if(nTotalIn!=null)
			NdkSupport.SetIntegerValue(nTotalIn, (int) t_pcInTotal[0]);
		if(nTotalOut!=null)
			NdkSupport.SetIntegerValue(nTotalOut, (int) t_pcOutTotal[0]);
		if(nDayIn!=null)
			NdkSupport.SetIntegerValue(nDayIn, (int) t_pcInDay[0]);
		if(nDayOut!=null)
			NdkSupport.SetIntegerValue(nDayOut, (int) t_pcOutDay[0]);
		
		return iret;
	}
	
	public int LSG_FetchPCFromGate(byte mCmd,long[] nTotalIn,long[] nTotalOut,long[] nDayIn,long[] nDayOut)
	{
		int iret = m_reader.FetchPCFromGate(mCmd, nTotalIn, nTotalOut, nDayIn, nDayOut);
		return iret;
	}
	
	public int  LSG_EASAlarmEnable(boolean mEnable)
	{
		return  m_reader.EnableEASAlarm(mEnable);
	}
	public int  LSG_AFIAlarmEnable(boolean mEnable,int mAFI)
	{
		return  m_reader.EnableAFIAlarm(mEnable, mAFI);
	}
	public int  LSG_DSFIDAlarmEnable(boolean mEnable,int mDSFID)
	{
		return  m_reader.EnableDSFIDAlarm(mEnable, mDSFID);
	}
	
	
	
	public int uhfRpan_SetReadPower(int mPower)
	{
		// Single-value read and write power, without an antenna ID; the uhf_ methods below take
		// one per antenna.
		return m_reader.SetReadPower(mPower);
	}
	
	public int uhfRpan_GetReadPower(Integer mPower)
	{
		return m_reader.GetReadPower(mPower);
	}
	
	public int uhfRpan_SetWritePower(int mPower)
	{
		return m_reader.SetWritePower(mPower);
	}
	
	public int uhfRpan_GetWritePower(Integer mPower)
	{
		return m_reader.GetWritePower(mPower);
	}
	
	
	public int uhf_SetWritePower(int nAntennaID, int mPower)
	{
		return m_reader.SetWritePower(nAntennaID,mPower);
	}
	public int uhf_SetReadPower(int nAntennaID, int mPower)
	{
		return m_reader.SetReadPower(nAntennaID,mPower);
	}
	public int uhf_GetWritePower(int nAntennaID, Integer power)
	{
		return m_reader.GetWritePower(nAntennaID, power);
	}
	public int uhf_GetReadPower(int nAntennaID, Integer power)
	{
		return m_reader.GetReadPower(nAntennaID,power);
	}


	public int RDR_AddTagAccessToInvenParam(Object iso15693InvenParam,Object param)
	{
		int iret = 0;
		SpecAirProtocInvenParam p;
		SpecTagAccess q;


		// Only an ISO15693 inventory parameter accepts tag accesses. Any other parameter type, or
		// a param that is not a SpecTagAccess, gives -3.
		if(iso15693InvenParam instanceof SpecAIPInvenParamISO15693)
		{
			 p = (SpecAirProtocInvenParam) iso15693InvenParam;
			if(!(param instanceof SpecTagAccess))
				return -3;
			q = (SpecTagAccess) param;
			
			p.m_accessSet.AddTagAccess(q);
		}
		else
			return -3;
		
		return iret;
	}
	
	public int RDR_GetOutputName(byte OutputNum,StringBuffer sBuff)
	{		
		return m_reader.GetOutputName(OutputNum,sBuff);
	}
	public int RDR_GetOutputCount()
	{
		return m_reader.GetOutputCount();
	}
	public SpecMultipleAccessTagSet CreateMultipleAccessTagSet(boolean bDefaultAnt,boolean bAllAnt, boolean bAntDelay,long mAntDelayTime)
	{
		// Creates the set with the antenna flags and delay given here. The RDR_SetLastATag and
		// RDR_AddLastATagAccessCommand methods then fill it before RDR_AccessMultipleTags runs it.
		SpecMultipleAccessTagSet pSet = SpecMultipleAccessTagSet.Create();
		pSet.bDefaultAnt = bDefaultAnt;
		pSet.bAllAnt = bAllAnt;
		pSet.bAntDelay = bAntDelay;
		pSet.mAntDelayTime = mAntDelayTime;
		return pSet;
	}
	
	public int  RDR_SetLastATagTagType(SpecMultipleAccessTagSet hTagSet,long mTagType)
	{
		SpecMultipleAccessTagSet pSet = (SpecMultipleAccessTagSet)(hTagSet);
		if(pSet==null)
			return -3;
		
		return pSet.SetLastATagTagType(mTagType);
	}
	public int RDR_SetLastATagAntennas(SpecMultipleAccessTagSet hTagSet,byte[] AntArry,byte AntCount)
	{
		SpecMultipleAccessTagSet pSet = (SpecMultipleAccessTagSet)(hTagSet);
		if(pSet==null)
			return -3;
		
		return pSet.SetLastATagAntennas(AntArry, AntCount);
	}
	public int RDR_AddLastATagAccessCommand(SpecMultipleAccessTagSet hTagSet,Object hCommand)
	{
		SpecMultipleAccessTagSet pSet = (SpecMultipleAccessTagSet)(hTagSet);
		if(pSet==null)
			return -3;
		
		// hCommand must be a SpecTagAccess, or the cast fails.
		return pSet.AddLastATagAccessCommand((SpecTagAccess)hCommand);
	}
	public int  RDR_AccessMultipleTags(SpecMultipleAccessTagSet hTagSet)
	{
		if(hTagSet==null)
			return -3;
			
		// Runs every queued tag access on the reader; a null set gives -3 before the driver is
		// called.
		return m_reader.PICC_MutipleTagAccess(hTagSet);
	}
	public int  RDR_SeekAccessTag(SpecMultipleAccessTagSet hTagSet,int seekIndex)
	{
		SpecMultipleAccessTagSet pSet = (SpecMultipleAccessTagSet)(hTagSet);
		if(pSet==null)
			return -3;
		
		// Moves the set's current-tag cursor, which RDR_GetTagAccessCommand then reads.
		return pSet.SeekAccessTag(seekIndex);
	}
	public  Object  RDR_GetTagAccessCommand(SpecMultipleAccessTagSet hTagSet,byte Seek)
	{
		SpecMultipleAccessTagSet pSet = (SpecMultipleAccessTagSet)(hTagSet);
		// A null set returns the boxed Integer 0, not null.
		if(pSet==null)
			return 0;
		
		SpecMultipleAccessTag pTag = pSet.GetCurrentAccessTag();
		if(pTag==null)
			return null;
		
		// Seek 1 moves to the first command, 2 to the next and 3 to the last. Any other value
		// leaves the cursor where it is and returns the current command. A failed move returns
		// null.
		switch(Seek)
		{
		case 1:
			if(!pTag.MoveFirstCommand())
				return null;
			break;
		case 2:
			if(!pTag.MoveNextCommand())
				return null;
			break;
		case 3:
			if(!pTag.MoveLastCommand())
				return null;
			break;
			
		}
		return pTag.GetCurrentCommand();
	}
	

}
