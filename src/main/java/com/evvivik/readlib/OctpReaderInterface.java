package com.evvivik.readlib;

import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.util.Log;

import com.evvivik.readlib.ad.AdMain;
import com.evvivik.readlib.impl.Device;
import com.evvivik.readlib.tag.TagInformation;
import com.evvivik.readlib.tag.TagList;
import com.evvivik.readlib.util.Equipment;
import com.evvivik.readlib.util.ReadX;
import com.evvivik.readlib.util.ReadXList;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 *  OctpReader Interface define.
 */
public class OctpReaderInterface {
	
	private boolean UDPAdFlag = false;

	/**
	 *  Gets the serial port name list.
	 * @return serial port name list.
	 */
	public String[] Get_Serial_Port_name() {
		return Device.getInstance().GetSerialPortName();
	}

	/**
	 *  Opens a device.
	 * @param deviceInfo COMx:x=1-128eg:COM1 or NETxxx.xxx.xxx.xxx:port or USBx:USB serial number or USB:install CP210x usb driver.
	 * @return 0:success,other:fail.
	 */
	public int Reader_Open(String deviceInfo) {
		int res;
		// A non-zero open result is returned as is, and no search is attempted.
		res = Device.getInstance().Open(deviceInfo);
		if (res != 0) {
			return res;
		}
		// Power-on search runs only when the device string contains "COM", "NET" or "USB"
		// anywhere, with case-sensitive matching. Other strings return 0 right after a successful
		// open.
		if (deviceInfo.contains("COM") || deviceInfo.contains("NET") || deviceInfo.contains("USB")) {
			res = Device.getInstance().PowerOnSearch();
			if (res != 0) {
				return res;
			}
		}

		return 0;
	}
	
	/**
	 * Unlike Reader_Open, the BLE path always runs the power-on search after a successful open.
	 */
	public int Reader_OpenBle() {
		int res;
		res = Device.getInstance().OpenBle();
		if (res != 0) {
			return res;
		}

		res = Device.getInstance().PowerOnSearch();
		if (res != 0) {
			return res;
		}

		return 0;
	}
	
	public int Reader_setBluetoothDevice(Application app,BluetoothDevice device) {
		return Device.getInstance().SetBluetoothDevice(app, device);
	}
	
	public int Reader_setBluetoothDevice(Context app,BluetoothDevice device) {
		return Device.getInstance().SetBluetoothDevice(app, device);
	}
	
	public void Reader_int( Application app) {
		Device.getInstance().init(app);
	}
	
	/**
	 *  Closes the device.
	 * @return 0:success,other:fail.
	 */
	public int Reader_Close() {
		return Device.getInstance().close();
	}

	/**
	 *  Resets devices to factory settings.
	 * @return 0:success,other:fail.
	 */
	public int Reader_ResetFactory() {
		return Device.getInstance().ResetFactory();
	}

	/**
	 *  Config saved to the device.
	 * @return 0:success,other:fail.
	 */
	public int Reader_SaveConfig() {

		return Device.getInstance().SaveConfig();
	}
	/**
	 *  Read reader configuration.
	 * @param cfgData Config area information of the device.
	 * @return 0:success,other:fail.
	 */
	public int Reader_ReadConfig(byte[] cfgData) {
		return Device.getInstance().ReadConfig(cfgData);
	}

	/**
	 * The overload with cfgID reads one configuration item, while the single-argument form takes
	 * only the buffer.
	 */
	public int Reader_ReadConfig(int cfgID, byte[] cfgData) {
		return Device.getInstance().ReadConfig(cfgID, cfgData);
	}

	public int Reader_WriteConfig(byte[] cfgData) {
		return Device.getInstance().WriteConfig(cfgData);
	}

	/**
	 * The overload with cfgID writes one configuration item, while the single-argument form takes
	 * only the buffer.
	 */
	public int Reader_WriteConfig(int cfgID, byte[] dacCfg) {
		return Device.getInstance().WriteConfig(cfgID, dacCfg);
	}

	/**
	 *  Gets device information.
	 * @param equipment Device information.
	 * @return 0:success,other:fail.
	 */
	public int Reader_ReaderInfor(Equipment equipment) {
		return Device.getInstance().ReaderInfor(equipment);
	}

	/**
	 *  Start the RF antenna of the device.
	 * @param ant antenna
	 * @return 0:success,other:fail.
	 */
	public int Reader_OpenRFField(int ant) {
		// The command payload is two bytes: the antenna number cast to a byte, then 0x01 to switch
		// the field on. Only the low 8 bits of ant are sent, so 257 goes out as 1.
		byte[] setParam = new byte[2];
		setParam[0] = (byte) ant;
		setParam[1] = (byte) 0x01;
		return Device.getInstance().ControlRFField(setParam);
	}

	/**
	 *  Close the RF antenna of the device.
	 * @param ant antenna
	 * @return 0:success,other:fail.
	 */
	public int Reader_CloseRFField(int ant) {
		// Same payload as Reader_OpenRFField, except the second byte is 0x00 to switch the field
		// off.
		byte[] setParam = new byte[2];
		setParam[0] = (byte) ant;
		setParam[1] = (byte) 0x00;
		return Device.getInstance().ControlRFField(setParam);
	}

	/**
	 *  Get the RF antenna transmitting power.
	 * @param RFPower Transmitting power of antenna
	 * @return 0:success,other:fail.
	 */
	public int Reader_GetTransmittingPower(AtomicInteger RFPower) {
		return Device.getInstance().GetTransmittingPower(RFPower);
	}

	/**
	 *  Set RF antenna transmitting power.
	 * @param RFPower Transmitting power of antenna
	 * @return 0:success,other:fail.
	 */
	public int Reader_SetTransmittingPower(AtomicInteger RFPower) {
		return Device.getInstance().SetTransmittingPower(RFPower);
	}

	/**
	 *  Get the type of Slot
	 * @param slot Slot type
	 * @return 0:success,other:fail.
	 */
	public int Reader_GetSlot(AtomicInteger slot) {
		return Device.getInstance().GetSlot(slot);
	}

	public int Reader_SetSlot(AtomicInteger slot) {
		return Device.getInstance().SetSlot(slot);
	}

	/**
	 *  Get the antenna that can be read.
	 * @param mAntCfg antenna configuration
	 * @return 0:success,other:fail.
	 */
	public int Reader_GetAcessAntenna(AtomicLong mAntCfg) {
		return Device.getInstance().GetAcessAntenna(mAntCfg);
	}

	/**
	 * Set the antenna that can be read.
	 * @return 0:success,other:fail.
	 */
	public int Reader_SetAcessAntenna(long mAntCfg, boolean freq) {
		// freq is passed through together with the antenna mask in one call.
		return Device.getInstance().SetAcessAntenna(mAntCfg, freq);
	}

	/**
	 *  Inventory label.
	 * @param ant The antenna that can be read.
	 * @param onceTagNum Number of labels read at a time.
	 * @param tags Label list.
	 * @return 0:success,other:fail.
	 */
	public int Reader_Inventory(int ant, int onceTagNum, TagList tags) {
		return Device.getInstance().Inventory(ant, onceTagNum, tags);
	}

	/**
	 *  Set the timeout period for executing a single package command
	 * @return 0:success,other:fail.
	 */
	public int Reader_SetCommuImmeTimeout() {
		return Device.getInstance().SetCommuImmeTimeout();
	}
	/**
	 * The overload passes an explicit timeout, and the no-argument form leaves the value to
	 * Device.
	 */
	public int Reader_SetCommuImmeTimeout(int timeout) {
		return Device.getInstance().SetCommuImmeTimeout(timeout);
	}

	/**
	 *  Reset the timeout period for executing a single package command
	 * @return 0:success,other:fail.
	 */
	public int Reader_ResetCommuImmeTimeout() {
		return Device.getInstance().ResetCommuImmeTimeout();
	}

	/**
	 *  Set the AFI status of ISO18000-3M3(ISO15693).
	 * @param en_afi Whether to enable AFI filtering.
	 * @param afi AF Information.
	 * @return 0:success,other:fail.
	 */
	public int Reader_SetAfiStatus(boolean en_afi,
								   byte afi) {
		return Device.getInstance().SetAfiStatus(en_afi, afi);
	}


	/**
	 *  This label is connected
	 * @param ant Operating antenna
	 * @param uid Tag UID to be connected
	 * @return 0:success,other:fail.
	 */
	public int Reader_Connect_15693(int ant, byte[] uid) {
		return Device.getInstance().Connect15693(ant, uid);
	}



	/**
	 * Disconnect
	 * @param ant Operating antenna
	 * @return 0:success,other:fail.
	 */
	public int Reader_DisConnect_15693(int ant) {
		return Device.getInstance().DisConnect_15693(ant);
	}

	/**
	 * Resets the status of the label.
	 * @param ant Operating antenna
	 * @return 0:success,other:fail.
	 */
	public int Reader_Reset_15693(int ant) {
		return Device.getInstance().Reset_15693(ant);
	}

	/**
	 * Read label data. ISO15693
	 * @param ant Operating antenna
	 * @param model Selected label
	 * @param startAddr The starting address of the read data
	 * @param blackNum The number of data to be read
	 * @param tagData Return tag data
	 * @return 0:success,other:fail.
	 */
	public int Reader_ReadData_15693(int ant, int model, int startAddr,
									 int blackNum, byte[] tagData) {

		return Device.getInstance().ReadData_15693New(ant, model, startAddr,blackNum, tagData);
	}

	/**
	 * Write data to label.
	 * @param ant Operating antenna
	 * @param model Selected label
	 * @param startAddr The starting address of the write data
	 * @param blackNum The number of data to be write
	 * @param tagData Return tag data
	 * @return 0:success,other:fail.
	 */
	public int Reader_WriteData_15693(int ant, int model, int startAddr,
									  int blackNum, byte[] tagData) {

		return Device.getInstance().WriteData_15693New(ant, model, startAddr,blackNum, tagData);
	}

	/**
	 * Lock label
	 * @param ant Operating antenna
	 * @param model Selected label
	 * @param protectStart The address of the block to be locked
	 * @param protectNumber Number of Blocks to Lock
	 * @return 0:success,other:fail.
	 */
	public int Reader_LockData_15693(int ant, int model, int protectStart,
									 int protectNumber) {
		return Device.getInstance().LockData_15693New(ant, model, protectStart,
				protectNumber);
	}

	/**
	 * Check the status of label
	 * @param ant Operating antenna
	 * @param model Selected label
	 * @param tagInformation Returned label information
	 */
	public int Reader_LabelInformation_15693(int ant, int model,
											 TagInformation tagInformation) {

		return Device.getInstance().LabelInformation_15693New(ant, model,
				tagInformation);
	}

	/**
	 * DSFID for label
	 * @param ant Operating antenna
	 * @param model Selected label
	 * @param DSFID Set value
	 */
	public int Reader_WriteDSFID_15693(int ant, int model, int DSFID) {

		return Device.getInstance().WriteDSFID_15693New(ant, model, DSFID);
	}

	/**
	 * Lock DSFID value
	 * @param ant Operating antenna
	 * @param model Selected label
	 */
	public int Reader_LockDSFID_15693(int ant, int model) {

		return Device.getInstance().LockDSFID_15693New(ant, model);
	}

	/**
	 * Write the value of AFI
	 * @param ant Operating antenna
	 * @param model Selected label
	 * @param AFI AFI values to write
	 */
	public int Reader_WriteAFI_15693(int ant, int model, int AFI) {

		return Device.getInstance().WriteAFI_15693New(ant, model, AFI);
	}

	/**
	 * Lock the value of AFI
	 * @param ant Operating antenna
	 * @param model Selected label
	 */
	public int Reader_LockAFI_15693(int ant, int model) {

		return Device.getInstance().LockAFI_15693New(ant, model);
	}

	/**
	 * Open the EAS of label for anti-theft use
	 * @param ant Operating antenna
	 * @param model Selected label
	 */
	public int Reader_EnableEAS_15693(int ant, int model) {

		return Device.getInstance().enableEAS_15693New(ant, model);
	}

	/**
	 * Close the EAS of label, Antitheft function disabled
	 * @param ant Operating antenna
	 * @param model Selected label
	 */
	public int Reader_UnenableEAS_15693(int ant, int model) {

		return Device.getInstance().unenableEAS_15693New(ant, model);
	}

	/**
	 * Check if the EAS of the label is open
	 * @param ant Operating antenna
	 * @param model Selected label
	 * @param state The returned status value
	 */
	public int Reader_CheckEAS_15693(int ant, int model, StringBuffer state) {

		return Device.getInstance().testEAS_15693New(ant, model, state);
	}

	public int Reader_LockEAS_15693(int ant, int model) {

		return Device.getInstance().lockEAS_15693New(ant, model);
	}

	/**
	 * Protect keys for label
	 * @param ant Operating antenna
	 * @param model Selected label
	 * @param key The key for protection
	 */
	public int Reader_keyProtect_15693(int ant, int model, int key) {

		return Device.getInstance().keyProtect_15693(ant, model, key);

	}

	public int Reader_keyAuthentication_15693(int ant, int model, int key) {

		return Device.getInstance().keyAuthentication_15693(ant, model, key);

	}

	public int Reader_keyReset_15693(int ant, int model, int key) {

		return Device.getInstance().keyReset_15693(ant, model, key);

	}

	public int Reader_keyLock_15693(int ant, int model) {

		return Device.getInstance().keyLock_15693(ant, model);

	}

	/**
	 * Connect the label of MIFFAR
	 * @param ant  Operating antenna
	 * @param uid  UID of tag
	 */
	public int Reader_Connect_1443A(int ant, byte[] uid) {
		return Device.getInstance().Connect_1443A(ant, uid);
	}

	/**
	 * Disconnect label of MIFFAR
	 * @param ant  Operating antenna
	 */
	public int Reader_DisConnect_1443A(int ant) {
		return Device.getInstance().disConnect_1443A(ant);
	}

	/**
	 * Authenticate label of MIFFAR, Authenticate each block before reading, writing and charging.
	 * @param ant  Operating antenna
	 * @param num  The block address to be read
	 * @param keyType  Password Type
	 * @param key  The key to be used for verification
	 */
	public int Reader_Authentication_1443A(int ant, int num, int keyType,
										   byte[] key) {
		return Device.getInstance()
				.authentication_1443A(ant, num, keyType, key);
	}

	/**
	 * Read tag of MIFFAR
	 * @param ant  Operating antenna
	 * @param num  The block address to be read
	 * @param dataBuffer  Read data
	 */
	public int Reader_ReadData_1443A(int ant, int num, byte[] dataBuffer) {
		return Device.getInstance().readData_1443A(ant, num, dataBuffer);
	}

	/**
	 * Write data to tag of MIFFAR
	 * @param ant  Operating antenna
	 * @param num  The block address to be write
	 * @param data  Write data
	 */
	public int Reader_WriteData_1443A(int ant, int num, byte[] data) {
		return Device.getInstance().writeData_1443A(ant, num, data);
	}

	/**
	 * Format tag data of MIFFAR
	 */
	public int Reader_FormatData_1443A(int ant, int num, long key) {
		return Device.getInstance().formatData_1443A(ant, num, key);
	}

	/**
	 * Recharge the offset of MIFFAR
	 */
	public int Reader_Recharge_1443A(int ant, int num, long key) {
		return Device.getInstance().recharge_1443A(ant, num, key);
	}

	/**
	 * Reduction of offset of MIFFAR
	 */
	public int Reader_Impairment_1443A(int ant, int num, long key) {
		return Device.getInstance().impairment_1443A(ant, num, key);
	}

	/**
	 * remaining sum of MIFFAR
	 * @param num The remaining value of the specified block that can be read
	 * @param ram_num The offset value stored in the backupAmount_area will be read
	 */
	public int Reader_backupAmount_1443A(int ant, int num, long ram_num) {
		return Device.getInstance().backupAmount_1443A(ant, num, ram_num);
	}

	/**** NXP Ultralight EV1 ****/

	/**
	 * Connect the function of label
	 * @param ant  Operating antenna
	 * @param uid  UID of label
	 */
	public int NTAG21x_Connect(int ant, byte[] uid) {
		return Device.getInstance().NTAG21x_Connect(ant, uid);
	}

	/**
	 * Read tag data
	 * @param startPage The starting address of the block read
	 */
	public int NTAG21x_ReadMultiplePages(int ant, int startPage, int len,
										 byte[] data_buf) {

		return Device.getInstance().NTAG21x_ReadMultiplePages(ant, startPage,
				len, data_buf);
	}

	/**
	 * Write data to tag
	 */
	public int NTAG21x_WriteMultiplePages(int ant, int startPage, int len,
										  byte[] data_buf, int accessPW) {

		return Device.getInstance().NTAG21x_WriteMultiplePages(ant, startPage,
				len, data_buf, accessPW);
	}

	/**
	 * Check the label password
	 */
	public int NTAG21x_Authenticate(int ant, int pwd) {
		return Device.getInstance().NTAG21x_Authenticate(ant, pwd);
	}

	/**
	 * Request tag version number
	 */
	public int NTAG21x_GetVersion(int ant, byte[] versionInfo) {
		return Device.getInstance().NTAG21x_GetVersion(ant, versionInfo);
	}

	/**
	 * Read the value of tag counter
	 */
	public int NTAG21x_ReadCnt(int ant, long[] cnt) {

		return Device.getInstance().NTAG21x_ReadCnt(ant, cnt);
	}

	/**
	 * Read tag signature
	 */
	public int NTAG21x_ReadSig(int ant, byte[] signature) {
		return Device.getInstance().NTAG21x_ReadSig(ant, signature);
	}

	/**
	 * The UDP power-on search must succeed before the report list is read. A search failure is
	 * returned unchanged.
	 */
	public int Reader_UDPPowerOnSearch(ReadXList readXList) {
		//	通过UDP拨码
		int ret = Device.getInstance().UDPPowerOnSearch();
		if (ret != 0) {
			return ret;
		}
//		扫描所有在线的Reader
		ret = Device.getInstance().GetReadXReportList(readXList);
		// A failed report call and an empty list both map to 6, so the caller cannot tell "no
		// reader answered" from "report failed". Both operands are evaluated because of the
		// non-short-circuit &.
		if ((ret == 0)&(readXList.getReadXNum()>0))
			ret = 0;
		else
			ret =6;

		return ret;
	}

	public int Reader_UDPReviseIP(ReadX readX) {

		return Device.getInstance().UDPReviseIP(readX);
	}

	public int Reader_GetVisitorsFlowrate(AtomicLong inNum, AtomicLong outNum) {

		return Device.getInstance().getVisitorsFlowrate(inNum, outNum);
	}

	/**
	 * Two-channel variant: it reads an in/out count pair for each of two channels, while the
	 * two-argument overload reads a single pair.
	 */
	public int Reader_GetVisitorsFlowrate(AtomicLong inNum1,
			AtomicLong outNum1, AtomicLong inNum2, AtomicLong outNum2) {

		return Device.getInstance().getVisitorsFlowrateTwo(inNum1,
				outNum1, inNum2, outNum2);
	}

	/**
	 * Only a two-channel setter exists, so all four counters are written together.
	 */
	public int Reader_SetVisitorsFlowrate(long inNum1, long outNum1,
			long inNum2, long outNum2) {

		return Device.getInstance().setVisitorsFlowrateTwo(inNum1, outNum1,
				inNum2, outNum2);
	}

	public int Reader_CleanVisitorsFlowrate() {

		return Device.getInstance().cleanVisitorsFlowrate();
	}

	public int Reader_ReverseInAndOut() {

		return Device.getInstance().reverseInAndOut();
	}

	public int Reader_GetSystemTime(byte[] dataTime) {

		return Device.getInstance().getSystemTime(dataTime);
	}

	public int Reader_SetSystemTime(byte[] dataTime) {

		return Device.getInstance().setSystemTime(dataTime);
	}

	/**
	 *  Gets the alarm UID label.
	 * @param alarmUid Alarm UID label.
	 * @return 0:success,other:fail.
	 */
	public int Reader_GetAlarmUid(StringBuffer alarmUid, StringBuffer time) {

		return Device.getInstance().getAlarmUid(alarmUid, time);
	}


	public int Reader_GetAlarmUidAd(byte[] uid) {

		return Device.getInstance().getAlarmUidAd(uid);
	}

	public int Reader_ChangeAgreement(byte state) {

		return Device.getInstance().changeAgreement(state);
	}

	/**
	 *  Get the input signal of the terminal interface.  
	 * @param state State of input information.
	 * @return 0:success,other:fail.
	 */
	public int Reader_GetInPortState(StringBuffer state) {

		return Device.getInstance().getInPortState(state);
	}

	/**
	 *  Set the output signal of the terminal port. 
	 * @param state  Control code information to output terminal
	 * @return 0:success,other:fail.
	 */
	public int Reader_SetOutPortState(int state) {

		return Device.getInstance().setOutPortState(state);
	}

	/**
	 *  Set debug log.
	 * @param mContext application context
	 * @return 0:success,other:fail.
	 */
	public int Reader_EndaleLog(Context mContext) {

		return Device.getInstance().EndaleLog(mContext);
	}

	public int Reader_NoiseTest(byte antenna, byte[] data_buf) {
		return Device.getInstance().NoiseTest(antenna,data_buf);
	}

	/**
	 *  Get the reader last return Error information.
	 * @return 0:no error,other:Command Error Code.
	 */
	public int Reader_GetReaderLastReturnError()
	{
		return Device.getInstance().GetReaderLastReturnError();
	}

	/**
	 *  The reader to support which agreement.
	 * @return true:support,false:not support.
	 */
	public boolean RDR_IsAirProtocolSupport(long aipId)
	{
		return Device.getInstance().IsAirProtocolSupport(aipId);
	}

	/*针对所有设备，合并了UDPPowerOnSearch扫描*/
	public int Reader_UDPPowerOnSearchAll(ReadXList readXList) {
		ReadXList readXListZY = new ReadXList();
		ReadXList readXListAD = new ReadXList();
		int ret;
		int readxNumAll = 0;
		ArrayList<ReadX> readXAllList = new ArrayList<>();

		/* Device UDP search */
		ret = Device.getInstance().Open_UDP();
		if (ret==0) {

			ret = Device.getInstance().UDPPowerOnSearch();
			if (ret == 0) {
				// The report call's result is not checked here. Only the number of entries in the
				// list counts toward the merged result.
				Device.getInstance().GetReadXReportList(readXListZY);
			}
			// The Device connection is closed after the scan, whether or not the search succeeded.
			ret = Device.getInstance().close();
		}

		/* AdMain UBC search */
		ret = AdMain.getInstance().Open_UBC();
		if (ret==0) {
			ret = AdMain.getInstance().UBCPowerOnSearch();
			if (ret == 0) {
				AdMain.getInstance().GetReadXReportList(readXListAD);
			}
			ret = AdMain.getInstance().close();
		}

		// The merged list keeps Device readers ahead of AdMain readers. For example, 2 Device
		// readers and 3 AdMain readers give a count of 5, with the Device entries at indexes 0 and
		// 1.
		if (readXListZY.getReadXNum() > 0) {
			for (Object readX : readXListZY.getReadXArrayList()) {
				readXAllList.add((ReadX) readX);
			}
			readxNumAll += readXListZY.getReadXNum();
		}
		if (readXListAD.getReadXNum() > 0) {
			for (Object readX : readXListAD.getReadXArrayList()) {
				readXAllList.add((ReadX) readX);
			}
			readxNumAll += readXListAD.getReadXNum();
		}

		//赋值给实参
		if (readxNumAll > 0) {
			readXList.setReadXNum(readxNumAll);
			readXList.setReadXArrayList(readXAllList);
			return 0;
		}

		return 6;
	}

	/**
	 * The equipment code's length picks the protocol: codes shorter than 20 characters go through
	 * AdMain, all others through Device. For example, a 19-character code uses AdMain and a
	 * 20-character code uses Device. Either way the transport is opened and a power-on search runs
	 * before the IP is revised. The result is only ever 0 or 1, and the underlying error codes are
	 * not passed on.
	 */
	public int Reader_UDPReviseIPAll(ReadX readX) {

		try{
			int ret ;
			if (readX.getEquipmentCode().length()<20){
//           AdMain
				ret = AdMain.getInstance().Open_UBC();
				if (ret==0) {
					ret = AdMain.getInstance().UBCPowerOnSearch();
					if (ret == 0) {
						ret = AdMain.getInstance().UBCReviseIP(readX);
						if (ret == 0) {
							Log.d("甲厂协议", "修改通讯信息");
							// Success is decided by the revision result alone. The transport is
							// closed before returning, and the close result does not change the
							// returned 0.
							AdMain.getInstance().close();
							return 0;
						}
					}
					// When the search or the revision fails, the connection is still closed before
					// falling through to return 1.
					ret = AdMain.getInstance().close();
				}
			}else {
				ret = Device.getInstance().Open_UDP();
				if (ret==0) {
					ret = Device.getInstance().UDPPowerOnSearch();
					if (ret == 0) {
						ret = Device.getInstance().UDPReviseIP(readX);
						if (ret == 0) {
							Log.d("乙厂协议", "修改通讯信息");
							Device.getInstance().close();
							return 0;

						}
					}
					ret = Device.getInstance().close();
				}
			}
		}catch (Exception nt)
		{

			// Any exception thrown inside the attempt, including one from reading the equipment
			// code, gives the same 1 as an ordinary failure.
			return 1;
		}

		return 1;
	}

	/**
	 * Static and backed by static Device methods, so USB enumeration needs no instance of this
	 * class.
	 */
	public static int enumerateUsb(Context activity)
	{
		return Device.enumerateUsb(activity);
	}

	/**
	 * index selects one of the entries counted by enumerateUsb.
	 */
	public static String getUsbDescription(int index)
	{
		return Device.getUsbDescription(index);
	}

	/**
	 * Permission is checked per USB serial number, the same identifier used in "USBx:" device
	 * strings.
	 */
	public static boolean hasUsbPermission(String serialNumber) {
		return Device.hasUsbPermission(serialNumber);
	}

	public static boolean requestUsbPermission(String serialNumber) {
		return Device.requestUsbPermission(serialNumber);
	}
}
