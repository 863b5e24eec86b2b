/*
 * Talks to a passage-counting device through a CommTransport using a request/reply protocol, and
 * exposes it through the ADReader operations: device info, in/out counters, clock, event reports,
 * config blocks and outputs. Every command method takes m_syncLock, clears pbSnd and pbRecv,
 * writes a fresh sync byte and a command code, and calls transceive. It then parses the reply
 * payload left in pbRecv and unlocks. The send/receive buffers and the sync counter are shared by
 * all commands, so they are touched only while the lock is held. OpenNet must connect the
 * transport before any command can get a reply.
 */
package com.milerio.reader;

import com.milerio.anapi.GFunction;
import com.milerio.anapi.LSGHistoryReport;
import com.milerio.anapi.LSGTodayReport;
import com.milerio.basetype.UINT16;
import com.milerio.basetype.UINT8;
import com.milerio.l0.L0_PICC_HANDLE;
import com.milerio.spec.SpecConnectParams;
import com.milerio.spec.SpecInvenParamSet;
import com.milerio.spec.SpecOutputRecord;
import com.milerio.spec.SpecOutputSet;
import com.milerio.spec.SpecTagAccess;
import com.milerio.transport.BufferPack;
import com.milerio.transport.CommTransport;
import com.milerio.transport.LS405UdpTransport;
import com.milerio.utility.TagDataReport;
import com.milerio.utility.TagOperateHandle;

import java.util.Arrays;
import java.util.Objects;

/**
 * Return codes seen here: 0 for success, -3 for a bad argument, -5 when no matching reply arrives
 * in time, -7 for unsupported operations, -12 for a reply payload that is too short, -17 when the
 * device reports a nonzero status, and -1 when a fetch answers for another address.
 */
public class DriverLS405 extends ADReader {
	/**
	 * Command codes are held as char so that transceive can compare them with the 16-bit command
	 * field read from the reply header.
	 */
	static char DEVCMD_GETINFOR = 0x1;
	static char DEVCMD_WRITECFG = 0x1f1;
	static char DEVCMD_READCFG = 0xf1;
	static char DEVCMD_SAVECFG = 0x2f1;
	static char DEVCMD_GETREPORT = 0x1f5;
	static char DEVCMD_CONTROLOUTPUT = 0x5f3;

	static char DEVCMD_LOADFATORYDEFAULT = 0x401;
	static char DEVCMD_GETNOISELEVEL = 0x6f5;

	static char DEVCMD_GETFLOWOFPEOPLE = 0x7f5;
	static char DEVCMD_RESETFLOWOFPEOPLE = 0x8f5;

	static char DEVCMD_GETSYSTIME = 0x9f5;
	static char DEVCMD_SETSYSTIME = 0x501;

	static char DEVCMD_REVERSEDIR = 0x10f5;

	static char DEVCMD_SETOUTPUT = 0x3f5;
	static char DEVCMD_FETCHTODAYFLOW = 0x11f5;
	static char DEVCMD_FETCHHISTORYFLOW = 0x12f5;
	static char DEVCMD_CHANGEPASSCOUNTER = 0x13f5;

	/**
	 * m_syncCode is the counter handed out by GetNextSyncCode, and m_curSyncCode is the code of
	 * the request in flight. A reply is accepted only if its first byte equals m_curSyncCode.
	 */
	protected byte m_syncCode = 0;
	protected byte m_curSyncCode = 0;

	public DriverLS405() {
		m_transport = new LS405UdpTransport();
	}

	public CommTransport m_transport = null;

	/**
	 * Base for reports parsed from the device; it adds the event type byte to TagDataReport.
	 */
	class LSGReport extends TagDataReport {
		public byte m_eventType = 0;
	};

	/**
	 * Filled by CmdGetReports from one event record; m_sid, m_uid and m_userBank are not set
	 * there.
	 */
	class LSGWarningReport extends LSGReport {
		public String m_cardData = "";
		public byte m_direction = 0;
		public byte[] m_time = new byte[7];

		public byte m_sid = 0;
		public byte[] m_uid = null;
		public byte[] m_userBank = null;

		@Override
		public boolean IsEqual(TagDataReport cmpTDR) {
			if (cmpTDR == null)
				return false;
			LSGWarningReport p = (LSGWarningReport) cmpTDR;
			if (m_eventType == p.m_eventType && Objects.equals(m_cardData, p.m_cardData)
					&& m_direction == p.m_direction && m_time[0] == p.m_time[0]
					&& m_time[1] == p.m_time[1] && m_time[2] == p.m_time[2]
					&& m_time[3] == p.m_time[3] && m_time[4] == p.m_time[4]
					&& m_time[5] == p.m_time[5])
				return true;
			else
				return false;
		}
	};

	@Override
	public int OpenNet(String remoteIp, int remotePort) {
		return m_transport.connectNetClent(remoteIp, remotePort);
	}

	@Override
	public int RDR_GetCommType() {
		return 1;
	}

	@Override
	public String GetDeviceName() {
		return "LS405";
	}

	@Override
	public int Close()// 关闭端口或网络
	{
		return m_transport.disConnect();
	}

	/**
	 * Produces "version:product:serial", for example version bytes 0x01,0x0A give "01.0a". Product
	 * and serial are upper-case hex. Java prints Byte arguments to %x as unsigned, so 0xFF becomes
	 * "ff", not a negative value.
	 */
	@Override
	public int GetReaderInfor(StringBuffer buffer)
	{
		int iret = 0;
		byte[] byVersion = new byte[2];
		byte[] byProductType = new byte[3];
		byte[] bySerialnum = new byte[5];

		iret = CmdGetDeviceInfor(byVersion, byProductType, bySerialnum);
		if (iret != 0)
			return iret;

		String strFirmwareVersion = String.format("%02x.%02x", byVersion[0],
				byVersion[1]);
		String strProductType = String.format("%02X%02X%02X", byProductType[0],
				byProductType[1], byProductType[2]);
		String strSerial = String.format("%02X%02X%02X%02X%02X", bySerialnum[0],
				bySerialnum[1], bySerialnum[2], bySerialnum[3], bySerialnum[4]);
		String strInfo = String.format("%s:%s:%s", strFirmwareVersion,
				strProductType, strSerial);
		buffer.append(strInfo);
		return 0;
	}

	@Override
	public int PICC_Inventory(byte AIType, byte[] AntennaIDs, int mTimeout,
			SpecInvenParamSet InvenParams)// 盘存卡
	{
		// Tag inventory, connect and access are not offered by this device; they return -7 without
		// sending anything.
		return -7;
	}

	@Override
	int AirProtocolLayerInit() {
		return 0;
	}

	@Override
	int LowLevelInit() {
		return 0;
	}

	@Override
	public int LoadFactoryDefault() {
		// Sends the command with no payload; only the reply status matters, and the payload is
		// ignored.
		m_syncLock.lock();
		pbSnd.flush();
		pbRecv.flush();
		this.m_curSyncCode = GetNextSyncCode();
		pbSnd.WriteData(this.m_curSyncCode);
		pbSnd.WriteData(DEVCMD_LOADFATORYDEFAULT);
		int iret = transceive(DEVCMD_LOADFATORYDEFAULT, pbSnd, pbRecv, 500);
		if (iret != 0) {
			m_syncLock.unlock();
			return iret;
		}

		m_syncLock.unlock();
		return 0;
	}

	@Override
	public int PICC_Connect(SpecConnectParams Params,
			TagOperateHandle retPICCHandle)// 与卡连接
	{
		return -7;
	}

	@Override
	public int PICC_Access(L0_PICC_HANDLE hPICC, SpecTagAccess tagAccess)// 操作卡
	{
		return -7;
	}

	@Override
	public int OnlineCheck() {
		return 0;
	}

	/**
	 * pbSnd holds the outgoing request, and pbRecv receives only the payload after the 4-byte
	 * reply header. transceiveRBufferPack gathers the raw reply frame, and TransceiveBuffer is
	 * scratch space for one recv call.
	 */
	private BufferPack pbSnd = new BufferPack(512);
	private BufferPack pbRecv = new BufferPack();
	private BufferPack transceiveRBufferPack = new BufferPack(50 * 1024);
	byte[] TransceiveBuffer = new byte[50 * 1024];

	/**
	 * The reply must carry at least 10 payload bytes: 2 version, 3 product type, 5 serial. The
	 * caller's arrays must hold those sizes.
	 */
	private int CmdGetDeviceInfor(byte[] byVersion, byte[] byProductType,
			byte[] bySerialnum) {
		m_syncLock.lock();
		pbSnd.flush();
		pbRecv.flush();
		this.m_curSyncCode = GetNextSyncCode();
		pbSnd.WriteData(this.m_curSyncCode);
		pbSnd.WriteData(DEVCMD_GETINFOR);
		int iret = transceive(DEVCMD_GETINFOR, pbSnd, pbRecv, 500);
		if (iret != 0) {
			m_syncLock.unlock();
			return iret;
		}

		if (pbRecv.readable_length() < 10) {
			iret = -12;
			m_syncLock.unlock();
			return iret;
		}

		pbRecv.ReadData(byVersion, 2);
		pbRecv.ReadData(byProductType, 3);
		pbRecv.ReadData(bySerialnum, 5);

		m_syncLock.unlock();
		return 0;
	}

	/**
	 * Sends snd, then polls the transport until a frame arrives with the header sync byte, 16-bit
	 * command and status byte. The sync byte must equal m_curSyncCode and the command must equal
	 * reqCmd. The rest of the frame is appended to recv. A nonzero status is stored with
	 * SetLastReaderErrCode and gives -17; no match within timeout milliseconds gives -5; transport
	 * errors are returned as they are.
	 */
	protected int transceive(char reqCmd, BufferPack snd, BufferPack recv,
			long timeout)
	{
		int iret;
		UINT16 resp_cmd = new UINT16((char) 0);
		UINT8 resp_sta = new UINT8((byte) 0);

		transceiveRBufferPack.flush();
		Arrays.fill(TransceiveBuffer, (byte) 0);
		// Cleared first so an error code from an earlier command cannot be read after this one.
		this.m_LastReaderErrCode = 0;
		m_transport.ioctrol(1);
		iret = m_transport.send(snd.GetBuffer(), snd.getBufferLen(), 0);
		if (iret != 0) {
			return iret;
		}

		long curTime = System.currentTimeMillis();
		// The deadline is checked only when the inner loop breaks. Each pass flushes the frame
		// buffer, so a rejected or incomplete frame is dropped before the next read.
		while ((System.currentTimeMillis() - curTime) <= timeout) {
			transceiveRBufferPack.flush();
			while (true) {
				int[] len = new int[1];
				len[0] = TransceiveBuffer.length;
				iret = m_transport.recv(TransceiveBuffer, len, 0);
				if (iret > 0 || iret == -12) {
					// -12: the frame did not fit, keep collecting the rest
					if (iret == -12) {
						transceiveRBufferPack.WriteData(TransceiveBuffer, 0,
								len[0]);
						continue;
					}

					transceiveRBufferPack.WriteData(TransceiveBuffer, 0, iret);
				} else if (iret < 0) {
					return iret;
				}

				// Fewer than 4 bytes cannot hold a header. A recv that returns 0 also lands here
				// with an empty buffer and goes back to the deadline check.
				if (transceiveRBufferPack.readable_length() < 4)
					break;

				// Drops late replies to earlier requests, for example a reply tagged 5 arriving
				// while request 6 is waiting.
				byte syncode = transceiveRBufferPack.ReadData();
				if (syncode != this.m_curSyncCode)
					break;
				transceiveRBufferPack.ReadData(resp_cmd);
				transceiveRBufferPack.ReadData(resp_sta);
				if (resp_cmd.getValue() != (int) reqCmd)
					break;
				// Copies everything after the 4-byte header. The payload is copied before the
				// status check, so recv holds it even when -17 is returned.
				recv.WriteData(transceiveRBufferPack.GetBuffer(), 4,
						transceiveRBufferPack.getBufferLen() - 4);

				if (resp_sta.getValue() != 0) {
					this.SetLastReaderErrCode(resp_sta.getValue());
					return -17;
				}

				return 0;
			}
		}

		return -5;
	}

	/**
	 * Returns the current code and then advances, giving 0,1,…,127,-128,…,-1 and back to 0.
	 * Consecutive requests therefore carry different codes for 256 requests in a row.
	 */
	protected byte GetNextSyncCode() {
		byte sc = m_syncCode;
		m_syncCode++;
		m_syncCode &= 0xFF;
		return sc;
	}

	@Override
	public int GetPassingCounter(long[] inFlow, long[] outFlow) {
		m_syncLock.lock();
		pbSnd.flush();
		pbRecv.flush();
		byte[] dwInFlow = new byte[4];
		byte[] dwOutFlow = new byte[4];

		this.m_curSyncCode = GetNextSyncCode();
		pbSnd.WriteData(this.m_curSyncCode);
		pbSnd.WriteData(DEVCMD_GETFLOWOFPEOPLE);
		int iret = transceive(DEVCMD_GETFLOWOFPEOPLE, pbSnd, pbRecv, 500);
		if (iret != 0) {
			m_syncLock.unlock();
			return iret;
		}

		if (pbRecv.readable_length() < 8) {
			iret = -12;
			m_syncLock.unlock();
			return iret;
		}

		pbRecv.ReadData(dwInFlow, 4);
		pbRecv.ReadData(dwOutFlow, 4);

		int[] flowBytes = new int[4];
		// Java bytes are signed, so 0x9C reads as -100. Adding 256 restores 156 before shifting,
		// keeping the sign bits out of the OR.
		for (int i = 0; i < 4; i++) {
			flowBytes[i] = dwInFlow[i];
			if (flowBytes[i] < 0)
				flowBytes[i] += 256;
		}
		inFlow[0] = flowBytes[0] | (flowBytes[1] << 8) | (flowBytes[2] << 16)
				| (flowBytes[3] << 24);

		for (int i = 0; i < 4; i++) {
			flowBytes[i] = dwOutFlow[i];
			if (flowBytes[i] < 0)
				flowBytes[i] += 256;
		}
		outFlow[0] = flowBytes[0] | (flowBytes[1] << 8) | (flowBytes[2] << 16)
				| (flowBytes[3] << 24);

		m_syncLock.unlock();
		return 0;
	}

	@Override
	public int ResetPassingCounter(int flag) {
		m_syncLock.lock();
		pbSnd.flush();
		pbRecv.flush();
		this.m_curSyncCode = GetNextSyncCode();
		pbSnd.WriteData(this.m_curSyncCode);
		pbSnd.WriteData(DEVCMD_RESETFLOWOFPEOPLE);
		pbSnd.WriteData((byte) flag);
		int iret = transceive(DEVCMD_RESETFLOWOFPEOPLE, pbSnd, pbRecv, 500);
		m_syncLock.unlock();
		return iret;
	}

	/**
	 * Reads a packed BCD byte as a number, for example 0x45 gives 4*10+5 = 45.
	 */
	static byte BCDByteToInt(byte val) {
		byte result = (byte) (val & 0xF);
		result += (((val >> 4) & 0xF) * 10);
		return result;
	}

	/**
	 * Packs 0..99 as two BCD digits, for example 45 gives (4<<4)|5 = 0x45.
	 */
	static byte IntToBCDByte(byte val) {
		byte result = (byte) (((val / 10) << 4) & 0xF0);
		result |= (byte) ((val % 10) & 0x0F);
		return result;
	}

	@Override
	public int GetSysTime(StringBuffer strTime) {
		m_syncLock.lock();
		pbSnd.flush();
		pbRecv.flush();
		this.m_curSyncCode = GetNextSyncCode();
		pbSnd.WriteData(this.m_curSyncCode);
		pbSnd.WriteData(DEVCMD_GETSYSTIME);
		int iret = transceive(DEVCMD_GETSYSTIME, pbSnd, pbRecv, 500);
		if (iret != 0) {
			m_syncLock.unlock();
			return iret;
		}

		if (pbRecv.readable_length() < 6) {
			iret = -12;
			m_syncLock.unlock();
			return iret;
		}

		byte byYear = pbRecv.ReadData();
		byte byMonth = pbRecv.ReadData();
		byte byDay = pbRecv.ReadData();
		byte byHour = pbRecv.ReadData();
		byte byMinute = pbRecv.ReadData();
		byte bySecond = pbRecv.ReadData();

		strTime.append(String.format("20%02X-%02X-%02X %02X:%02X:%02X", byYear,
				byMonth, byDay, byHour, byMinute, bySecond));
		m_syncLock.unlock();
		return 0;
	}

	@Override
	public int SetSysTime(int year, int month, int day, int hour, int min,
			int sec) {
		m_syncLock.lock();
		pbSnd.flush();
		pbRecv.flush();

		byte bcdYear1 = IntToBCDByte((byte) (year / 100));
		byte bcdYear2 = IntToBCDByte((byte) (year % 100));
		byte bcdMonth = IntToBCDByte((byte) month);
		byte bcdDay = IntToBCDByte((byte) day);
		byte bcdHour = IntToBCDByte((byte) hour);
		byte bcdMinute = IntToBCDByte((byte) min);
		byte bcdSecond = IntToBCDByte((byte) sec);

		this.m_curSyncCode = GetNextSyncCode();
		pbSnd.WriteData(this.m_curSyncCode);
		pbSnd.WriteData(DEVCMD_SETSYSTIME);
		pbSnd.WriteData(bcdYear1);
		pbSnd.WriteData(bcdYear2);
		pbSnd.WriteData(bcdMonth);
		pbSnd.WriteData(bcdDay);
		pbSnd.WriteData(bcdHour);
		pbSnd.WriteData(bcdMinute);
		pbSnd.WriteData(bcdSecond);

		int iret = transceive(DEVCMD_SETSYSTIME, pbSnd, pbRecv, 500);
		m_syncLock.unlock();
		return iret;
	}

	@Override
	public int ReverseInOutDirection() {
		m_syncLock.lock();
		pbSnd.flush();
		pbRecv.flush();

		this.m_curSyncCode = GetNextSyncCode();
		pbSnd.WriteData(this.m_curSyncCode);
		pbSnd.WriteData(DEVCMD_REVERSEDIR);
		int iret = transceive(DEVCMD_REVERSEDIR, pbSnd, pbRecv, 500);
		m_syncLock.unlock();
		return iret;
	}

	/**
	 * Clears the report manager, then asks for up to recordToGet records with the 2000 ms timeout.
	 * A reply is a count byte followed by records of [size][event][card data][direction][6 time
	 * bytes]. The count only decides whether parsing starts; records are then read until the
	 * payload runs out. Each record goes to OnInventoryPICCFound, and OnInventoryFinish is called
	 * once at the end.
	 */
	private int CmdGetReports(byte Flag, byte recordToGet) {
		int iret = 0;
		m_syncLock.lock();
		pbSnd.flush();
		pbRecv.flush();
		this.ClearTDRManager();
		this.m_curSyncCode = GetNextSyncCode();
		pbSnd.WriteData(this.m_curSyncCode);
		pbSnd.WriteData(DEVCMD_GETREPORT);
		pbSnd.WriteData(Flag);
		pbSnd.WriteData(recordToGet);
		iret = transceive(DEVCMD_GETREPORT, pbSnd, pbRecv, 2000);
		if (iret != 0) {
			m_syncLock.unlock();
			return iret;
		}

		if (pbRecv.readable_length() < 1) {
			iret = -12;
			m_syncLock.unlock();
			return iret;
		}

		int repCount = pbRecv.ReadData();
		if (repCount < 0)
			repCount += 256;

		if (repCount > 0) {
			while (pbRecv.readable_length() >= 1) {
				int repSize = pbRecv.ReadData();
				if (repSize < 0)
					repSize += 256;
				// The size byte counts itself, so one is taken off before checking what remains.
				repSize -= 1;
				// Parsing stops at an empty record or one longer than the data left, so a
				// truncated tail is skipped without an error.
				if (repSize >= 1 && pbRecv.readable_length() >= repSize) {
					byte eventType = pbRecv.ReadData();
					repSize -= 1;
					// Known events need at least 7 bytes after the event byte, for direction plus
					// time. A record of size 17 leaves 15 bytes, so the card data is 15-7 = 8
					// bytes.
					if ((eventType == 0x00 || eventType == 0x01
							|| eventType == 0x02 || eventType == 0x03
							|| eventType == 0x11 || eventType == 0x12
							|| eventType == 0x13 || eventType == 0x21
							|| eventType == 0x22 || eventType == 0x23)
							&& repSize >= 1 + 6) {
						byte[] time = new byte[6];
						int cardDataLen = repSize - 1 - 6;
						byte[] cardData = new byte[cardDataLen];
						pbRecv.ReadData(cardData, cardDataLen);
						String strCardData = GFunction.encodeHexStr(cardData);
						byte direction = pbRecv.ReadData();
						pbRecv.ReadData(time, 6);
						LSGWarningReport pNewRecord = new LSGWarningReport();
						pNewRecord.m_eventType = eventType;
						pNewRecord.m_cardData = strCardData;
						pNewRecord.m_direction = direction;
						System.arraycopy(time, 0, pNewRecord.m_time, 0, 6);
						// Raw data is stored in a different order from the wire: event, direction,
						// 6 time bytes, card length, card data.
						pNewRecord.m_rawData.WriteData(pNewRecord.m_eventType);
						pNewRecord.m_rawData.WriteData(pNewRecord.m_direction);
						pNewRecord.m_rawData.WriteData(pNewRecord.m_time, 0, 6);
						pNewRecord.m_rawData.WriteData((byte) cardDataLen);
						pNewRecord.m_rawData.WriteData(cardData, 0,
								cardDataLen);
						this.OnInventoryPICCFound(pNewRecord);
					} else {
						// unknown event type: skip its payload
						pbRecv.ReadData(null, repSize);
					}
				} else {
					break;
				}
			}
		}

		this.OnInventoryFinish();
		m_syncLock.unlock();
		return 0;
	}

	@Override
	public int BuffMode_FetchRecords(byte flags) {
		// Always asks for 10 records per call.
		return CmdGetReports(flags, (byte) 10);
	}

	@Override
	public int SetOutput(SpecOutputSet outRecords) {
		if (outRecords == null)
			return -3;

		SpecOutputRecord p = outRecords.m_outputSet;
		byte m_RL = 0;
		while (p != null) {
			if (p.outputNum >= 1 && p.outputNum <= 32) {
				m_RL |= (1 << (p.outputNum - 1));
			}

			p = (SpecOutputRecord) p.m_next;
		}

		m_syncLock.lock();
		pbSnd.flush();
		pbRecv.flush();

		this.m_curSyncCode = GetNextSyncCode();
		pbSnd.WriteData(this.m_curSyncCode);
		pbSnd.WriteData(DEVCMD_SETOUTPUT);
		pbSnd.WriteData(m_RL);
		int iret = transceive(DEVCMD_SETOUTPUT, pbSnd, pbRecv, 500);
		m_syncLock.unlock();
		return iret;
	}

	@Override
	public synchronized int EnableEASAlarm(boolean enable) {
		int iret;
		byte blk[] = new byte[8];
		iret = ReadCfgBlock(0x25, blk);
		if (iret != 0)
			return iret;

		if (enable)
			blk[5] |= 0x01;
		else
			blk[5] &= 0xFE;

		iret = WriteConfigBlock(0x25, blk, 8, 0x1);
		if (iret != 0)
			return iret;

		iret = SaveConfigBlock(0x25);
		return iret;
	}

	@Override
	public synchronized int EnableAFIAlarm(boolean enable, int index) {
		int cfgno = 0;
		int subcfg = 0;
		int mask = 0;

		if (index == 0) {
			cfgno = 0x24;
			subcfg = 6;
			mask = 0;
		} else if (index == 1)
		{
			cfgno = 0x25;
			subcfg = 1;
			mask = 0;
		} else if (index == 2)
		{
			cfgno = 0x25;
			subcfg = 3;
			mask = 0;
		} else
			return -3;

		byte blk[] = new byte[8];
		int iret = ReadCfgBlock(cfgno, blk);
		if (iret != 0)
			return iret;

		if (enable)
			blk[subcfg] |= (0x01 << mask);
		else
			blk[subcfg] &= (~(0x01 << mask));

		iret = WriteConfigBlock(cfgno, blk, 8, 0x1 << mask);
		if (iret != 0)
			return iret;

		iret = SaveConfigBlock(cfgno);
		return iret;
	}

	@Override
	public int EnableDSFIDAlarm(boolean enable, int index) {
		int cfgno = 0;
		int subcfg = 0;
		int mask = 0;

		if (index == 0) {
			cfgno = 0x26;
			subcfg = 2;
			mask = 0;
		} else if (index == 1)
		{
			cfgno = 0x26;
			subcfg = 5;
			mask = 0;
		} else if (index == 2)
		{
			cfgno = 0x26;
			subcfg = 7;
			mask = 0;
		} else
			return -3;

		byte blk[] = new byte[8];
		int iret = ReadCfgBlock(cfgno, blk);
		if (iret != 0)
			return iret;

		if (enable)
			blk[subcfg] |= (0x01 << mask);
		else
			blk[subcfg] &= (~(0x01 << mask));

		iret = WriteConfigBlock(cfgno, blk, 8, 0x1 << mask);
		if (iret != 0)
			return iret;
		iret = SaveConfigBlock(cfgno);
		return iret;
	}

	/**
	 * Sends the low byte of the block number and exactly 8 data bytes, so cfgdata must hold at
	 * least 8.
	 */
	public int WriteCfgBlock(int cfgNo, byte[] cfgdata) {
		m_syncLock.lock();
		pbSnd.flush();
		pbRecv.flush();
		this.m_curSyncCode = GetNextSyncCode();
		pbSnd.WriteData(this.m_curSyncCode);
		pbSnd.WriteData(DEVCMD_WRITECFG);
		pbSnd.WriteData((byte) (cfgNo & 0xff));
		pbSnd.WriteData(cfgdata, 0, 8);
		int iret = transceive(DEVCMD_WRITECFG, pbSnd, pbRecv, 500);
		if (iret != 0) {
			m_syncLock.unlock();
			return iret;
		}

		m_syncLock.unlock();
		return 0;
	}

	@Override
	public int WriteConfigBlock(int cfgno, byte[] cfgdata, int nSize, int mask) {
		byte[] cfgblock = new byte[8];
		int nCopy = 8;
		if (nSize < nCopy)
			nCopy = nSize;

		System.arraycopy(cfgdata, 0, cfgblock, 0, nCopy);
		return WriteCfgBlock(cfgno, cfgblock);
	}

	@Override
	public int SaveConfigBlock(int cfgno) {
		m_syncLock.lock();
		pbSnd.flush();
		pbRecv.flush();
		this.m_curSyncCode = GetNextSyncCode();
		pbSnd.WriteData(this.m_curSyncCode);
		pbSnd.WriteData(DEVCMD_SAVECFG);
		pbSnd.WriteData((byte) (cfgno & 0xff));
		int iret = transceive(DEVCMD_SAVECFG, pbSnd, pbRecv, 500);
		if (iret != 0) {
			m_syncLock.unlock();
			return iret;
		}

		m_syncLock.unlock();
		return 0;
	}

	@Override
	public int ReadCfgBlock(int cfgNo, byte[] cfgdata) {
		m_syncLock.lock();
		pbSnd.flush();
		pbRecv.flush();
		this.m_curSyncCode = GetNextSyncCode();
		pbSnd.WriteData(this.m_curSyncCode);
		pbSnd.WriteData(DEVCMD_READCFG);
		pbSnd.WriteData((byte) (cfgNo & 0xff));
		int iret = transceive(DEVCMD_READCFG, pbSnd, pbRecv, 500);
		if (iret != 0) {
			m_syncLock.unlock();
			return iret;
		}

		if (pbRecv.readable_length() < 8) {
			iret = -12;
			m_syncLock.unlock();
			return iret;
		}

		pbRecv.ReadData(cfgdata, 8);
		m_syncLock.unlock();
		return 0;
	}

	@Override
	public int FetchTodayPassingData(byte nFlag, byte nAddr) {
		m_syncLock.lock();
		this.m_TDRTodayMgr.TRCInit();
		this.m_TDRTodayMgr.DeleteAllReports();
		pbSnd.flush();
		pbRecv.flush();
		this.m_curSyncCode = GetNextSyncCode();
		pbSnd.WriteData(this.m_curSyncCode);
		pbSnd.WriteData(DEVCMD_FETCHTODAYFLOW);
		pbSnd.WriteData(nFlag);
		pbSnd.WriteData(nAddr);
		pbSnd.WriteData((byte) 10);// 十条记录
		int iret = transceive(DEVCMD_FETCHTODAYFLOW, pbSnd, pbRecv, 500);
		if (iret != 0) {
			m_syncLock.unlock();
			return iret;
		}

		if (pbRecv.readable_length() < 2) {
			iret = -12;
			m_syncLock.unlock();
			return iret;
		}

		if (pbRecv.ReadData() != nAddr) {
			iret = -1;
			m_syncLock.unlock();
			return iret;
		}

		byte reportcnt = pbRecv.ReadData();
		if (pbRecv.readable_length() < reportcnt * 9) {
			iret = -12;
			m_syncLock.unlock();
			return iret;
		}

		for (int i = 0; i < reportcnt; i++) {
			UINT16 m_flowValue = new UINT16((char) 0);
			byte[] m_time = new byte[6];
			byte m_direction = pbRecv.ReadData();
			pbRecv.ReadData(m_flowValue);
			pbRecv.ReadData(m_time, 6);
			LSGTodayReport pNewRecord = new LSGTodayReport();
			pNewRecord.m_direction = m_direction;
			pNewRecord.m_flowValue = m_flowValue.getValue();
			System.arraycopy(m_time, 0, pNewRecord.m_time, 0, 6);
			pNewRecord.timeLength = 6;
			// After each accepted report the cursor moves to the end. Once the loop finishes, the
			// cursor returns to the first report so readers start from the beginning.
			if (this.m_TDRTodayMgr.AddNewReport(pNewRecord, false)) {
				this.m_TDRTodayMgr.TRCMoveLast();
			}
		}

		this.m_TDRTodayMgr.TRCMoveFirst();
		m_syncLock.unlock();
		return 0;
	}

	@Override
	public int FetchHistoryPassingData(byte nFlag, byte nAddr) {
		m_syncLock.lock();
		this.m_TDRHistoryMgr.TRCInit();
		this.m_TDRHistoryMgr.DeleteAllReports();
		pbSnd.flush();
		pbRecv.flush();
		this.m_curSyncCode = GetNextSyncCode();
		pbSnd.WriteData(this.m_curSyncCode);
		pbSnd.WriteData(DEVCMD_FETCHHISTORYFLOW);
		pbSnd.WriteData(nFlag);
		pbSnd.WriteData(nAddr);
		pbSnd.WriteData((byte) 10);// 十条记录
		int iret = transceive(DEVCMD_FETCHHISTORYFLOW, pbSnd, pbRecv, 500);
		if (iret != 0) {
			m_syncLock.unlock();
			return iret;
		}

		if (pbRecv.readable_length() < 2) {
			iret = -12;
			m_syncLock.unlock();
			return iret;
		}

		if (pbRecv.ReadData() != nAddr) {
			iret = -1;
			m_syncLock.unlock();
			return iret;
		}

		byte reportcnt = pbRecv.ReadData();
		if (pbRecv.readable_length() < reportcnt * 7) {
			iret = -12;
			m_syncLock.unlock();
			return iret;
		}

		for (int i = 0; i < reportcnt; i++) {
			UINT16 m_inflow = new UINT16((char) 0);
			UINT16 m_outflow = new UINT16((char) 0);
			byte[] m_time = new byte[3];
			pbRecv.ReadData(m_inflow);
			pbRecv.ReadData(m_outflow);
			pbRecv.ReadData(m_time, 3);
			LSGHistoryReport pNewRecord = new LSGHistoryReport();
			pNewRecord.m_inFlowCounter = m_inflow.getValue();
			pNewRecord.m_outFlowCounter = m_outflow.getValue();
			System.arraycopy(m_time, 0, pNewRecord.m_time, 0, 3);
			pNewRecord.timeLength = 3;
			if (this.m_TDRHistoryMgr.AddNewReport(pNewRecord, false)) {
				this.m_TDRHistoryMgr.TRCMoveLast();
			}
		}

		this.m_TDRHistoryMgr.TRCMoveFirst();
		m_syncLock.unlock();
		return 0;
	}
}
