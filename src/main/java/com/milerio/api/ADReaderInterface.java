/*
 * Exposes one tag-reader API that, on open, first tries a ReaderInterfaceAD and, if that can't
 * open or report its info, a ReaderInterfaceZY, then stores the chosen reader in the InterfaceImpl
 * holder. Nearly every instance method reads that holder, returns -1 (or null or false) when
 * nothing is open, and otherwise forwards its arguments to the stored reader. A few calls branch
 * on the stored reader's type: slot and device calls turn away an AD reader with -7, and the
 * passing-counter setters reach an AD reader over UDP using the ip and port captured at open time.
 * Methods with no backing behaviour return a fixed -7, null or false. The UDP search and IP-revise
 * calls build their own ZY instance, so they need no open connection. RDR_Open must succeed before
 * the forwarding methods do anything, and RDR_Close releases the reader.
 */
package com.milerio.api;

import android.content.Context;
import android.util.Log;

import com.evvivik.readlib.util.Equipment;
import com.milerio.anapi.BluetoothCfg;
import com.milerio.def.InterfaceImpl;
import com.milerio.reader.ADReader;
import com.milerio.spec.SpecMultipleAccessTagSet;
import com.milerio.transport.SerialPortFinder;
import com.milerio.utility.TagOperateHandle;

import java.util.ArrayList;

public class ADReaderInterface {

	static int flog = 1;
	/**
	 * UDP port of an AD reader, read from RemotePort when RDR_Open succeeds on an AD connection
	 * whose string contains NET; otherwise it keeps its last value, 0 at first.
	 */
	private int port;
	/**
	 * Null unless an AD reader was opened with a NET connection string; the two-counter
	 * RDR_SetPassingCounter returns -1 while it is null, and a successful RDR_Close sets it back
	 * to null.
	 */
	private String ip;
	/**
	 * Replaced by a new ReaderInterfaceZY on every UDP call and in RDR_GetSysTime; its zyReader
	 * carries the UDP requests that bypass the open connection.
	 */
	public ReaderInterfaceZY udpReader = null;

	/**
	 * Holds the reader chosen by RDR_Open, either AD or ZY, or null after a successful RDR_Close.
	 * Every forwarding method reads it afresh, so replacing it through setAnInterface redirects
	 * all later calls.
	 */
	private InterfaceImpl anInterface = new InterfaceImpl();

	/**
	 * With ip null from the start, the two-counter passing setter refuses until an AD reader is
	 * opened over NET.
	 */
	public ADReaderInterface() {
		ip = null;
	}

	public InterfaceImpl getAnInterface() {
		return anInterface;
	}

	public void setAnInterface(InterfaceImpl anInterface) {
		this.anInterface = anInterface;
	}
	
	/**
	 * Builds a new SerialPortFinder on each call and returns its device paths; it is static, so it
	 * works before any reader is opened.
	 */
	public static String[] GetSerialPortPath() {
		SerialPortFinder m_finder = new SerialPortFinder();
		return m_finder.getAllDevicesPath();
	}

	// Tries the AD protocol first, then falls back to the ZY protocol
	public int RDR_Open(String conStr) {

		// The AD attempt counts only if both the open and the info query return 0. If the open
		// succeeds but the info query fails, the AD reader is closed before the ZY attempt reuses
		// the same string.
		ReaderInterfaceAD readerInterfaceAD = new ReaderInterfaceAD();
		if (readerInterfaceAD.RDR_Open(conStr) == 0) {
			StringBuffer info = new StringBuffer();
			if (readerInterfaceAD.RDR_GetReaderInfor(info) == 0) {
				Log.d("安的协议", "打开串口成功");
				anInterface.setAdReaderInterface(readerInterfaceAD);
				// The ip and port are captured only for AD connections whose string contains NET;
				// the passing-counter setters later use them to reach the reader over UDP.
				if (conStr.contains("NET")) {
					this.ip = getIp(conStr);
					this.port = getPort(conStr);
					Log.d("安的协议", "获取连接信息" + ip + port);
				}

				return 0;
			}
			readerInterfaceAD.RDR_Close();
		}

		// Reached when the AD open or its info query failed. The ZY path sets neither ip nor port.
		ReaderInterfaceZY readerInterfaceZY = new ReaderInterfaceZY();

		if (readerInterfaceZY.open(conStr) == 0) {
			Log.d("章誉协议", "打开串口成功");
			anInterface.setAdReaderInterface(readerInterfaceZY);
			return 0;
		}
		// -1 means neither protocol opened, and the holder is left as it was.
		return -1;
	}

	/**
	 * Needs at least four items separated by ";" and scans only indices 1 to length minus 2. Each
	 * item is split on "=", and the value is taken when the key contains RemoteIp; a later match
	 * overwrites an earlier one. For NET;RemoteIp=A;RemotePort=7000;T=1, indices 1 and 2 are
	 * scanned and ip is A. With fewer than four items, or no such key, it returns null.
	 */
	private String getIp(String conStr) {
		String ip = null;
		String[] cfgItems = conStr.split(";");
		if (cfgItems.length < 4)
			return null;

		for (int i = 1; i < cfgItems.length - 1; i++) {
			String[] items = cfgItems[i].split("=");
			if (items[0].contains("RemoteIp")) {
				ip = items[1];
			}
		}
		return ip;
	}

	/**
	 * Scans the same items as getIp, looking for a key that contains RemotePort, and starts from
	 * 6012. For NET;RemoteIp=A;RemotePort= 7000 ;T=1, the trimmed value gives 7000. With only
	 * three items, or no RemotePort key, 6012 is returned.
	 */
	private int getPort(String conStr) {
		int port = 6012;
		String[] cfgItems = conStr.split(";");
		if (cfgItems.length < 4)
			return port;
		for (int i = 1; i < cfgItems.length - 1; i++) {
			String[] items = cfgItems[i].split("=");
			if (items[0].contains("RemotePort")) {
				// A value that is not a number, after trimming, leaves the port as it was.
				try {
					port = Integer.valueOf(items[1].trim());
				} catch (NumberFormatException e) {
					Log.d("安的协议", "端口格式错误" + items[1]);
				}
			}
		}
		return port;
	}

	/**
	 * Returns -1 when nothing is open. The holder and ip are cleared only on a 0 result, so after
	 * a failed close the reader stays in place and can be closed again.
	 */
	public int RDR_Close() {
		if (anInterface.getAdReaderInterface() == null)
			return -1;
		int ret = anInterface.getAdReaderInterface().RDR_Close();
		if (ret == 0) {
			anInterface.setAdReaderInterface(null);
			ip = null;
		}
		return ret;
	}

	// 读取阅读器的信息
	public int RDR_GetReaderInfor(StringBuffer buffer) {
		if (anInterface.getAdReaderInterface() == null)
			return -1;
		return anInterface.getAdReaderInterface().RDR_GetReaderInfor(buffer);
	}

	/**
	 * Returns null in every case; the live reader is reachable only through getAnInterface.
	 */
	public ADReader GetReader() {
		return null;
	}

	/**
	 * Returns -1 with no reader and -7 when the open reader is a ReaderInterfaceAD; only a ZY
	 * reader receives the call.
	 */
	public int RDR_GetReaderDevice(Equipment equipment) {
		if (anInterface.getAdReaderInterface() == null)
			return -1;
		if (anInterface.getAdReaderInterface() instanceof ReaderInterfaceAD) {
			return -7;
		}
		return anInterface.getAdReaderInterface().RDR_GetReaderDevice(equipment);
	}

	/**
	 * Same gate as RDR_GetReaderDevice: -1 with no reader, -7 for an AD reader, otherwise
	 * forwarded.
	 */
	public int RDR_GetReaderSlot(Byte slot) {
		if (anInterface.getAdReaderInterface() == null)
			return -1;

		if (anInterface.getAdReaderInterface() instanceof ReaderInterfaceAD) {

			return -7;
		}
		return anInterface.getAdReaderInterface().RDR_GetReaderSlot(slot);

	}

	/**
	 * Only a ZY reader gets the new slot; an AD reader yields -7 without being contacted.
	 */
	public int RDR_SetReaderSlot(byte slot) {
		if (anInterface.getAdReaderInterface() == null)
			return -1;
		if (anInterface.getAdReaderInterface() instanceof ReaderInterfaceAD) {

			return -7;
		}
		return anInterface.getAdReaderInterface().RDR_SetReaderSlot(slot);
	}

	/**
	 * Returns false whatever the connection state, so it can't show whether RDR_Open succeeded; a
	 * non-null getAnInterface().getAdReaderInterface() can.
	 */
	public boolean isReaderOpen() {
		return false;
	}

	/**
	 * Here and in the other fixed-return methods below, -7 comes back without touching any reader,
	 * even when one is open.
	 */
	public int RPAN_SetTime(int year, int month, int day, int hour, int min, int sec) {
		return -7;
	}

	public static ArrayList<BluetoothCfg> GetPairBluetooth() {
		return null;
	}

	/**
	 * The USB helpers forward to ReaderInterfaceZY's static methods, whichever protocol is open,
	 * or none.
	 */
	public static int EnumerateUsb(Context context) {
		return ReaderInterfaceZY.EnumerateUsb(context);
	}

	public static void ControlHongDianuSBPower(String path, String Value) {
	}

	public static int EnumerateZTEK(Context context, int vid, int pid) {
		return -7;
	}

	public static String GetUsbDescription(int idx) {
		return ReaderInterfaceZY.GetUsbDescription(idx);
	}

	public static boolean HasUsbPermission(String usbDes) {
		return ReaderInterfaceZY.HasUsbPermission(usbDes);
	}

	public static boolean RequestUsbPermission(String usbDes) {
		return ReaderInterfaceZY.RequestUsbPermission(usbDes);
	}

	public static void DEV_SetGPIOhigh(int gpio) {

	}

	public static void DEV_SetGPIOlow(int gpio) {

	}

	// /////////////////////// Inventory Funcs
	// //////////////////////////////////////////////////

	public Object RDR_CreateInvenParamSpecList() {
		// Returns the handle that RDR_TagInventory takes as its last argument, or null when
		// nothing is open. The handle comes from the open reader, so it can only be created after
		// RDR_Open.
		if (anInterface.getAdReaderInterface() == null)
			return null;
		return anInterface.getAdReaderInterface().RDR_CreateInvenParamSpecList();
	}

	// 标签盘点（多天线）
	public int RDR_TagInventory(byte AIType, byte[] AntennaIDs,
			int mTimeout, Object InvenParamSpecList) {
		if (anInterface.getAdReaderInterface() == null)
			return -1;
		// Returns only a status. Tag reports are counted by RDR_GetTagReportCount and fetched by
		// RDR_GetTagDataReport.
		return anInterface.getAdReaderInterface().RDR_TagInventory(AIType, AntennaIDs,
				mTimeout, InvenParamSpecList);

	}

	// 取盘点到的电子标签
	public Object RDR_GetTagDataReport(byte seek) {
		if (anInterface.getAdReaderInterface() == null)
			return null;
		// Null both when no reader is open and whenever the open reader returns null, so a null
		// result doesn't tell the two cases apart.
		return anInterface.getAdReaderInterface().RDR_GetTagDataReport(seek);
	}

	// 返回缓冲区内有的标签个数
	public int RDR_GetTagReportCount() {
		if (anInterface.getAdReaderInterface() == null)
			return -1;
		return anInterface.getAdReaderInterface().RDR_GetTagReportCount();
	}

	// 打开射频发射器
	public int RDR_OpenRFTransmitter() {
		if (anInterface.getAdReaderInterface() == null)
			return -1;
		return anInterface.getAdReaderInterface().RDR_OpenRFTransmitter();
	}

	// 关闭射频发射器
	public int RDR_CloseRFTransmitter() {
		if (anInterface.getAdReaderInterface() == null)
			return -1;
		return anInterface.getAdReaderInterface().RDR_CloseRFTransmitter();
	}

	/**
	 * This per-antenna overload never reaches the reader and always returns -7, unlike the
	 * no-argument version above.
	 */
	public int RDR_OpenRFTransmitter(byte mAntID) {
		return -7;
	}

	public int RPAN_GetRecord(byte flg) {
		return -7;
	}

	public byte[] RPAN_ParseRecord(Object hReport) {
		return null;
	}

	public int RPAN_ClearScanRecord() {
		return -7;
	}

	// 重置通讯超时
	public int RDR_ResetCommuImmeTimeout() {
		if (anInterface.getAdReaderInterface() == null)
			return -1;
		return anInterface.getAdReaderInterface().RDR_ResetCommuImmeTimeout();
	}

	// 设置通訊超時
	public int RDR_SetCommuImmeTimeout() {
		if (anInterface.getAdReaderInterface() == null)
			return -1;
		return anInterface.getAdReaderInterface().RDR_SetCommuImmeTimeout();
	}

	/**
	 * Returns -1 with no reader; otherwise returns the open reader's own status for the power
	 * index.
	 */
	public int RDR_SetRFPower(byte index) {
		if (anInterface.getAdReaderInterface() == null) {
			return -1;
		}
		return anInterface.getAdReaderInterface().RDR_SetRFPower(index);

	}

	// 读取射频功率
	public int RDR_GetRFPower(Byte index) {
		if (anInterface.getAdReaderInterface() == null)
			return -1;
		return anInterface.getAdReaderInterface().RDR_GetRFPower(index);
	}

	// 读写器恢复出厂设置
	public int RDR_LoadFactoryDefault() {
		if (anInterface.getAdReaderInterface() == null)
			return -1;
		return anInterface.getAdReaderInterface().RDR_LoadFactoryDefault();
	}

	/**
	 * The M201 helpers below do nothing or return false; none of them touches the holder.
	 */
	private static void InitM201() {

	}

	private void UnIntM201() {

	}

	private static boolean DEV_M201MicoInit() {
		return false;
	}

	private static boolean DEV_M201MicoUnInit() {
		return false;
	}

	private static void DEV_M201Init() {

	}

	private static void DEV_M201UnInit() {

	}

	// 获取阅读器错误信息
	public int RDR_GetReaderLastReturnError() {
		if (anInterface.getAdReaderInterface() == null)
			return -1;
		return anInterface.getAdReaderInterface().RDR_GetReaderLastReturnError();
	}

	/**
	 * Both overflow-time getters return -7 without filling mTime.
	 */
	public int RDR_GetOverflowTime(Integer mTime) {
		return -7;
	}

	public int RDR_GetOverflowTime(long[] mTime) {
		return -7;
	}

	public int RDR_SetOverflowTime(int mTime) {
		return -7;
	}

	public int RDR_GetAntennaInterfaceCount() {
		if (anInterface.getAdReaderInterface() == null)
			return -1;
		return anInterface.getAdReaderInterface().RDR_GetAntennaInterfaceCount();
	}

	public int RDR_SetAcessAntenna(byte AntennaID) {
		if (anInterface.getAdReaderInterface() == null)
			return -1;
		return anInterface.getAdReaderInterface().RDR_SetAcessAntenna(AntennaID);
	}

	/**
	 * Multi-antenna selection returns -7, while single-antenna selection through
	 * RDR_SetAcessAntenna is forwarded.
	 */
	public int RDR_SetMultiAccessAntennas(byte[] antennas, int nSize) {
		return -7;
	}

	// ////////////////////////////////LCM////////////////////////////

	public int RDR_GetPassingCounter(long[] inFlow, long[] outFlow) {
		if (anInterface.getAdReaderInterface() == null)
			return -1;

		// An AD reader takes one counter pair. The ZY call takes two pairs, so the second pair
		// goes into throwaway arrays and only inFlow and outFlow reach the caller.
		if (anInterface.getAdReaderInterface() instanceof ReaderInterfaceAD) {
			int ret = anInterface.getAdReaderInterface().RDR_GetPassingCounter(inFlow, outFlow);
			return ret;
		} else {

			ReaderInterfaceZY readerInterfaceZY = (ReaderInterfaceZY) anInterface.getAdReaderInterface();
			int ret = readerInterfaceZY.RDR_GetPassingCounter(inFlow, outFlow,
					new long[1], new long[2]);
			return ret;
		}

	}

	public int RDR_GetPassingCounter(long[] inFlow, long[] outFlow, long[] inFlow2,
			long[] outFlow2) {
		if (anInterface.getAdReaderInterface() == null)
			return -1;
		// For an AD reader only the first pair is filled; inFlow2 and outFlow2 keep whatever the
		// caller put in them.
		if (anInterface.getAdReaderInterface() instanceof ReaderInterfaceAD) {

			return anInterface.getAdReaderInterface().RDR_GetPassingCounter(inFlow, outFlow);
		} else {

			ReaderInterfaceZY readerInterfaceZY = (ReaderInterfaceZY) anInterface.getAdReaderInterface();
			return readerInterfaceZY.RDR_GetPassingCounter(inFlow, outFlow, inFlow2, outFlow2);
		}

	}

	/// <param name="inFlow">进入计数</param>
	/// <param name="outFlow">出去计数</param>
	public int RDR_SetPassingCounter(long inFlow, long outFlow) {
		// The second counter pair is sent as zero in both branches.
		long inFlow2 = 0L;
		long outKlow2 = 0L;
		if (anInterface.getAdReaderInterface() == null)
			return -1;
		// This check runs before the type test, so it applies to a ZY reader as well.
		if (ip == null) {
			return -1;
		}

		if (anInterface.getAdReaderInterface() instanceof ReaderInterfaceAD) {
			// AD readers are updated over UDP through the ZY library
			udpReader = new ReaderInterfaceZY();

			Log.d("连接信息", "ip" + ip + "port" + port);
			// Sends the counters by UDP to the captured ip and port through a fresh ZY library
			// instance, not over the open AD connection.
			int ret = udpReader.zyReader.Reader_UDPSetVisitorsFlowrate(ip, port, inFlow,
					outFlow, inFlow2, outKlow2);
			return ret;

		} else {

			ReaderInterfaceZY readerInterfaceZY = (ReaderInterfaceZY) anInterface.getAdReaderInterface();
			return readerInterfaceZY.RDR_SetPassingCounter(inFlow, outFlow, inFlow2, outKlow2);
		}
	}

	/// <param name="inFlow">进入计数1</param>
	/// <param name="outFlow">出去计数1</param>
	/// <param name="inFlow2">进入计数2</param>
	/// <param name="outFlow2">出去计数2</param>
	public int RDR_SetPassingCounter(long inFlow, long outFlow, long inFlow2, long outFlow2) {
		if (anInterface.getAdReaderInterface() == null)
			return -1;
		// Same routing as the two-counter setter, except that ip is not checked before the AD
		// branch sends by UDP to ip and port.
		if (anInterface.getAdReaderInterface() instanceof ReaderInterfaceAD) {
			udpReader = new ReaderInterfaceZY();
			int ret = udpReader.zyReader.Reader_UDPSetVisitorsFlowrate(ip, port, inFlow,
					outFlow, inFlow2, outFlow2);
			return ret;

		} else {

			ReaderInterfaceZY readerInterfaceZY = (ReaderInterfaceZY) anInterface.getAdReaderInterface();
			return readerInterfaceZY.RDR_SetPassingCounter(inFlow, outFlow, inFlow2, outFlow2);
		}

	}

	public int RDR_ResetPassingCounter(int flag) {
		if (anInterface.getAdReaderInterface() == null)
			return -1;
		return anInterface.getAdReaderInterface().RDR_ResetPassingCounter(flag);
	}

	public int RDR_GetSysTime(StringBuffer strTime) {
		if (anInterface.getAdReaderInterface() == null)
			return -1;
		udpReader = new ReaderInterfaceZY();
		return anInterface.getAdReaderInterface().RDR_GetSysTime(strTime);
	}

	/**
	 * 设置系统时间
	 */
	public int RDR_SetSysTime(int year, int month, int day, int hour, int min, int sec) {
		// The fields go to the open reader unchanged; RDR_SetSystemTime below, despite its similar
		// name, returns -7.
		if (anInterface.getAdReaderInterface() == null)
			return -1;
		return anInterface.getAdReaderInterface().RDR_SetSysTime(year, month, day, hour, min, sec);
	}

	public int RDR_SetSystemTime(int year, int month, int day, int hour, int minute,
			int second) {
		return -7;
	}

	public int RDR_ReverseInOutDirection() {
		if (anInterface.getAdReaderInterface() == null)
			return -1;
		return anInterface.getAdReaderInterface().RDR_ReverseInOutDirection();
	}

	public int RDR_BuffMode_FetchRecords(byte flags) {
		if (anInterface.getAdReaderInterface() == null)
			return -1;
		return anInterface.getAdReaderInterface().RDR_BuffMode_FetchRecords(flags);
	}

	public int RDR_BuffMode_ClearRecords() {
		return -7;
	}

	public int RDR_BuffMode_FlashEmpty() {
		return -7;
	}

	/**
	 * The open reader fills rawBuffer and nSize. With no reader, both are left untouched and -1 is
	 * returned.
	 */
	public int RDR_ParseTagDataReportRaw(Object hTagReport, byte[] rawBuffer,
			int[] nSize) {
		if (anInterface.getAdReaderInterface() == null)
			return -1;
		return anInterface.getAdReaderInterface().RDR_ParseTagDataReportRaw
				(hTagReport, rawBuffer,
						nSize);
	}

	public int RDR_DisconnectTag(TagOperateHandle hTag) {
		return -7;
	}

	/**
	 * False stands both for a protocol the reader doesn't support and for no reader being open.
	 */
	public boolean RDR_IsAirProtocolSupport(long aipId) {
		if (anInterface.getAdReaderInterface() == null)
			return false;
		return anInterface.getAdReaderInterface().RDR_IsAirProtocolSupport(aipId);
	}

	/**
	 * 创建一个输出操作 , 一个输出操作会更改一个输出口的状态, 多个输出操作可以组合在一个输出操作中.
	 * 
	 * @return 一个输出操作的句柄
	 */
	public Object RDR_CreateSetOutputOperations() {
		// Null when no reader is open. The handle is filled by RDR_AddOneOutputOperation and then
		// applied by RDR_SetOutput, both on the same open reader.
		if (anInterface.getAdReaderInterface() == null)
			return null;
		return anInterface.getAdReaderInterface().RDR_CreateSetOutputOperations();
	}

	/**
	 * 增加一个输出操作
	 * 
	 * @param hOperas
	 *            输出操作的句柄
	 * @param outNo
	 *            输出口
	 * @param outMode
	 * @param outFrequency
	 *            脉冲频率( HZ * 1000 )
	 * @param outActiveDuration
	 *            有效时间( ms )
	 * @param outInactiveDuration
	 * @return
	 */
	public int RDR_AddOneOutputOperation(Object hOperas, byte outNo, byte outMode,
			int outFrequency, int outActiveDuration,
			int outInactiveDuration) {
		if (anInterface.getAdReaderInterface() == null)
			return -1;
		return anInterface.getAdReaderInterface().RDR_AddOneOutputOperation(hOperas, outNo, outMode,
				outFrequency,
				outActiveDuration, outInactiveDuration);
	}

	/**
	 * 进行输出操作 , 输出操作和输出口为多对一关系.
	 * 
	 * @param outputOpers
	 * @return
	 */
	public int RDR_SetOutput(Object outputOpers) {
		if (anInterface.getAdReaderInterface() == null)
			return -1;
		return anInterface.getAdReaderInterface().RDR_SetOutput(outputOpers);
	}

	public int RDR_SelectAuthKey(byte keyType) {
		return -7;
	}

	public static int RDR_SetInvenStopTrigger(Object hInvenParams, byte stopTriggerType,
			long maxTimeout,
			long triggerValue) {
		return -7;
	}

	public int RDR_Login(byte[] pwd) {
		return -7;
	}

	public int RDR_EnablePasswordLogin(byte[] pwd, boolean enable) {
		return -7;
	}

	public int RDR_UpdateLoginPassword(byte[] pwd, byte[] newPwd) {
		return -7;
	}

	public int RDR_DetectTags(int[] ant, byte[][] uid, boolean[] ret) {
		return -7;
	}

	/**
	 * 检测噪声.
	 * 
	 * @param voltage
	 * @param bufSize
	 * @return
	 */
	public int RDR_DetectNoise(int[] voltage, int[] bufSize) {
		if (anInterface.getAdReaderInterface() == null) {
			return -1;
		}
		// Returns -1 with no reader; otherwise the open reader fills voltage and bufSize.
		return anInterface.getAdReaderInterface().RDR_DetectNoise(voltage, bufSize);
	}

	public boolean RDR_IsSupportNoiseDetect() {
		return false;
	}

	public int RDR_RFTransmitterOperate(byte opt, byte ant) {
		return -7;
	}

	public int RDR_DetectAntennaCount(int[] mCount) {
		return -7;
	}

	public int RDR_DetectAntenna(byte option, int AntennaCount, byte[] AntennaID,
			byte[] rst,
			byte[] sta, int[] imp, int[] swr) {
		return -7;
	}

	public int RDR_FridgeInventory(byte mode, byte mask) {
		return -7;
	}

	public int RDR_FridgeDownloadTag(Object dn, byte type) {
		return -7;
	}

	public static Object RDR_CreateDownloadTagsOperations() {
		return null;
	}

	public static int RDR_AddOneDownloadTagOperation(Object dn, byte[] uid, byte uidlen,
			byte ant) {
		return -7;
	}

	public int RDR_RestBolckInit(boolean needRestBlockInit) {
		if (anInterface.getAdReaderInterface() == null)
			return -1;
		return anInterface.getAdReaderInterface().RDR_RestBolckInit(needRestBlockInit);
	}

	/**
	 * nSize and mask go to the reader unchanged; this layer doesn't check nSize against the length
	 * of cfgdata.
	 */
	public int RDR_WriteConfigBlock(int cfgno, byte[] cfgdata, int nSize, int mask) {
		if (anInterface.getAdReaderInterface() == null)
			return -1;
		return anInterface.getAdReaderInterface().RDR_WriteConfigBlock(cfgno, cfgdata, nSize, mask);
	}

	public int RDR_SaveConfigBlock(int cfgno) {
		if (anInterface.getAdReaderInterface() == null)
			return -1;
		return anInterface.getAdReaderInterface().RDR_SaveConfigBlock(cfgno);
	}

	public int RDR_ReadCfgBlock(int cfgNo, byte[] cfgdata) {
		if (anInterface.getAdReaderInterface() == null)
			return -1;
		int ret = anInterface.getAdReaderInterface().RDR_ReadCfgBlock(cfgNo, cfgdata);

		return ret;
	}

	public static int RDR_FridgeParseTagDataReport(Object hTagReport, long[] sta,
			long[] ant_id,
			byte[] uid,
			long[] uidlen) {
		return -7;
	}

	public int RDR_FetchTodayPassingData(byte nFlag, byte nAddr) {
		return -7;
	}

	public int RDR_FetchHistoryPassingData(byte nFlag, byte nAddr) {
		return -7;
	}

	public Object RDR_GetTodayPassingReport(byte seek) {
		return null;
	}

	public Object RDR_GetHistoryPassingReport(byte seek) {
		return null;
	}

	public int RDR_ParseTodayPassingReport(Object hReport, Byte mDirection,
			Integer mPassingValue,
			byte[] mTime) {
		return -7;
	}

	public int RDR_ParseTodayPassingReport(Object hReport, byte[] mDirection,
			long[] mPassingValue,
			byte[] mTime) {
		return -7;
	}

	public static int RDR_ParseTagDataReportBlockData(Object hTagReport, byte[] buf,
			Integer userLen) {
		return -7;
	}

	public static int RDR_ParseTagDataReportBlockData(Object hTagReport, byte[] buf,
			long[] userLen) {
		return -7;
	}

	public int RDR_ParseTagDataReportWriteResult(Object hReport, Object hCmd, Integer Result) {
		return -7;
	}

	public int RDR_ParseTagDataReportWriteResult(Object hReport, Object hCmd, long[] Result) {
		return -7;
	}

	public int RDR_ParseHistoryPassingReport(Object hReport, Integer mInValue,
			Integer mOutValue,
			byte[] mDate) {
		return -7;
	}

	public int RDR_ParseHistoryPassingReport(Object hReport, long[] mInValue,
			long[] mOutValue, byte[] mDate) {
		return -7;
	}

	public int LSG_FetchStoredDataAndAlaramFromGate(boolean del, Integer additional,
			byte gid, Integer pcInTotal,
			Integer pcOutTotal, Integer pcInDay,
			Integer pcOutDay) {
		return -7;
	}

	public int LSG_FetchStoredDataAndAlaramFromGate(boolean del, long[] additional, byte gid,
			long[] pcInTotal,
			long[] pcOutTotal, long[] pcInDay, long[] pcOutDay) {
		return -7;
	}

	public int LSG_GetBufRecordCount(byte type) {
		return -7;
	}

	/**
	 * The fixed -7 is boxed to an Integer, so callers receive a non-null Object rather than a
	 * record handle.
	 */
	public Object LSG_ReadBufRecord(byte seek, byte type) {
		return -7;
	}

	public int LSG_ParseAlaramRecord(Object hTagReport, Byte sid, byte[] date,
			Byte eventType,
			Integer dFla, byte[] uid, Integer uSize, byte[] user,
			Integer userSize) {
		return -7;
	}

	public int LSG_ParseAlaramRecord(Object hTagReport, byte[] sid, byte[] date,
			byte[] eventType, long[] dFla, byte[] uid, long[] uSize, byte[] user,
			long[] userSize) {
		return -7;
	}

	public int LSG_ParseDayPCRecord(Object hTagReport, byte[] date, Integer inPC, Integer outPC) {
		return -7;
	}

	public int LSG_ParseDayPCRecord(Object hTagReport, byte[] date, long[] inPC, long[] outPC) {
		return -7;
	}

	public int LSG_ParseRealtimePCRecord(Object hTagReport, byte[] datetime, Byte dir, Integer PC) {
		return -7;
	}

	public int LSG_ParseRealtimePCRecord(Object hTagReport, byte[] datetime, byte[] dir,
			long[] PC) {
		return -7;
	}

	public int LSG_InitPC(byte type, Integer pcTotal, Integer pcDay) {
		return -7;
	}

	public int LSG_Alaram() {
		return -7;
	}

	public int LSG_FetchPCFromGate(byte option, Integer pcInTotal, Integer pcOutTotal,
			Integer pcInDay,
			Integer pcOutDay) {
		return -7;
	}

	public int LSG_FetchPCFromGate(byte option, long[] pcInTotal, long[] pcOutTotal, long[] pcInDay,
			long[] pcOutDay) {
		return -7;
	}

	public int LSG_EASAlarmEnable(boolean enable) {
		return -7;
	}

	public int LSG_AFIAlarmEnable(boolean enable, int index) {
		return -7;
	}

	public int LSG_DSFIDAlarmEnable(boolean enable, int index) {
		return -7;
	}

	public int uhfRpan_SetReadPower(int index) {
		return -7;
	}

	public int uhfRpan_GetReadPower(Integer index) {
		return -7;
	}

	public int uhfRpan_SetWritePower(int index) {
		return -7;
	}

	public int uhfRpan_GetWritePower(Integer index) {
		return -7;
	}

	public int uhf_SetWritePower(int ant, int power) {
		return -7;
	}

	public int uhf_SetReadPower(int ant, int power) {
		return -7;
	}

	public int uhf_GetWritePower(int ant, Integer power) {
		return -7;
	}

	public int uhf_GetReadPower(int ant, Integer power) {
		return -7;
	}

	public int RDR_AddTagAccessToInvenParam(Object iso15693InvenParam, Object param) {
		return -7;
	}

	public int RDR_GetOutputName(byte idx, StringBuffer OutputName) {
		return -7;
	}

	public int RDR_GetOutputCount() {
		return -7;
	}

	public SpecMultipleAccessTagSet CreateMultipleAccessTagSet(boolean bDefaultAnt,
			boolean bAllAnt,
			boolean bAntDelay, long mAntDelayTime) {
		return null;
	}

	public int RDR_SetLastATagTagType(SpecMultipleAccessTagSet hTagSet, long tagType) {
		return -7;
	}

	public int RDR_SetLastATagAntennas(SpecMultipleAccessTagSet hTagSet, byte[] Ant,
			byte antCnt) {
		return -7;
	}

	public int RDR_AddLastATagAccessCommand(SpecMultipleAccessTagSet hTagSet, Object hCommand) {
		return -7;
	}

	public int RDR_AccessMultipleTags(SpecMultipleAccessTagSet hTagSet) {
		return -7;
	}

	public int RDR_SeekAccessTag(SpecMultipleAccessTagSet hTagSet, int idx) {
		return -7;
	}

	/**
	 * As in LSG_ReadBufRecord, -7 is returned boxed as an Integer in place of a command handle.
	 */
	public Object RDR_GetTagAccessCommand(SpecMultipleAccessTagSet hTagSet, byte seekType) {
		return -7;
	}

	// /////////////////////// zy protocol ////////////////////////////////

	public int Reader_UDPReviseIPAll(ReadX mReadx) {

		// The caller's ReadX is copied into the library's ReadX with setLibReadx, because the ZY
		// call takes only the library type; no open reader is needed.
		com.evvivik.readlib.util.ReadX libReadX = new com.evvivik.readlib.util.ReadX();
		ReadX.setLibReadx(mReadx, libReadX);
		udpReader = new ReaderInterfaceZY();
		int ret = udpReader.zyReader.Reader_UDPReviseIPAll(libReadX);
		return ret;
	}

	public int Reader_UDPPowerOnSearchAll(ReadXList readXList) {
		udpReader = new ReaderInterfaceZY();
		com.evvivik.readlib.util.ReadXList lListReadXList = new com.evvivik.readlib.util.ReadXList();
		// The search results go into a library list first.
		int ret = udpReader.zyReader.Reader_UDPPowerOnSearchAll(lListReadXList);
		// On success, each library entry is converted through getLibReadx into a new ReadX, and
		// the count and list are copied into readXList; for two readers found, two ReadX entries
		// result. On failure, readXList is left untouched.
		if (ret == 0) {
			ArrayList<ReadX> listReadX = new ArrayList<>();
			ArrayList<Object> lstArrayList = lListReadXList.getReadXArrayList();
			for (int i = 0; i < lstArrayList.size(); i++) {
				com.evvivik.readlib.util.ReadX lReadX = (com.evvivik.readlib.util.ReadX) lstArrayList.get(i);
				ReadX mReadX = new ReadX();
				ReadX.getLibReadx(mReadX, lReadX);
				listReadX.add(mReadX);
			}
			Log.d("查询到设备", listReadX.toString());
			readXList.setReadXNum(lListReadXList.getReadXNum());
			readXList.setReadXArrayList(listReadX);
		}
		return ret;

	}

	/**
	 * The library-type overloads pass the caller's object straight to a fresh ZY instance, with no
	 * conversion.
	 */
	public int Reader_UDPPowerOnSearchAll(com.evvivik.readlib.util.ReadXList readXList) {
		udpReader = new ReaderInterfaceZY();
		int ret = udpReader.zyReader.Reader_UDPPowerOnSearchAll(readXList);
		return ret;
	}

	public int Reader_UDPReviseIPAll(com.evvivik.readlib.util.ReadX readx) {
		udpReader = new ReaderInterfaceZY();
		int ret = udpReader.zyReader.Reader_UDPReviseIPAll(readx);
		return ret;

	}

}
