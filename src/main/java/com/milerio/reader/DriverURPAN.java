/*
 * Drives a reader over a command/response link that the parent driver provides: each command locks
 * m_syncLock, flushes pbSnd and pbRecv, writes a command code and its arguments, calls transceive
 * and unlocks before every return. Scan records are fetched and split into TagDataReport entries,
 * and the clock is set with BCD bytes. Read and write power live in configuration block 7, so the
 * power setters read the 14-byte block, change two bytes and write the whole block back.
 */
package com.milerio.reader;

import com.milerio.transport.NdkSupport;
import com.milerio.utility.TagDataReport;

public class DriverURPAN  extends DriverM60{
	public DriverURPAN() {

		super();
		// The reader gets a single antenna, whose transmit and receive ports are both numbered 1.
		m_antennas = new SeprAntenna[1] ;
		for (int i = 0; i < m_antennas.length; i++) {
			m_antennas[i] = new SeprAntenna() ;
			m_antennas[i].m_tx = (byte) (0+i+1);
			m_antennas[i].m_rx = (byte) (0+i+1);
		}
	}

	private static final char RPAN_CMD_GETSCANRECORD = 0xF8;	//！读取扫描记录功能命令 
	private static final char RPAN_CMD_CLEARBUFFER = 0x1F8;		//！清空读写器的标签数据缓冲功能命令.
	private static final char RPAN_CMD_SETTIME = 0x5F7;			//！设置读写器系统时间功能命令 
	private static final char RPAN_CMD_CFG_READ = 0x1F7;		    //！读取配置区功能命令 
	private static final char RPAN_CMD_CFG_WRITE = 0x2F7;		//！设置配置区功能命令 
	private static final char RPAN_CMD_CFG_RESET = 0x3F7;		//！恢复出厂配置区功能命令 
	private static final char RPAN_CFG_SAVE = 0x2F1;				//！保存配置区功能命令 
	private static final char RPAN_CMD_ERASEFLASH = 0x2F8;		//！擦除flash中的所有内容，包括标签、缓存区数据和LOG日志 
	private static final char RPAN_CMD_RESETTAGFILTERCOUNTER = 0x3F8;			//! 重置标签过滤计数 

	public int CmdGetScanfReports(byte flg) {
		int iret = 0;
		byte[] DataBuffer = null;
		m_syncLock.lock();
		// Reports from any earlier fetch are dropped first, so after this call the manager holds
		// only the records from this response.
		m_TDRMgr.DeleteAllReports();
		pbSnd.flush();
		pbRecv.flush();

		pbSnd.WriteData((char)RPAN_CMD_GETSCANRECORD);
		pbSnd.WriteData(flg);
		iret = transceive((char)RPAN_CMD_GETSCANRECORD, pbSnd, pbRecv, 1000, false);
		if (iret != 0) {
			m_syncLock.unlock();
			return iret;
		}

		int BufferLen = pbRecv.readable_length();
		if (BufferLen < 1) {
			m_syncLock.unlock();
			return -12;
		}
		DataBuffer = new byte[BufferLen];
		pbRecv.ReadData(DataBuffer, BufferLen);
		// first byte holds the length of one record
		int recordLen = DataBuffer[0];
		// The byte is signed in Java, so a length of 200 arrives as -56 and is restored to 200.
		if(recordLen < 0)
			recordLen += 256;
		// A record length of zero means the reader has no records, and the call succeeds with an
		// empty report list.
		if(recordLen == 0){
			m_syncLock.unlock();
			return 0;
		}
		if (BufferLen < 4) {
			m_syncLock.unlock();
			return -12;
		}
		// For example, 41 bytes with a record length of 20 give (41-1)/20 = 2 records, taken from
		// offsets 1 and 21. A trailing partial record is ignored.
		int recordCnt = (BufferLen - 1)/recordLen;
		if (BufferLen < (recordLen*recordCnt)+1) {
			m_syncLock.unlock();
			return -12;
		}
		for (int j = 0; j < recordCnt; j++) {

			byte[] vReprtData =new byte[recordLen];

			TagDataReport pTDR = null;
			pTDR = TagDataReport.create();

			System.arraycopy(DataBuffer,j*recordLen+1 , vReprtData, 0, recordLen);
			pTDR.m_rawData.WriteData(vReprtData,0,recordLen);
			if (m_TDRMgr.AddNewReport(pTDR, false)) {
				m_TDRMgr.TRCMoveLast();
			}
		}
		iret = 0;

		m_syncLock.unlock();
		return iret;

	}


	@Override
	public int SetSysTime(int year,int month,int day,int hour,int min,int sec){
		//year 4
		byte[] buffer = new byte[7];
		// Each field is cut to fit its BCD bytes. The year uses two bytes, and every other field
		// uses one byte holding at most 99.
		year %= 10000;
		month %= 100;
		day %= 100;
		hour %= 100;
		min  %= 100;
		sec   %= 100;
		//20
		buffer[0] = ConverToBCD(year/100);
		//13
		buffer[1] = ConverToBCD(year%100);
		//12
		buffer[2] = ConverToBCD(month);
		//31
		buffer[3] = ConverToBCD(day);
		//23
		buffer[4] = ConverToBCD(hour);
		//59
		buffer[5] = ConverToBCD(min);
		//59
		buffer[6] = ConverToBCD(sec);
		int iret =0;
		m_syncLock.lock();
		pbSnd.flush();
		pbRecv.flush();
		pbSnd.WriteData((char)RPAN_CMD_SETTIME);
		pbSnd.WriteData(buffer,0,buffer.length);
		iret = transceive((char)RPAN_CMD_SETTIME, pbSnd, pbRecv, 500, false);
		if (iret != 0) {
			m_syncLock.unlock();
			return iret;
		}
		iret = 0;
		m_syncLock.unlock();
		return iret;

	}
	/**
	 * Packs two decimal digits into one byte. For example, 59 becomes (5<<4)|9 = 0x59, and
	 * 2013/100 = 20 becomes 0x20.
	 */
	private byte ConverToBCD(int data){
		int i = data &0xFF;
		return (byte) (((i/10)<<4)|(i%10));
	}
	public int ClearScanRecord(){
		int iret = 0;

		m_syncLock.lock();
		pbSnd.flush();
		pbRecv.flush();

		pbSnd.WriteData((char)RPAN_CMD_CLEARBUFFER);
		iret = transceive((char)RPAN_CMD_CLEARBUFFER, pbSnd, pbRecv, 500, false);
		if (iret != 0) {
			m_syncLock.unlock();
			return iret;
		}
		
		iret = 0;

		m_syncLock.unlock();
		return iret;

	}
	@Override
	public int LoadFactoryDefault(){
		int iret = 0;

		m_syncLock.lock();
		pbSnd.flush();
		pbRecv.flush();

		pbSnd.WriteData((char)RPAN_CMD_CFG_RESET);
		// LoadFactoryDefault sends the fixed argument 0xC0 after the reset command.
		pbSnd.WriteData((byte)0xC0);
		iret = transceive((char)RPAN_CMD_CFG_RESET, pbSnd, pbRecv, 500, false);
		if (iret != 0) {
			m_syncLock.unlock();
			return iret;
		}
		
		iret = 0;

		m_syncLock.unlock();
		return iret;

	}



	@Override
	public int EmptyRAMRecord(){
		int iret = 0;

		m_syncLock.lock();
		pbSnd.flush();
		pbRecv.flush();

		pbSnd.WriteData((char)RPAN_CMD_CLEARBUFFER);
		iret = transceive((char)RPAN_CMD_CLEARBUFFER, pbSnd, pbRecv, 500, false);
		if (iret != 0) {
			m_syncLock.unlock();
			return iret;
		}
		
		iret = 0;

		m_syncLock.unlock();
		return iret;
	}

	public int ResetTagFilterCounter() {
		int iret = 0;
		m_syncLock.lock();
		pbSnd.flush();
		pbRecv.flush();
		pbSnd.WriteData((char)RPAN_CMD_RESETTAGFILTERCOUNTER);
		// Unlike the other commands, this one returns the transceive result unchanged.
		iret = transceive((char)RPAN_CMD_RESETTAGFILTERCOUNTER, pbSnd, pbRecv, 1000, false);
		m_syncLock.unlock();
		return iret;
	}
	@Override
	public int BuffMode_FlashEmpty() {
		int iret = 0;
		m_syncLock.lock();
		pbSnd.flush();
		pbRecv.flush();
		pbSnd.WriteData((char)RPAN_CMD_ERASEFLASH);
		// A flash erase gets a timeout of 3000, longer than any other command here.
		iret = transceive((char)RPAN_CMD_ERASEFLASH, pbSnd, pbRecv, 3000, false);
		m_syncLock.unlock();
		return iret;
	}
	@Override
	public int BuffMode_FetchRecords(byte flags) {
		return CmdGetScanfReports(flags);
	}

	@Override
	public int SetReadPower(int index){
		byte[] byt = new byte[14];
		int iret;
		// Fetches the whole block first, so the write in WriteConfigBlock keeps the block's other
		// 12 bytes unchanged.
		iret = ReadCfgBlock(7, byt);
		if (iret != 0)
			return iret;
		// Power is stored as index*100, low byte first. For example, index 25 gives 2500 = 0x09C4,
		// so byte 0 is 0xC4 and byte 1 is 0x09.
		long power = index * 100;
		byt[0] = (byte) (power & 0x00FF);
		byt[1] = (byte) ((power >>> 8)& 0x00FF);
		// The block goes back with mask 3. SetWritePower uses mask 12 for its own two bytes.
		iret = WriteConfigBlock(7, byt, 14, 3);
		return iret;
	}
	@Override
	public int GetReadPower(Integer index){
		byte[] byt = new byte[14];
		int iret;
		iret = ReadCfgBlock(7, byt);
		if (iret == 0)
		{
			long power = (byt[0] & 0xFF);
			power |= ((byt[1] << 8));
			// Reverses the scaling, so a stored 2500 reports 25. The result goes out through the
			// Integer argument, and the return value is only the status code.
			NdkSupport.SetIntegerValue(index, (int)(power / 100));
		}
		return iret;
	}
	@Override
	public int SetWritePower(int index){
		byte[] byt = new byte[14];
		int iret;
		iret = ReadCfgBlock(7, byt);
		if (iret != 0)
			return iret;
		long power = index * 100;
		byt[2] = (byte) (power & 0x00FF);
		byt[3] = (byte) ((power >>> 8)& 0x00FF);
		iret = WriteConfigBlock(7, byt, 14, 12);
		return iret;
	}
	@Override
	public int GetWritePower(Integer index){
		byte[] byt = new byte[14];
		int iret;
		iret = ReadCfgBlock(7, byt);
		if (iret == 0)
		{
			long power = (byt[2] & 0xFF);
			power |= ((byt[3] << 8));
			NdkSupport.SetIntegerValue(index, (int)(power / 100));
		}
		return iret;
	}
	@Override
	public int ReadCfgBlock(int cfgNo, byte[] cfgdata){
		m_syncLock.lock();
		int iret = 0;
		pbSnd.flush();
		pbRecv.flush();
		// Only the low 6 bits are sent, so block numbers wrap within 0 to 63. The following byte
		// asks for one block.
		byte cfgAddr = (byte) (cfgNo & 0x3f);
		pbSnd.WriteData((char)RPAN_CMD_CFG_READ);
		pbSnd.WriteData(cfgAddr);
		pbSnd.WriteData((byte)1);
		iret = transceive((char)RPAN_CMD_CFG_READ, pbSnd, pbRecv, 1000, false);
		if (iret != 0) {
			m_syncLock.unlock();
			return iret;
		}

		if (pbRecv.readable_length() < 1) {
			iret = -12;
			m_syncLock.unlock();
			return iret;
		}
		// The reply begins with the number of 14-byte blocks returned. The reply must hold all of
		// them, but only as many bytes as fit in cfgdata are copied.
		byte numCfgRead = pbRecv.ReadData();
		if(pbRecv.readable_length() < (numCfgRead*14)){
			iret = -12;
			m_syncLock.unlock();
			return iret;
		}

		int nCopy = numCfgRead*14;
		if(nCopy > cfgdata.length)
			nCopy = cfgdata.length;
		pbRecv.ReadData(cfgdata, nCopy);
		m_syncLock.unlock();
		return 0;
	}

	@Override
	public int WriteConfigBlock(int cfgno, byte[] cfgdata,int nSize,int mask){
		final int RPAN_CFG_SIZE = 14;
		// The block is always sent as 14 bytes. A shorter nSize leaves the rest as zeros, and a
		// longer one is cut to 14.
		byte[] cfgblock=new byte[RPAN_CFG_SIZE];
		if(nSize > RPAN_CFG_SIZE)
			nSize = RPAN_CFG_SIZE;
		for(int i = 0; i < nSize; ++i)
			cfgblock[i] = cfgdata[i];

		m_syncLock.lock();
		int iret = 0;
		pbSnd.flush();
		pbRecv.flush();
		// The write address is the block number with bit 0x80 set. ReadCfgBlock instead sends the
		// number masked to 6 bits.
		byte cfgAddr = (byte) ((cfgno) | 0x80);
		pbSnd.WriteData((char)RPAN_CMD_CFG_WRITE);
		pbSnd.WriteData(cfgAddr);
		pbSnd.WriteData((char)mask);
		pbSnd.WriteData(cfgblock,0,RPAN_CFG_SIZE);
		iret = transceive((char)RPAN_CMD_CFG_WRITE, pbSnd, pbRecv, 1000, false);
		if (iret != 0) {
			m_syncLock.unlock();
			return iret;
		}

		iret = 0;
		m_syncLock.unlock();
		return iret;
	}
	@Override
	public int SaveConfigBlock(int cfgno){
		byte cfgAddr = (byte)(cfgno & 0xFF);
		m_syncLock.lock();
		int iret = 0;
		pbSnd.flush();
		pbRecv.flush();
		pbSnd.WriteData((char)RPAN_CFG_SAVE);
		pbSnd.WriteData(cfgAddr);
		iret = transceive((char)RPAN_CFG_SAVE, pbSnd, pbRecv, 1000, false);
		if (iret != 0) {
			m_syncLock.unlock();
			return iret;
		}
		
		iret = 0;
		m_syncLock.unlock();
		return iret;
	}
}
