/*
 * Drives an RPAN reader through the request path inherited from DriverM201. Each command method
 * locks m_syncLock, flushes the shared send and receive buffers, writes the command code and its
 * arguments, calls transceive with that command and a timeout, and unlocks before every return.
 * Settings such as RF power and overflow time live in configuration block 7: a setter reads the
 * block, patches one byte, writes the block back with a full mask and then saves it. Buffered scan
 * records are fetched into m_TDRMgr as RpanReport objects, and the other commands return only
 * transceive's status.
 */
package com.milerio.reader;

import com.milerio.anapi.RpanReport;
import com.milerio.transport.BufferPack;
import com.milerio.transport.NdkSupport;

public class DriverRPAN extends DriverM201 {
	/**
	 * Each request starts with one of these codes, which is also passed to transceive; the low
	 * byte is 0xf7 for configuration and clock commands and 0xf8 for buffer and record commands.
	 */
	private static final char RPAN_CMD_CFG_READ = 0x01f7;
	private static final char RPAN_CMD_CFG_WRITE = 0x02f7;
	private static final char RPAN_CMD_CFG_RESET = 0x03f7;
	private static final char RPAN_CMD_SETTIME = 0x05f7;
	private static final char RPAN_CMD_GETSCANRECORD = 0x00f8;
	private static final char RPAN_CMD_CLEARBUFFER = 0x01f8;
	private static final char RPAN_CMD_ERASEFLASH = 0x02f8;
	private static final char RPAN_CMD_RESETTAGFILTERCOUNTER = 0x03f8;
	
	// share member variable
	private BufferPack pbSnd = new BufferPack(512);
	private BufferPack pbRecv = new BufferPack(51200);

	public DriverRPAN() {
		defaultInventoryTimeout = 30000;
	}

	@Override
	public int SetSysTime(int year, int month, int day, int hour, int min, int sec) {
		byte[] buffer = new byte[7];
		// Each field is cut to the digits that fit BCD, and the year keeps four digits split into
		// century and year bytes, so 2024 is sent as 0x20 then 0x24.
		year %= 10000;
		month %= 100;
		day %= 100;
		hour %= 100;
		min %= 100;
		sec %= 100;
		buffer[0] = ConverToBCD(year / 100);
		buffer[1] = ConverToBCD(year % 100);
		buffer[2] = ConverToBCD(month);
		buffer[3] = ConverToBCD(day);
		buffer[4] = ConverToBCD(hour);
		buffer[5] = ConverToBCD(min);
		buffer[6] = ConverToBCD(sec);
		int iret = 0;

		m_syncLock.lock();
		pbSnd.flush();
		pbRecv.flush();
		// The request is the command code followed by seven BCD bytes, and no reply data is read.
		pbSnd.WriteData(RPAN_CMD_SETTIME);
		pbSnd.WriteData(buffer, 0, buffer.length);
		iret = transceive(RPAN_CMD_SETTIME, pbSnd, pbRecv, 500, false);

		if (iret != 0) {
			m_syncLock.unlock();
			return iret;
		}
		

		iret = 0;
		m_syncLock.unlock();
		return iret;
	}

	/**
	 * Packs a value from 0 to 99 into one BCD byte with the tens in the high nibble: 37 gives (3
	 * << 4) | 7 = 0x37, after masking the input to its low byte.
	 */
	private byte ConverToBCD(int data) {
		int i = data & 0xFF;
		byte rtn = (byte) (((i / 10) << 4) | (i % 10));
		return rtn;
	}

	/**
	 * Returns 0 with no reports when the reader gives a record length of zero, and -12 on an empty
	 * or too-short reply.
	 */
	public int CmdGetScanfReports(byte flg) {
		m_syncLock.lock();
		// Reports are cleared before the request, so a failed fetch leaves the manager empty.
		m_TDRMgr.DeleteAllReports();
		pbSnd.flush();
		pbRecv.flush();
		pbSnd.WriteData(RPAN_CMD_GETSCANRECORD);
		pbSnd.WriteData(flg);
		int iret = transceive(RPAN_CMD_GETSCANRECORD, pbSnd, pbRecv, 1000,
				false);

		if (iret != 0) {
			m_syncLock.unlock();
			return iret;
		}
		int BufferLen = pbRecv.readable_length();
		if (BufferLen < 1){
			m_syncLock.unlock();
			return -12;
		}
			

		byte[] DataBuffer = new byte[BufferLen];

		pbRecv.ReadData(DataBuffer, BufferLen);
		// The first reply byte is the record length, read as unsigned, and the records follow back
		// to back.
		int recordLen = DataBuffer[0];
		if (recordLen < 0)
			recordLen = 256 + recordLen;

		if (recordLen == 0){
			m_syncLock.unlock();
			return 0;
		}

		if (BufferLen < 4){
			m_syncLock.unlock();
			return -12;
		}

		// Bytes that do not fill a whole record are dropped: 26 bytes with length 12 give (26 - 1)
		// / 12 = 2 records, taken from bytes 1 to 24.
		int recordCnt = (BufferLen - 1) / recordLen;

		if (BufferLen < (recordLen * recordCnt + 1)){
			m_syncLock.unlock();
			return -12;
		}

		for (int j = 0; j < recordCnt; j++) {
			RpanReport pTDR = RpanReport.create_12();
			pTDR.reportData = new byte[recordLen];
			System.arraycopy(DataBuffer, j * recordLen + 1, pTDR.reportData, 0,
					recordLen);
			pTDR.m_rawData.WriteData(pTDR.reportData, 0, recordLen);
			// The cursor moves to the last report only when the manager accepts the new one.
			if (m_TDRMgr.AddNewReport(pTDR, false))
				m_TDRMgr.TRCMoveLast();
		}

		iret = 0;
		m_syncLock.unlock();
		return iret;
	}

	public byte[] ParseIOReportData(RpanReport mReports) {
		return mReports.reportData;

	}

	@Override
	public int EmptyRAMRecord() {
		int iret = 0;

		m_syncLock.lock();
		pbSnd.flush();
		pbRecv.flush();
		pbSnd.WriteData(RPAN_CMD_CLEARBUFFER);
		iret = transceive(RPAN_CMD_CLEARBUFFER, pbSnd, pbRecv, 500, false);

		if (iret != 0) {
			m_syncLock.unlock();
			return iret;
		}
		

		iret = 0;
		m_syncLock.unlock();
		return iret;
	}

	@Override
	public int ReadCfgBlock(int cfgNo, byte[] cfgdata) {
		int iret = 0;

		// cfgdata must hold at least 14 bytes, or -12 is returned before any request is sent.
		if (cfgdata.length < 14)
			return -12;

		m_syncLock.lock();
		pbSnd.flush();
		pbRecv.flush();
		pbSnd.WriteData(RPAN_CMD_CFG_READ);
		// The block number is cut to its low byte with bit 0x80 set, followed by a count of 1.
		pbSnd.WriteData((byte) ((cfgNo & 0x000000ff) | 0x80));
		pbSnd.WriteData((byte) 1);
		iret = transceive(RPAN_CMD_CFG_READ, pbSnd, pbRecv, 500, false);

		if (iret != 0) {
			m_syncLock.unlock();
			return iret;
		}
		byte[] byRecv = new byte[15];
		if (pbRecv.readable_length() < byRecv.length) {
			iret = -12;
			m_syncLock.unlock();
			return iret;
		}
		pbRecv.ReadData(byRecv, byRecv.length);
		// The reply must hold at least 15 bytes whose first is 1; the 14 bytes after it become
		// cfgdata.
		if (byRecv[0] != 1) {
			iret = -12;
			m_syncLock.unlock();
			return iret;
		}

		System.arraycopy(byRecv, 1, cfgdata, 0, 14);

		iret = 0;
		m_syncLock.unlock();
		return iret;
	}


	@Override
	public int WriteConfigBlock(int cfgno, byte[] cfgdata, int nSize, int mask) {
		int iret = 0;

		if (cfgdata.length < 14)
			return -12;

		m_syncLock.lock();
		pbSnd.flush();
		pbRecv.flush();
		pbSnd.WriteData(RPAN_CMD_CFG_WRITE);
		// The request is the block number with bit 0x80 set, a 16-bit mask and exactly the first
		// 14 bytes of cfgdata.
		pbSnd.WriteData((byte) ((cfgno & 0x000000ff) | 0x80));
		pbSnd.WriteData((char) (mask & 0x0000ffff));
		pbSnd.WriteData(cfgdata, 0, 14);

		
		iret = transceive(RPAN_CMD_CFG_WRITE, pbSnd, pbRecv, 500, false);

		if (iret != 0) {
			m_syncLock.unlock();
			return iret;
		}
		
		iret = 0;
		m_syncLock.unlock();
		return iret;

	}
	

	@Override
	public int SaveConfigBlock(int cfgno) {
		int iret = 0;

		m_syncLock.lock();
		pbSnd.flush();
		pbRecv.flush();
		pbSnd.WriteData((char) 0x02f1);
		pbSnd.WriteData((byte) cfgno & 0xff);

		iret = transceive((char) 0x02f1, pbSnd, pbRecv, 500, false);

		if (iret != 0) {
			m_syncLock.unlock();
			return iret;
		}

		
		iret = 0;
		m_syncLock.unlock();
		return iret;
	}

	@Override
	public int SetRFPower(byte index) {
		byte[] buffer = new byte[14];
		// Byte 0 of block 7 holds the power index, and the error code of the first failing step
		// among read, write and save is returned.
		int iret = ReadCfgBlock(7, buffer);
		if (iret != 0)
			return iret;
		buffer[0] = index;
		int iret1 = WriteConfigBlock(7,buffer,14,0xffff);
		if (iret1 != 0) { return iret1; }
		return SaveConfigBlock(7);
	}

	@Override
	public int GetRFPower(Byte index) {
		byte[] cfgdata = new byte[16];
		int iret = ReadCfgBlock(7, cfgdata);
		if (iret != 0) { return iret; }
		// Only indices 1 to 6 are accepted; any other value returns 1 and leaves index unset.
		if (cfgdata[0] < 1 || cfgdata[0] > 6) { return 0x0001; }
		NdkSupport.SetByteValue(index,cfgdata[0]);
		return 0;
	}
	
	@Override
	public String GetDeviceName() {
		return "RPAN";
	}

	@Override
	public int LoadFactoryDefault() {
		int iret = 0;

		m_syncLock.lock();
		pbSnd.flush();
		pbRecv.flush();
		pbSnd.WriteData(RPAN_CMD_CFG_RESET);
		pbSnd.WriteData((byte) 0xc0);

		iret = transceive(RPAN_CMD_CFG_RESET, pbSnd, pbRecv, 500, false);

		if (iret != 0) {
			m_syncLock.unlock();
			return iret;
		}

		

		iret = 0;
		m_syncLock.unlock();
		return iret;
	}
	
	
	@Override
	public int GetOverflowTime(Integer mTime){
		byte[] cfgdata = new byte[16];
		int iret = ReadCfgBlock(7, cfgdata);
		if (iret != 0) { return iret; }
		// Byte 10 of block 7 holds the overflow time.
		int val=cfgdata[10];
		if(val<=0){
			val+=256;
		}
		NdkSupport.SetIntegerValue(mTime,val);
		return 0;
	}
	
	@Override
	public int SetOverflowTime(int mTime){
		byte[] buffer = new byte[14];
		int iret = ReadCfgBlock(7, buffer);
		if (iret != 0) { return iret; }
		// Only the low byte of mTime is stored, so 300 is saved as 44.
		buffer[10] = (byte) (mTime & 0x00ff);
		int iret1 = WriteConfigBlock(7,buffer,14,0xffff);
		if (iret1 != 0) { return iret1; }
		return SaveConfigBlock(7);
	}

	@Override
	public int BuffMode_FetchRecords(byte flags) {
		return CmdGetScanfReports(flags);
	}

	@Override
	public int BuffMode_FlashEmpty() {
		int iret;
		m_syncLock.lock();
		pbSnd.flush();
		pbRecv.flush();
		pbSnd.WriteData(RPAN_CMD_ERASEFLASH);
		// Flash erase gets the longest timeout of any command here.
		iret = transceive(RPAN_CMD_ERASEFLASH, pbSnd, pbRecv, 3000, false);
		m_syncLock.unlock();
		return iret;
	}
	
	/**
	 * Returns transceive's result directly, and no reply data is read.
	 */
	public int ResetTagFilterCounter(){
		int iret;
		m_syncLock.lock();
		pbSnd.flush();
		pbRecv.flush();
		pbSnd.WriteData(RPAN_CMD_RESETTAGFILTERCOUNTER);
		iret = transceive(RPAN_CMD_RESETTAGFILTERCOUNTER, pbSnd, pbRecv, 1000, false);
		m_syncLock.unlock();
		return iret;
	}
}
