/*
 * Base class for all reader drivers: the static factory picks a concrete driver from a model name
 * or numeric code, and subclasses supply the transport, inventory and tag-access logic. Init runs
 * the air-protocol setup and then the low-level setup. During an inventory, drivers add each tag
 * found to m_TDRMgr through OnInventoryPICCFound. OnInventoryFinish rewinds that list so callers
 * can walk it with GetTagDataReport. Connected tag handles are kept in m_ConnPICCs until
 * PICC_DisConnect removes them. Optional features default to fixed error codes (-1, -4, -7 or -8),
 * or to neutral values, until a driver overrides them.
 */
package com.milerio.reader;

import com.milerio.anapi.FridgeTag;
import com.milerio.l0.L0_PICC;
import com.milerio.l0.L0_PICC_HANDLE;
import com.milerio.l0.L0_RFID;
import com.milerio.spec.ConnectedPICCs;
import com.milerio.spec.SpecConnectParams;
import com.milerio.spec.SpecInvenParamSet;
import com.milerio.spec.SpecMultipleAccessTagSet;
import com.milerio.spec.SpecOutputSet;
import com.milerio.spec.SpecTagAccess;
import com.milerio.spec.SpecTagTransc;
import com.milerio.utility.TDRManager;
import com.milerio.utility.TagDataReport;
import com.milerio.utility.TagOperateHandle;

import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

public abstract class ADReader {
	public int defaultInventoryTimeout = 20000;

	/**
	 * Written through SetLastReaderErrCode and read by GetLastReaderErrCode; being public, drivers
	 * and callers can also set it directly.
	 */
	public int m_LastReaderErrCode = 0;
	public long m_firmVer = 0x0;
	public long m_productType = 0x0;
	byte connectMode = 0;

	public boolean m_trancQuickExit = false;
	SpecInvenParamSet m_DefInvenParams = new SpecInvenParamSet();

	/**
	 * Nothing in this class takes this lock, so any locking rule for a reader is up to the drivers
	 * and callers that share it.
	 */
	public ReentrantLock m_syncLock = new ReentrantLock();
	/**
	 * Inventory result list with its own read cursor; filled by OnInventoryPICCFound, emptied by
	 * ClearTDRManager and walked by GetTagDataReport.
	 */
	TDRManager m_TDRMgr = new TDRManager();
	/**
	 * Walked by GetTodayPassingReport and GetHistoryPassingReport; no method here adds reports to
	 * these two managers.
	 */
	public TDRManager m_TDRTodayMgr = new TDRManager();
	public TDRManager m_TDRHistoryMgr = new TDRManager();

	/**
	 * Consulted by IsAirProtocolSupport to decide which air protocols this reader handles.
	 */
	com.milerio.l0.L0_RFID m_L0RFID = new L0_RFID();

	public long m_lastConnectTagTypeStore = 0;

	/**
	 * Registry of tag handles currently connected; PICC_DisConnect removes a handle from it before
	 * disconnecting the tag.
	 */
	com.milerio.spec.ConnectedPICCs m_ConnPICCs = new ConnectedPICCs();

	/**
	 * Returns a new driver whose model name or numeric code matches readerName exactly
	 * (case-sensitive), or null when nothing matches, so callers must check the result. For
	 * example, create("680242", "NET") returns a DriverRD5100Net, and create("680242", "COM")
	 * returns a DriverRD5100.
	 */
	public static ADReader create(String readerName, String strType) {
		ADReader m_reader = null;

		// The literal is on the left of each equals, so a null readerName matches nothing and
		// yields null instead of throwing.
		if ("RPAN".equals(readerName) || "200001".equals(readerName))
			m_reader = new DriverRPAN();
		else if (("M201".equals(readerName) || "690201".equals(readerName)))
			m_reader = new DriverM201();
		else if ("RD5200".equals(readerName) || "680600".equals(readerName))
			m_reader = new DriverRD5200();
		else if ("RD201".equals(readerName) || "680201".equals(readerName))
			m_reader = new DriverRD201();

		else if ("TPAD".equals(readerName))
			m_reader = new DriverTpad();

		else if (("RD5100".equals(readerName) || "RD242".equals(readerName) || "RD5112".equals(readerName)
				|| "680530".equals(readerName) || "680242".equals(readerName) || "000005".equals(readerName)))
		{
			// strType is read only for the RD5100 family, and it must be non-null there because
			// equals is called on it; any value other than "NET" selects the serial driver.
			if (strType.equals("NET"))
				m_reader = new DriverRD5100Net();
			else
				m_reader = new DriverRD5100();
		}
		else if (("RL8000".equals(readerName) || "118000".equals(readerName)))
			m_reader = new DriverRL8000();
		else if (("UM200".equals(readerName) || "URD5118".equals(readerName) || "691200".equals(readerName)))
			m_reader = new DriverUM200();
		else if (("M60".equals(readerName) || "690600".equals(readerName)))
			m_reader = new DriverM60();
		else if (("UR-PAN".equals(readerName) || "200002".equals(readerName)))
			m_reader = new DriverURPAN();
		else if (("AH2201".equals(readerName)))
			m_reader = new DriverAH2201();
		else if (("AH2202".equals(readerName)))
			m_reader = new DriverAH2202();
		else if (("AH2206".equals(readerName)))
			m_reader = new DriverAH2206();
		else if (("AH2208".equals(readerName)))
			m_reader = new DriverAH2208();
		else if (("AH2209".equals(readerName)))
			m_reader = new DriverAH2209();
		else if (("LS405".equals(readerName) || "LS406".equals(readerName) || "LSG606".equals(readerName) || "474026".equals(readerName) || "120001".equals(readerName)))
			m_reader = new DriverLS405();
		else if (("G302".equals(readerName) || "685422".equals(readerName)))
			m_reader = new DriverG302();
		else if (("RD5100F".equals(readerName)))
			m_reader = new DriverRD5100F();
		else if ("LSGControlCenter".equals(readerName) || "LSG428 Control Center".equals(readerName)
				|| "LSG618 Control Center".equals(readerName) || "474028".equals(readerName))
			m_reader = new DriverLSGControlCenter();

		return m_reader;
	}

	/**
	 * First stage of Init; a non-zero result stops Init before LowLevelInit runs.
	 */
	abstract int AirProtocolLayerInit();// airprotocol

	/**
	 * Runs only after AirProtocolLayerInit returned 0.
	 */
	abstract int LowLevelInit();// lowlevel

	public abstract int Close();

	public abstract int PICC_Connect(SpecConnectParams connParam, TagOperateHandle hPICC);

	public abstract int PICC_Inventory(byte antenna, byte[] param, int readPower, com.milerio.spec.SpecInvenParamSet InvenParams);

	public abstract int PICC_Access(L0_PICC_HANDLE h, SpecTagAccess acesssTag);

	public abstract int OnlineCheck();

	public abstract int RDR_GetCommType();

	@Override
	protected void finalize() throws Throwable {
		// Close runs here even if the caller already closed the reader, so a driver's Close can be
		// reached twice.
		this.Close();
		super.finalize();

	}

	/**
	 * Each Open method covers one transport and returns -1 unless the driver overrides it.
	 */
	public int OpenBlueTooth(String addr) {
		return -1;
	}

	public int OpenCom(String sPath, int m_baud, String sFrame, byte addr) {
		return -1;
	}

	public int OpenNet(String remoteIp, int remotePort) {
		return -1;
	}

	public int OpenHid(String usbDes) {
		return -1;
	}

	public int OpenZTEK(int port, int baud, String frame, byte addr){return -1;}

	public void ClearTDRManager() {
		// An empty list is left alone, so DeleteAllReports is called only when at least one report
		// exists.
		if (m_TDRMgr.GetTagReportCount() > 0)
			m_TDRMgr.DeleteAllReports();
	}

	public void OnInventoryFinish() {
		// Rewinds the cursor, so GetTagDataReport(0) then returns the first report found.
		m_TDRMgr.TRCMoveFirst();
	}

	public int GetTagReportCount() {
		return m_TDRMgr.GetTagReportCount();
	}

	/**
	 * Called by drivers once per tag found during an inventory.
	 */
	void OnInventoryPICCFound(TagDataReport pTDR) {
		m_TDRMgr.AddNewReport(pTDR, true);
	}

	// seek: 0 = current, 1 = first, 2 = next, 3 = last
	public TagDataReport GetTagDataReport(byte seek) {
		// The cursor moves before the read, so after OnInventoryFinish, seek 0 gives report one
		// and each seek 2 gives the next. A seek outside 0 to 3 returns null and leaves the cursor
		// where it was.
		TagDataReport p = null;
		switch (seek) {
		case 0:
			p = m_TDRMgr.TRCGetReport();
			break;
		case 1:
			m_TDRMgr.TRCMoveFirst();
			p = m_TDRMgr.TRCGetReport();
			break;
		case 2:
			m_TDRMgr.TRCMoveNext();
			p = m_TDRMgr.TRCGetReport();
			break;
		case 3:
			m_TDRMgr.TRCMoveLast();
			p = m_TDRMgr.TRCGetReport();
			break;
		default:
			break;
		}
		return p;
	}

	/**
	 * The two stages run in a fixed order, and the first non-zero code is returned unchanged.
	 */
	public int Init() {
		int iret = 0;
		iret = AirProtocolLayerInit();
		if (iret != 0)
			return iret;
		iret = LowLevelInit();
		if (iret != 0)
			return iret;
		return 0;
	}

	/**
	 * RF transmitter control and configuration blocks return -8 unless overridden.
	 */
	public int OpenRFTransmitter(byte mAntId) {
		return -8;
	}

	public int OpenRFTransmitter() {
		return -8;
	}

	public int CloseRFTransmitter() {
		return -8;
	}

	public int RFTransmitterOperate(byte opt, byte ant) {
		return -8;
	}

	public abstract int LoadFactoryDefault();

	public int WriteConfigBlock(int cfgno, byte[] cfgdata, int nSize, int mask) {
		return -8;
	}

	public int SaveConfigBlock(int cfgno) {
		return -8;
	}

	public int ReadCfgBlock(int cfgNo, byte[] cfgdata) {
		return -8;
	}

	public int FetchTodayPassingData(byte nFlag, byte nAddr) {
		return -8;
	}

	public int FetchHistoryPassingData(byte nFlag, byte nAddr) {
		return -8;
	}

	/**
	 * Same cursor walk as GetTagDataReport, but over the today manager; the result is returned as
	 * an untyped Object.
	 */
	public Object GetTodayPassingReport(byte seek) {
		TagDataReport p = null;
		switch (seek) {
		case 0:
			p = m_TDRTodayMgr.TRCGetReport();
			break;
		case 1:
			m_TDRTodayMgr.TRCMoveFirst();
			p = m_TDRTodayMgr.TRCGetReport();
			break;
		case 2:
			m_TDRTodayMgr.TRCMoveNext();
			p = m_TDRTodayMgr.TRCGetReport();
			break;
		case 3:
			m_TDRTodayMgr.TRCMoveLast();
			p = m_TDRTodayMgr.TRCGetReport();
			break;
		default:
			break;
		}
		return p;
	}

	/**
	 * Same cursor walk, over the history manager.
	 */
	public Object GetHistoryPassingReport(byte seek) {
		TagDataReport p = null;
		switch (seek) {
		case 0:
			p = m_TDRHistoryMgr.TRCGetReport();
			break;
		case 1:
			m_TDRHistoryMgr.TRCMoveFirst();
			p = m_TDRHistoryMgr.TRCGetReport();
			break;
		case 2:
			m_TDRHistoryMgr.TRCMoveNext();
			p = m_TDRHistoryMgr.TRCGetReport();
			break;
		case 3:
			m_TDRHistoryMgr.TRCMoveLast();
			p = m_TDRHistoryMgr.TRCGetReport();
			break;
		default:
			break;
		}
		return p;
	}

	/**
	 * Being static, this cannot be overridden, only hidden; a call through ADReader always returns
	 * -8.
	 */
	public static int ParseTodayPassingReport(Object hReport, Byte mDirection, Integer mPassingValue, byte[] mTime) {
		return -8;
	}

	public static int ParseHistoryPassingReport(Object hReport, Integer mInValue, Integer mOutValue, byte[] mDate) {
		return -8;
	}

	public int SetRFPower(byte index) {
		return -8;
	}

	public int GetRFPower(Byte index) {
		return -8;
	}

	/**
	 * A null handle counts as success. A handle missing from m_ConnPICCs returns -7 without
	 * touching the tag. Otherwise the handle is unregistered first, and then its tag object, if
	 * set, disconnects it.
	 */
	public int PICC_DisConnect(L0_PICC_HANDLE h) {
		if (h == null)
			return 0;
		L0_PICC_HANDLE pconn = m_ConnPICCs.Unregister(h);
		if (pconn == null)
			return -7;
		if (h.m_picc != null)
			((L0_PICC) h.m_picc).Disconnect(h);

		return 0;
	}

	public int GetLastReaderErrCode() {
		return m_LastReaderErrCode;
	}

	public int GetOverflowTime(Integer mTime) {
		return -8;
	}

	public int GetOverflowTime(long[] mTime) {
		return -8;
	}

	public int SetOverflowTime(int mTime) {
		return -8;
	}

	public int GetAntennaInterfaceCount() {
		// By default a reader reports one antenna.
		return 1;
	}

	public int SetAcessAntenna(int AntennaID) {
		return -7;
	}

	public int SetMultiAccessAntennas(byte[] antennas, int nSize) {
		return -7;
	}

	public boolean IsAirProtocolSupport(long aipId) {
		// Supported exactly when the L0 layer returns a layer object for aipId.
		return (m_L0RFID.GetAPL(aipId) == null ? false : true);
	}

	void SetLastReaderErrCode(int error) {
		m_LastReaderErrCode = error;
	}

	/**
	 * Passing counters, fridge, clock, buffered-record and output methods all default to -7.
	 */
	public int GetPassingCounter(long[] inFlow, long[] outFlow) {
		return -7;
	}

	public int FridgeInventory(byte mode, byte mask) {
		return -7;
	}

	public int FridgeDownloadTag(byte type, List<FridgeTag> reports) {
		return -7;
	}

	public int ResetPassingCounter(int flag) {
		return -7;
	}

	public int GetSysTime(StringBuffer strTime) {
		return -7;
	}

	public int SetSysTime(int year, int month, int day, int hour, int min, int sec) {
		return -7;
	}

	public int ReverseInOutDirection() {
		return -7;
	}

	public int BuffMode_FetchRecords(byte flags) {
		return -7;
	}

	public int SetOutput(SpecOutputSet outRecords) {
		return -7;
	}

	public int GetOutputName(byte idx, StringBuffer strTime) {
		return -7;
	}

	public int GetOutputCount() {
		return -7;
	}

	/**
	 * Authentication, login and flash or RAM record clearing default to -4.
	 */
	public int SelectAuthKey(byte keyType) {
		return -4;
	}

	public int EmptyRAMRecord() {
		return -4;
	}

	public int BuffMode_FlashEmpty() {
		return -4;
	}

	public int Login(byte[] pwd) {
		return -4;
	}

	public int EnablePasswordLogin(byte[] pwd, boolean enable) {
		return -4;
	}

	public int UpdateLoginPassword(byte[] pwd, byte[] newPwd) {
		return -4;
	}

	// detect tags antenna by antenna
	public int DetectTags(int[] ant, byte[][] uid, boolean[] ret) {
		// Like the other detection methods here, this returns -4 unless overridden.
		return -4;
	}

	// detect noise all available antennas occupied
	public int DetectNoise(int[] voltage, int[] bufSize) {
		return -4;
	}

	public int GetNoiseLevel(byte AntennaID, int[] min, int[] avg, int[] max) {
		return -4;
	}

	public boolean IsSupportNoiseDetect() {
		// Default false, so callers can test this before trying DetectNoise.
		return false;
	}

	public int DetectAntennaCount(int[] mCount) {
		return -4;
	}

	public int DetectAntenna(byte option, int AntennaCount, byte[] AntennaID, byte[] rst, byte[] sta, int[] imp, int[] swr) {
		return -4;
	}

	public int PICC_Transceive(L0_PICC_HANDLE hPICC, SpecTagTransc tagTransc) {
		return -4;// 不支持
	}

	public int FetchStoredDataAndAlaramFromGate(boolean del, long[] additional, byte gid, long[] pcInTotal, long[] pcOutTotal, long[] pcInDay, long[] pcOutDay) {

		return -4;// 不支持
	}

	public int GetBufRecordCount(byte type) {

		// Returns 0 instead of an error, and ReadBufRecord returns null, so a caller's loop over
		// buffered records ends at once.
		return 0;// 不支持
	}

	public Object ReadBufRecord(byte seek, byte type) {

		return null;// 不支持
	}

	public int ParseAlaramRecord(Object hTagReport, byte[] sid, byte[] date, byte[] eventType, long[] dFla, byte[] uid, long[] uSize, byte[] user, long[] userSize) {

		return -4;// 不支持
	}

	public int ParseDayPCRecord(Object hTagReport, byte[] date, long[] inPC, long[] outPC) {
		return -4;// 不支持
	}

	public int ParseRealtimePCRecord(Object hTagReport, byte[] date, byte[] dir, long[] PC) {
		return -4;// 不支持
	}

	public int InitPC(byte type, Integer pcTotal, Integer pcDay) {
		return -4;// 不支持
	}

	public int Alaram() {
		return -4;// 不支持
	}

	public int FetchPCFromGate(byte option, long[] pcInTotal, long[] pcOutTotal, long[] pcInDay, long[] pcOutDay) {
		return -4;// 不支持
	}

	public int EnableEASAlarm(boolean enable) {
		return -4;// 不支持
	}

	public int EnableAFIAlarm(boolean enable, int index) {
		return -4;// 不支持
	}

	public int EnableDSFIDAlarm(boolean enable, int index) {
		return -4;// 不支持
	}

	/**
	 * Read and write power, with and without an antenna id, return -4 unless overridden.
	 */
	public int SetReadPower(int index) {
		return -4;// 不支持
	}

	public int GetReadPower(Integer index) {
		return -4;// 不支持
	}

	public int SetWritePower(int index) {
		return -4;// 不支持
	}

	public int GetWritePower(Integer index) {
		return -4;// 不支持
	}

	public int SetReadPower(int ant, int index) {
		return -4;// 不支持
	}

	public int GetReadPower(int ant, Integer index) {
		return -4;// 不支持
	}

	public int SetWritePower(int ant, int index) {
		return -4;// 不支持
	}

	public int GetWritePower(int ant, Integer index) {
		return -4;// 不支持
	}

	public int PICC_MutipleTagAccess(SpecMultipleAccessTagSet hTagSet) {
		return -4;// 不支持
	}

	public abstract String GetDeviceName();

	public abstract int GetReaderInfor(StringBuffer strInfor);

}
