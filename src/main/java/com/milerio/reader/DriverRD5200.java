/*
 * Drives a reader over m_transport with a binary request/reply protocol. Each request frame built
 * here starts with a 16-bit command code and the current PID, followed by a command-specific
 * payload. transceive sends one frame and polls for a reply whose command and PID match. The
 * public operations (inventory, freezer inventory, configuration blocks, reader information,
 * single- and multi-tag access) each take m_syncLock, fill the shared pbSnd, call transceive,
 * parse the reply and usually advance the PID. Inventory results go to OnInventoryPICCFound as
 * ISO15693TagDataReport objects or are appended to a caller's list.
 */
package com.milerio.reader;

import com.milerio.anapi.GFunction;
import com.milerio.anapi.ISO14443ATag;
import com.milerio.basetype.UINT16;
import com.milerio.basetype.UINT8;
import com.milerio.l0.L0_APL;
import com.milerio.l0.L0_PICC;
import com.milerio.spec.ISO15693TagDataReport;
import com.milerio.spec.SpecAIPInvenParamISO15693;
import com.milerio.spec.SpecAirProtocInvenParam;
import com.milerio.spec.SpecInvenParamSet;
import com.milerio.spec.SpecMultipleAccessTag;
import com.milerio.spec.SpecMultipleAccessTagSet;
import com.milerio.spec.SpecTagAccess;
import com.milerio.spec.rd5200.AN_RD5200_APL_ISO15693;
import com.milerio.spec.rd5200.AN_RD5200_PICC_ICODESLI;
import com.milerio.spec.rd5200.AN_RD5200_PICC_ICODESLIX;
import com.milerio.spec.rd5200.AN_RD5200_PICC_ICODESLIX2;
import com.milerio.transport.BufferPack;

import java.util.Arrays;
import java.util.List;

/**
 * Subclass of DriverM201 that builds and parses this reader's frames. It also registers an
 * ISO15693 air-protocol layer with its tag handlers, which the tag-access methods later look up by
 * type to encode commands and decode their results.
 */
public class DriverRD5200 extends DriverM201 {
	
	/**
	 * The command codes are 16-bit chars. That is the same width as the reply's command field,
	 * which transceive reads into a UINT16 and compares against the requested code.
	 */
	private static final char CMD_CFG_READ = '\u01aa';
	private static final char CMD_CFG_RESET = '\u04aa';
	private static final char CMD_CFG_WRITE = '\u02aa';
	private static final char CMD_MULTIPLE_TAGACCESS = '\u33aa';
	private static final char CMD_SINGLE_TAGACCESS = '\u35aa';
	
	/**
	 * Packet id that the reader echoes back. transceive accepts only replies whose PID equals the
	 * current value, so advancing it makes late replies to earlier requests be ignored. Starting
	 * at 1, AddPID keeps it in 1..255 and it never becomes 0.
	 */
	private byte PID = 1; 
	/**
	 * 设置通信模式为地址,处于地址模式的连接说明有要访问的标签操作
	 */
	private static final byte CONN_MODE_ADDRRESS = 0x01;

	/**
	 * 设置通信模式为区域地址 该模式下无标签操作时和模式为无地址模式
	 * 
	 */
	private static final byte CONN_MODE_NONEADDR = 0x00;
	
	/**
	 * 选中 标签操作时选中该模式，给单一或者多标签操作。
	 */
	private static final byte CONN_MODE_SELECTED = 0x02;
	
	/**
	 * 待选
	 */
	private static final byte CONN_MODE_TO_SELECT = 0x03;
	
	/**
	 * defaultInventoryTimeout is the fallback InventoryTransceive uses when its caller passes a
	 * timeout of zero or less.
	 */
	public DriverRD5200() {
		PID = 1;
		// 覆盖父类defaultInventoryTimeout
		defaultInventoryTimeout=30000;
	}
	
	/**
	 * The byte is compared through & 0xff so the signed wrap is handled: PID 254 becomes 255
	 * (stored as -1), and on the next call (-1 & 0xff) + 1 = 256, so PID resets to 1.
	 */
	private void AddPID() {
		if ((this.PID & 0xff)+1 >= 256)
			this.PID = 1;
		else
			this.PID++;
	}
	
	/**
	 * Every frame built in this class writes this value right after the command code, and replies
	 * are matched against it.
	 */
	public byte GetPID() {
		return PID;
	}
	
	@Override
	public String GetDeviceName() {
		return "RD5200";
	}
	
	
	/**
	 * One-bit-per-antenna mask last written by SetAcessAntenna. Antenna 1 is bit 0, so antenna 3
	 * is stored as 0x04.
	 */
	private int m_AntennaSelected = 0;
	
	/**
	 * Scratch array for one transport read. transceive clears it and collects the chunks of a
	 * reply in mTranRecvBuf.
	 */
	private byte[] mTranBuffer = new byte[51200];
	private BufferPack mTranRecvBuf = new BufferPack(51200);
	/**
	 * Collects inventory packets in InventoryTransceive. During follow-up fetches it is also the
	 * recv target of transceive, so those replies land where the record parser reads.
	 */
	private BufferPack pbInventoryRecv = new BufferPack(51200);
	
	/**
	 * Holds the antenna array given to PICC_Inventory. It is assigned just before each
	 * apl.Inventory call, so code reading it during that call sees the caller's current list.
	 */
	public byte[] Ant = null;
	
	/**
	 * Sends snd once, then polls until System.currentTimeMillis() - curMillSecond exceeds timeout.
	 * The deadline counts from the caller's timestamp, not from the send. A reply must start with
	 * a 2-byte command, a status byte and a PID byte, and only a reply matching reqCmd and the
	 * current PID is accepted. Its body after those 4 bytes is appended to recv; recv is not
	 * flushed here. It returns 0 on status 0, or -17 after storing a non-zero status as the last
	 * reader error. It returns -5 on timeout, -35 if m_trancQuickExit was set, or the send/recv
	 * error code. Every caller in this class holds m_syncLock.
	 */
	public int transceive(
			char reqCmd, 
			BufferPack snd, 
			BufferPack recv, 
			long curMillSecond,
			long timeout,
			boolean waitEndPacket
			){
		UINT16 resp_cmd = new UINT16((char)0);
		UINT8 resp_sta = new UINT8((byte) 0);
		UINT8 resp_pid = new UINT8((byte) 0);
		int iret;
		int recvRet;
		
		// Both receive buffers are cleared before sending so bytes left from a previous exchange
		// cannot be parsed as this reply's header.
		mTranRecvBuf.flush();
		Arrays.fill(mTranBuffer, (byte) 0);
		this.m_LastReaderErrCode=0;
		
		m_transport.ioctrol(1);
		
		iret = m_transport.send(snd.GetBuffer(), snd.getBufferLen(), 0);
		if(iret!=0)
			return iret;
		
		while ((System.currentTimeMillis() - curMillSecond) <= timeout) {
			// The quick-exit flag is reset as it is consumed, so one request to abort ends only
			// the exchange in progress.
			if(this.m_trancQuickExit){
				this.m_trancQuickExit = false;
				return -35;
			}
			mTranRecvBuf.flush();
			
			// -12 means more data is pending, so keep reading
			while(true){
				int[] mReadLen = {mTranBuffer.length};
				recvRet = m_transport.recv(mTranBuffer, mReadLen, 0);
				// A zero return means nothing arrived this round. The loop then breaks, finds
				// fewer than 4 bytes and polls again until the deadline. A positive count is the
				// final chunk of this read.
				if((recvRet<=0)&&(recvRet!=-12))
					break;
				if(recvRet==-12)
					mTranRecvBuf.WriteData(mTranBuffer, 0, mReadLen[0]);
				else {
					mTranRecvBuf.WriteData(mTranBuffer, 0, recvRet);
					break;
				}
			}
			
			if (recvRet<0 && recvRet!=-12) return recvRet;
			
			// Four bytes are enough for the command, status and PID fields. A reply with another
			// command or PID is read past, and the next pass flushes it. Only the matching reply
			// ends the exchange.
			if (mTranRecvBuf.readable_length() >= 4) {
				mTranRecvBuf.ReadData(resp_cmd);
				mTranRecvBuf.ReadData(resp_sta);
				mTranRecvBuf.ReadData(resp_pid);
				if ((resp_cmd.getValue() == reqCmd) && (resp_pid.getValue() == this.GetPID())) {
					recv.WriteData(mTranRecvBuf.GetBuffer(), 4, mTranRecvBuf.getBufferLen() - 4);
					// All callers here pass false. With true, a matching reply that still carries
					// payload is treated as partial, and polling goes on, appending later replies
					// to recv.
					if(waitEndPacket){
						if(mTranRecvBuf.readable_length()>0) continue;
					}
					if (resp_sta.getValue() != 0x00) {
						this.SetLastReaderErrCode(resp_sta.getValue());
						return -17;
					} else
						return 0;
				}
			}
		}
		
		return -5;
	}
	
	
    public int InventoryTransceive(
            BufferPack pbSnd, 
            int mTimeout,
            SpecAIPInvenParamISO15693 iso15693spec)
    {
        byte[] mInventoryRecvBuffer = new byte[1024];
        Arrays.fill(mInventoryRecvBuffer, (byte) 0);
        
        UINT16 resp_cmd = new UINT16((char)0);
        UINT8 resp_sta = new UINT8((byte) 0);
        UINT8 resp_pid = new UINT8((byte) 0);
        UINT16 total = new UINT16((char)0);
        UINT8 transf = new UINT8((byte) 0);

		int invenTimeout = mTimeout;
		// A non-positive timeout falls back to defaultInventoryTimeout, which is 30000 ms as set
		// by the constructor.
		if(invenTimeout<=0) invenTimeout = this.defaultInventoryTimeout;
		
		this.m_LastReaderErrCode=0;
		
		m_transport.ioctrol(1);
		
		// The lock is held across the whole multi-packet exchange, so no other command can reuse
		// the PID or transport between inventory packets. Every return below unlocks first.
		m_syncLock.lock();
		pbInventoryRecv.flush();
		
		int recvRet;
		long curTime = System.currentTimeMillis();
		
		int iret = m_transport.send(pbSnd.GetBuffer(), pbSnd.getBufferLen(), 0);
		if (iret!=0) { 
			m_syncLock.unlock();
			return iret;
		}
		
		while (true) {
			// Once the deadline measured from before the send passes, the loop breaks and the
			// method returns -5.
			if(System.currentTimeMillis()-curTime<invenTimeout)
			{
				if(this.m_trancQuickExit){
					this.m_trancQuickExit = false;
					iret = -35;
					m_syncLock.unlock();
					return iret;
				}
				
				while(true){
					
					int[] mReadLen = {mInventoryRecvBuffer.length};
					recvRet = m_transport.recv(mInventoryRecvBuffer, mReadLen, 0);
					if((recvRet<=0)&&(recvRet!=-12))
						break;
					if(recvRet==-12)
						pbInventoryRecv.WriteData(mInventoryRecvBuffer, 0, mReadLen[0]);
					else {
						pbInventoryRecv.WriteData(mInventoryRecvBuffer, 0, recvRet);
						break;
					}
				}
				
				if (recvRet<0 && recvRet!=-12){
					m_syncLock.unlock();
					return recvRet;
				}
				
				if (pbInventoryRecv.readable_length() >= 4) {
					pbInventoryRecv.ReadData(resp_cmd);
					pbInventoryRecv.ReadData(resp_sta);
					pbInventoryRecv.ReadData(resp_pid);
					// A packet for another command or PID is discarded whole and polling resumes.
					// Its records are never parsed.
					if ((resp_cmd.getValue() != '\u31aa') || (resp_pid.getValue() != this.GetPID())) {
						pbInventoryRecv.flush();
						continue;
					}
					
					// A matching reply with no payload goes straight to the status check at the
					// end.
					if(pbInventoryRecv.readable_length()>0) {
					
						pbInventoryRecv.ReadData(total);
						
						boolean bAsync = false;
						
						int numofTag = 0;
						// Example: total 0xE003 shifts to 7, so it is asynchronous with more
						// packets coming. Total 0x8001 shifts to 4, which is asynchronous and
						// final.
						if( (total.getValue()>>13)==7 || (total.getValue()>>13)==4 || (total.getValue()>>13)==5)
							bAsync = true;
						
						if((!bAsync) && (pbInventoryRecv.readable_length()>0))
							pbInventoryRecv.ReadData(transf);
						
						// In a synchronous packet the low 13 bits give the count; for example
						// 0x0005 gives 5.
						if(!bAsync)
							numofTag = total.getValue() & 0x1fff;
						else{
							//异步读时无法获取单次操作的标签个数，默认为1
							numofTag = 1;
						}
						
						while(numofTag-->0)
						{
							// The loop may run up to the total count. A record is read only while
							// more than two bytes remain, so a packet carrying fewer records
							// simply stops yielding reports.
							if (pbInventoryRecv.readable_length() > 2) {
								UINT8 rflag = new UINT8((byte) 0);
								UINT16 tag_t = new UINT16((char) 0);
								UINT16 rssi = new UINT16((char) 0);
								UINT8 antNr = new UINT8((byte) 0);
								UINT8 readCnt = new UINT8((byte) 0);
								UINT8 userLen = new UINT8((byte) 0);
								byte[] uid = new byte[8];
								UINT8 writeRes = new UINT8((byte) 0);
								String strUID = "";
								UINT8 dsfid = new UINT8((byte) 0);

								byte[] userdata = null;

								// rflag marks which optional fields follow, in this order: 0x01 a
								// 2-byte tag type, 0x02 a length byte with 8 UID bytes plus a
								// DSFID byte when the length exceeds 8, 0x04 a 2-byte RSSI, 0x08
								// an antenna byte, 0x10 a read count, 0x20 length-prefixed user
								// data, and 0x40 a write-result bitmap. Fields that are absent
								// stay zero in the report.
								pbInventoryRecv.ReadData(rflag);

								if ((rflag.getValue() & 0x01) != 0)
									pbInventoryRecv.ReadData(tag_t);

								if ((rflag.getValue() & 0x02) != 0) {
									
									UINT8 snl = new UINT8((byte) 0);
									pbInventoryRecv.ReadData(snl);

									// The 8 UID bytes are reversed before hex encoding, and the
									// reversed order is also what is copied into m_uid.
									pbInventoryRecv.ReadData(uid, 8);
									GFunction.BytesReverse(uid, 8);
									strUID = GFunction.encodeHexStr(uid);

									// dsfid
									if (snl.getValue() > 8)
										pbInventoryRecv.ReadData(dsfid);
								}

								if ((rflag.getValue() & 0x04) != 0)
									pbInventoryRecv.ReadData(rssi);
								if ((rflag.getValue() & 0x08) != 0)
									pbInventoryRecv.ReadData(antNr);
								if ((rflag.getValue() & 0x10) != 0)
									pbInventoryRecv.ReadData(readCnt);
								if ((rflag.getValue() & 0x20) != 0) {
									pbInventoryRecv.ReadData(userLen);
									// When the user data is shorter than its declared length, the
									// method unlocks and returns -12. Records already reported
									// remain reported.
									if (pbInventoryRecv.readable_length() < userLen.getValue()) {
										m_syncLock.unlock();
										return -12;
									}
									if (userLen.getValue() > 0) {
										userdata = new byte[userLen.getValue()];
										pbInventoryRecv.ReadData(userdata, userLen.getValue());
									}
								}
								if ((rflag.getValue() & 0x40) != 0) {
									if (pbInventoryRecv.readable_length() < 1) {
										m_syncLock.unlock();
										return -12;
									}
									pbInventoryRecv.ReadData(writeRes);
								}

								// If create_12 returns null, the record's bytes are still consumed
								// but nothing is reported.
								ISO15693TagDataReport pTDR = ISO15693TagDataReport.create_12();
								if (pTDR != null) {

									pTDR.m_AIPType = 1;
									pTDR.m_PICCType = (byte) tag_t.getValue();
									// The antenna byte's low 7 bits are the antenna id.
									pTDR.m_AntID = antNr.getValue() & 0x7f;
									// bit7 of the antenna byte
									pTDR.m_AntSta = (byte) ((antNr.getValue() & 0x80) == 0x80 ? 1 : 0);

									pTDR.m_Identifier = strUID;
									pTDR.m_dsfid = dsfid.getValue();
									pTDR.readCnt = readCnt.getValue();
									pTDR.rssi=rssi.getValue();
									System.arraycopy(uid, 0, pTDR.m_uid, 0, 8);

									if (userLen.getValue() > 0) {
										pTDR.blkData.WriteData(userdata, 0, userLen.getValue());
										pTDR.numofBlockRead = userLen.getValue();
									}

									// Bit i of writeRes is the result of the i-th command in
									// iso15693spec's access list; a set bit gives error code 0 and
									// a clear bit gives 1. Example: writeRes 0x05 with three
									// commands marks the first and third as successful and the
									// second as failed. Each result points back to its command
									// through m_extObj. With no spec, no results are attached.
									if ((rflag.getValue() & 0x40) != 0) {
										// one result bit per access command
										long ires = 0;
										if (iso15693spec != null) {
											for (SpecTagAccess p = iso15693spec.m_accessSet.m_TagAccessList; p != null; p = (SpecTagAccess) p.m_next) {
												SpecTagAccess q = SpecTagAccess.Create();
												if (q != null) {
													q.m_extObj = p;
													if ((writeRes.getValue() & (1 << ires)) > 0)
														q.m_ErrorCode = 0;
													else
														q.m_ErrorCode = 1;
													pTDR.m_accessSet.AddTagAccess(q);
												}
												ires++;
											}
										}
									}

									OnInventoryPICCFound(pTDR);
								}
							}
						}
						
						// The packet is fully consumed, so it is flushed and the next read starts
						// at a fresh header.
						pbInventoryRecv.flush();
						
						// more packets follow
						if((total.getValue()>>13)==7 || (total.getValue()>>13)==5)
							continue;

						if(!bAsync)
						{
							// fetch the remaining tags from the reader
							int numofTagTotal = total.getValue() & 0x1fff;
							// Converts the signed transfer byte to 0..255. For example, -56
							// becomes 200.
							int transfercnt = (int)( (transf.getValue()<0) ?(transf.getValue()+256):(int)transf.getValue() ); 

							UINT16 lessQ;

							if(transfercnt < numofTagTotal && numofTagTotal>0)
							{
								do{
									pbSnd.flush();
					
									// The follow-up frame is the command, the current unchanged
									// PID, and a single byte 1. The reply is appended to
									// pbInventoryRecv after the bytes already read.
									pbSnd.WriteData('\u32aa');
									pbSnd.WriteData(this.GetPID());
									pbSnd.WriteData((byte)1);
	
									iret = this.transceive('\u32aa', pbSnd, pbInventoryRecv, System.currentTimeMillis(), 20000, false);
									if(iret != 0)
									{
											m_syncLock.unlock();
											return iret;
									}
		
									// The follow-up body starts with a 16-bit remaining count
									// (lessQ) and an 8-bit count of records in this reply. The
									// loop repeats while lessQ is above zero.
									if(pbInventoryRecv.readable_length()<3)
									{
										m_syncLock.unlock();
										return -12;
									}
				
									lessQ  = new UINT16((char)0);
									UINT8 transferQ = new UINT8((byte) 0);
	
									pbInventoryRecv.ReadData(lessQ);
									pbInventoryRecv.ReadData(transferQ);
		
									for (int count = 0; count < (transferQ.getValue() & 0xff); count++) 
									{
										// The records use the same layout as in the first packet,
										// so a change to either parser has to be made in both
										// places to keep them in step.
										UINT8 rflag = new UINT8((byte) 0);
										UINT16 tag_t = new UINT16((char) 0);
										UINT16 rssi = new UINT16((char) 0);
										UINT8 antNr = new UINT8((byte) 0);
										UINT8 readCnt = new UINT8((byte) 0);
										UINT8 userLen = new UINT8((byte) 0);
										byte[] uid = new byte[8];
										UINT8 writeRes = new UINT8((byte) 0);
										String strUID = "";
										UINT8 dsfid = new UINT8((byte) 0);
		
										byte[] userdata = null;
		
										pbInventoryRecv.ReadData(rflag);
		
										if ((rflag.getValue() & 0x01) != 0)
											pbInventoryRecv.ReadData(tag_t);
		
										if ((rflag.getValue() & 0x02) != 0) {
											
											UINT8 snl = new UINT8((byte) 0);
											pbInventoryRecv.ReadData(snl);
		
											pbInventoryRecv.ReadData(uid, 8);
											GFunction.BytesReverse(uid, 8);
											strUID = GFunction.encodeHexStr(uid);
		
											// dsfid
											if (snl.getValue() > 8)
												pbInventoryRecv.ReadData(dsfid);
										}
		
										if ((rflag.getValue() & 0x04) != 0)
											pbInventoryRecv.ReadData(rssi);
										if ((rflag.getValue() & 0x08) != 0)
											pbInventoryRecv.ReadData(antNr);
										if ((rflag.getValue() & 0x10) != 0)
											pbInventoryRecv.ReadData(readCnt);
										if ((rflag.getValue() & 0x20) != 0) {
											pbInventoryRecv.ReadData(userLen);
											if (pbInventoryRecv.readable_length() < userLen.getValue()) {
												m_syncLock.unlock();
												return -12;
											}
											if (userLen.getValue() > 0) {
												userdata = new byte[userLen.getValue()];
												pbInventoryRecv.ReadData(userdata, userLen.getValue());
											}
										}
										if ((rflag.getValue() & 0x40) != 0) {
											if (pbInventoryRecv.readable_length() < 1) {
												m_syncLock.unlock();
												return -12;
											}
											pbInventoryRecv.ReadData(writeRes);
										}
		
										ISO15693TagDataReport pTDR = ISO15693TagDataReport.create_12();
										if (pTDR != null) {
		
											pTDR.m_AIPType = 1;
											pTDR.m_PICCType = (byte) tag_t.getValue();
											pTDR.m_AntID = antNr.getValue() & 0x7f;
											pTDR.m_AntSta = (byte) ((antNr.getValue() & 0x80) == 0x80 ? 1 : 0);
		
											pTDR.m_Identifier = strUID;
											pTDR.m_dsfid = dsfid.getValue();
											pTDR.readCnt = readCnt.getValue();
											pTDR.rssi=rssi.getValue();
											System.arraycopy(uid, 0, pTDR.m_uid, 0, 8);
		
											if (userLen.getValue() > 0) {
												pTDR.blkData.WriteData(userdata, 0, userLen.getValue());
												pTDR.numofBlockRead = userLen.getValue();
											}
		
											if ((rflag.getValue() & 0x40) != 0) {
												long ires = 0;
												if (iso15693spec != null) {
													for (SpecTagAccess p = iso15693spec.m_accessSet.m_TagAccessList; p != null; p = (SpecTagAccess) p.m_next) {
														SpecTagAccess q = SpecTagAccess.Create();
														if (q != null) {
															q.m_extObj = p;
															if ((writeRes.getValue() & (1 << ires)) > 0)
																q.m_ErrorCode = 0;
															else
																q.m_ErrorCode = 1;
															pTDR.m_accessSet.AddTagAccess(q);
														}
														ires++;
													}
												}
											}
		
											OnInventoryPICCFound(pTDR);
										}
									}
									
								}while((int)lessQ.getValue()>0);
								
								m_syncLock.unlock();
								return 0;
							}
						}
					}

					// Status is checked only after any records have been reported. Status -32
					// (0xE0 as a signed byte) maps to -21 without storing an error code. Any other
					// non-zero status is stored and maps to -17.
					if (resp_sta.getValue() != 0) {
						if(resp_sta.getValue() == -32){
							iret = -21;
						}
						else{
							this.SetLastReaderErrCode(resp_sta.getValue());
							iret = -17;
						}
						m_syncLock.unlock();
						return iret;
					}
					// The PID advances only on this successful completion path.
					this.AddPID();
					m_syncLock.unlock();
					return 0;
				}
			}
			else
			{
				break;
			}
		}
		
		m_syncLock.unlock();
		return -5;
    }
	
	/**
	 * 冻柜天线，用于冷链条件下对标签的快速盘点
	 */
	public int FridgeInventory(byte mode) {

		UINT16 numTotal = new UINT16((char) 0);
		UINT8 numTransfer = new UINT8((byte) 0);
		UINT8 dLen = new UINT8((byte) 0);

		this.m_syncLock.lock();

		long curMillSecond = System.currentTimeMillis();
		int iret;

		this.pbSnd.flush();
		this.pbRecv.flush();

		this.pbSnd.WriteData('\u20aa');
		this.pbSnd.WriteData(this.GetPID());
		this.pbSnd.WriteData(mode);

		curMillSecond = System.currentTimeMillis();
		iret = transceive('\u20aa', pbSnd, pbRecv, curMillSecond, 20000, false);
		if (iret != 0) {
			this.m_syncLock.unlock();
			return iret;
		}

		// Four bytes are needed for the 16-bit total, the transfer count and the record size.
		if (this.pbRecv.readable_length() < 4) {
			this.m_syncLock.unlock();
			return -12;
		}

		// total
		pbRecv.ReadData(numTotal);
		pbRecv.ReadData(numTransfer);
		// 每个标签在主机传输字节中占用的byte数
		pbRecv.ReadData(dLen);

		for (int count = 0; count < (numTransfer.getValue() & 0xff); count++) {

			ISO15693TagDataReport pTDR = ISO15693TagDataReport.create_12();
			if (pTDR != null) {

				byte[] uid = new byte[8];
				System.arraycopy(pbRecv.GetReadtableBuffer(), dLen.getValue() * count + 1, uid, 0, 8);
				GFunction.BytesReverse(uid, 8);
				String strUID = GFunction.encodeHexStr(uid);

				pTDR.m_AIPType = 1;
				pTDR.m_PICCType = 0;
				pTDR.m_AntID = pbRecv.GetReadtableBuffer()[dLen.getValue() * count];

				pTDR.m_Identifier = strUID;
				pTDR.m_dsfid = 0;
				System.arraycopy(uid, 0, pTDR.m_uid, 0, 8);

				OnInventoryPICCFound(pTDR);

			}

		}

		// The PID advances after the first packet, so each follow-up request carries a fresh id.
		this.AddPID();

		// Converts the signed transfer count to 0..255 for comparison with the unsigned 16-bit
		// total.
		char hasTransferNum = (char) ((numTransfer.getValue() < 0) ? (numTransfer.getValue() + 256) : ((int) numTransfer.getValue()));

		while (hasTransferNum < numTotal.getValue()) {
			this.pbSnd.flush();
			this.pbRecv.flush();
			this.pbSnd.WriteData('\u21aa');
			this.pbSnd.WriteData(this.GetPID());
			this.pbSnd.WriteData((byte) 0);

			curMillSecond = System.currentTimeMillis();
			// Each follow-up exchange gets 40000 ms, against 20000 ms for the first packet.
			iret = transceive('\u21aa', pbSnd, pbRecv, curMillSecond, 40000, false);
			if (iret != 0) {
				this.m_syncLock.unlock();
				return iret;
			}

			if (this.pbRecv.readable_length() < 2) {
				this.m_syncLock.unlock();
				return -12;
			}

			pbRecv.ReadData(numTransfer);
			pbRecv.ReadData(dLen);
			for (int count = 0; count < (numTransfer.getValue() & 0xff); count++) {
				ISO15693TagDataReport pTDR = ISO15693TagDataReport.create_12();
				if (pTDR != null) {

					byte[] uid = new byte[8];
					System.arraycopy(pbRecv.GetReadtableBuffer(), dLen.getValue() * count + 1, uid, 0, 8);
					GFunction.BytesReverse(uid, 8);
					String strUID = GFunction.encodeHexStr(uid);

					pTDR.m_AIPType = 1;
					pTDR.m_PICCType = 0;
					pTDR.m_AntID = pbRecv.GetReadtableBuffer()[dLen.getValue() * count];

					pTDR.m_Identifier = strUID;
					pTDR.m_dsfid = 0;
					System.arraycopy(uid, 0, pTDR.m_uid, 0, 8);

					OnInventoryPICCFound(pTDR);

				}

			}
			// The running count uses the unsigned value of this packet's record count.
			hasTransferNum += (numTransfer.getValue() & 0xff);
			this.AddPID();
		}

		this.m_syncLock.unlock();

		// iret is 0 here, because any non-zero transceive result returned earlier.
		return iret;

	}
	
	/**
	 * 冻柜天线，用于冷链条件下对标签的快速盘点
	 */
	public int InventroyFreezerTag(byte mode, List<ISO14443ATag> tagList) {
		
        UINT16 numTotal=new UINT16((char)0);
        UINT8 numTransfer=new UINT8((byte)0);
        UINT8 dLen=new UINT8((byte)0);
        
        // The list is cleared before locking, so it is empty on every failure path.
        tagList.clear();
        
        this.m_syncLock.lock();

        int iret;
        
        this.pbSnd.flush();
        this.pbRecv.flush();
        
        this.pbSnd.WriteData('\u20aa');
        this.pbSnd.WriteData(this.GetPID());
        this.pbSnd.WriteData(mode);
        
        iret = transceive('\u20aa',pbSnd,pbRecv,System.currentTimeMillis(),20000, false);
        if(iret!=0) {
        	this.m_syncLock.unlock();
        	return iret;
        }
        
        if(this.pbRecv.readable_length()<4) {
        	this.m_syncLock.unlock();
        	return -12;
        }

        //total
        pbRecv.ReadData(numTotal);
        pbRecv.ReadData(numTransfer);
        pbRecv.ReadData(dLen);
        
        for(int count=0 ; count < (numTransfer.getValue() & 0xff) ; count++){
        	
        	ISO14443ATag tagData = new ISO14443ATag();
        	
         	tagData.uid = new byte[8];
         	
         	//set 0 as default value for aip_id and tag_id
         	tagData.aip_id = 0;
         	tagData.tag_id = 0;
         	
         	tagData.ant_id = pbRecv.GetReadtableBuffer()[dLen.getValue() * count];
         	System.arraycopy(pbRecv.GetReadtableBuffer(), dLen.getValue() * count + 1, tagData.uid, 0, 8);
         	
         	tagList.add(tagData);
        }
        
        this.AddPID();
        
        this.m_syncLock.unlock();
        
        return iret;
     
	}

	/**
	 * 冻柜天线，用于冷链条件下对标签的快速盘点
	 */
	public int InventoryFreezerRestTag(byte opt, List<ISO14443ATag> tagList) {
		
        UINT8 numTransfer=new UINT8((byte)0);
        UINT8 dLen=new UINT8((byte)0);
        
        this.m_syncLock.lock();
        
        this.pbSnd.flush();
        this.pbRecv.flush();
        
        this.pbSnd.WriteData('\u21aa');
        this.pbSnd.WriteData(this.GetPID());
        this.pbSnd.WriteData(opt);
        
        int iret = transceive('\u21aa',pbSnd,pbRecv,System.currentTimeMillis(),20000, false);
        if(iret!=0) {
        	this.m_syncLock.unlock();
        	return iret;
        }
        
        if(this.pbRecv.readable_length()<2) {
        	this.m_syncLock.unlock();
        	return -12;
        }

        pbRecv.ReadData(numTransfer);
        pbRecv.ReadData(dLen);
        
        for (int count = 0; count < (numTransfer.getValue() & 0xff); count++) {

        	ISO14443ATag tagData = new ISO14443ATag();
        	
         	tagData.uid = new byte[8];
         	
         	//set 0 as default value for aip_id and tag_id
         	tagData.aip_id = 0;
         	tagData.tag_id = 0;
         	
         	tagData.ant_id = pbRecv.GetReadtableBuffer()[dLen.getValue() * count];
         	
	        System.arraycopy(pbRecv.GetReadtableBuffer(), dLen.getValue() * count + 1, tagData.uid, 0, 8);
	         	
         	tagList.add(tagData);

        }
        
        this.AddPID();
        
        this.m_syncLock.unlock();
        
        return iret;
	 
	}
	
	@Override
	public int GetReaderInfor(StringBuffer buffer) {

		// Requests reader information with selector 0x3F. The reply is formatted as bracketed
		// groups joined by ':' and appended to buffer. The 24-byte minimum is the size with no
		// sub-devices: 2+3+3+3+5+1+1+1+1+2+2.
		this.m_syncLock.lock();
		
		byte FLA[] = new byte[2];// 设备FLASH密码
	 	
        byte BASIC_PRODT[] = new byte[3];// 基本部分信息与版本信息，用于对模块软件版本及硬件版本的返回。
        byte BASIC_FIRMV[] = new byte[3];
        byte BASIC_HARDV[] = new byte[3];
        byte BASIC_SERN[] = new byte[5];
        
        UINT8 ANT = new UINT8((byte)0); //当前工作天线
        
        UINT8 IO_IP = new UINT8((byte)0); //输入端口状态  0-低电平  1-高电平
        UINT8 IO_OP = new UINT8((byte)0); //输出端口状态  0-低电平  1-高电平
        
        UINT8 MUX_CNT = new UINT8((byte)0); //子机个数
        
        byte COMM[] = new byte[2];
        
        byte AIP_INF[] = new byte[2];
        
        char INFO_S = (char)0x3F;

        int iret;
        
        this.pbSnd.flush();
        this.pbRecv.flush();
        
        this.pbSnd.WriteData('\u0aaa');
        this.pbSnd.WriteData(this.GetPID());
        this.pbSnd.WriteData(INFO_S);
        
        iret = transceive('\u0aaa',pbSnd,pbRecv,System.currentTimeMillis(),20000, false);
        if(iret!=0) {
        	this.m_syncLock.unlock();
        	return iret;
        }
        
        if(this.pbRecv.readable_length()<24) {
        	this.m_syncLock.unlock();
        	return -12;
        }

        this.pbRecv.ReadData(FLA, 2);
        this.pbRecv.ReadData(BASIC_PRODT, BASIC_PRODT.length);
        this.pbRecv.ReadData(BASIC_FIRMV, BASIC_FIRMV.length);
        this.pbRecv.ReadData(BASIC_HARDV, BASIC_HARDV.length);
        this.pbRecv.ReadData(BASIC_SERN, BASIC_SERN.length);
        this.pbRecv.ReadData(ANT);
        
        this.pbRecv.ReadData(IO_IP);
        this.pbRecv.ReadData(IO_OP);
        
        this.pbRecv.ReadData(MUX_CNT);
        
        //Mux information, 5 bytes each
        byte MUXN[] = new byte[MUX_CNT.getValue() * 5];
        for (int muxIdx = 0; muxIdx < MUX_CNT.getValue(); ++muxIdx)
        {
        	byte data[] = new byte[5];
        	this.pbRecv.ReadData(data, data.length);
        	System.arraycopy(data, 0, MUXN, muxIdx * 5, data.length);
        }

        this.pbRecv.ReadData(COMM, 2);
        this.pbRecv.ReadData(AIP_INF, 2);
        
        /***********Split the data**************/
        String strFla = String.format("[FLA=%02x%02x]", FLA[0], FLA[1]);
        // %02x and %02X on a negative byte print its unsigned value through Formatter, so -1
        // appears as ff.
        String strBasic = String.format("[PRODT=%02x%02x%02x;FIRMV=%02X.%02X.%02X;HARDV=%02X.%02X.%02X;BASIC_SERN=%02X%02X%02X%02X%02X]", 
        		BASIC_PRODT[0], BASIC_PRODT[1], BASIC_PRODT[2], 
        		BASIC_FIRMV[0], BASIC_FIRMV[1], BASIC_FIRMV[2], 
        		BASIC_HARDV[0], BASIC_HARDV[1], BASIC_HARDV[2], 
        		BASIC_SERN[0], BASIC_SERN[1], BASIC_SERN[2], BASIC_SERN[3], BASIC_SERN[4]);
        String strANT = String.format("[ANT=%02x]", ANT.getValue());
        String strIO = String.format("[IO_IP=%02x;IO_OP=%02x]", IO_IP.getValue(), IO_OP.getValue());
        
        StringBuffer sbMux = new StringBuffer();
        sbMux.append(String.format("[MUX_CNT=%02x;", MUX_CNT.getValue()));
        for (int muxIdx = 0; muxIdx < MUX_CNT.getValue(); ++muxIdx)
        {
            
            sbMux.append(String.format("MUX%02x_ADR=%02x;", muxIdx, MUXN[muxIdx * 5 + 0]));
            sbMux.append(String.format("MUX%02x_PORTS=%02x;", muxIdx, MUXN[muxIdx * 5 + 1]));
            sbMux.append(String.format("MUX%02x_FWVER=%02x.%02x;", muxIdx, MUXN[muxIdx * 5 + 2], MUXN[muxIdx * 5 + 3]));
            sbMux.append(String.format("MUX%02x_STATUS=%02x;", muxIdx, MUXN[muxIdx * 5 + 4]));
        }
        sbMux.append("]");
        
        String strComm = String.format("[Comm=%02x%02x]", COMM[0], COMM[1]);
        String strAIPINF = String.format("[AIP_INF=%02x%02x]", AIP_INF[0], AIP_INF[1]);
        
        String infor = String.format("%s:%s:%s:%s:%s:%s:%s", 
        		strFla, 
        		strBasic, 
        		strANT, 
        		strIO, 
        		sbMux.toString(), 
        		strComm,
        		strAIPINF
        		);
        
        buffer.append(infor);
        
        this.AddPID();
        
        this.m_syncLock.unlock();
        
        return iret;
        
	}

	@Override
    public int GetAntennaInterfaceCount()
    {
		// Uses the same info command as GetReaderInfor with selector 2. The reply's first 16-bit
		// field is skipped and the next byte is the count. The count is sign-extended from a byte,
		// and transceive errors come back through the same return value as negatives.
		this.m_syncLock.lock();
        UINT16 FLA=new UINT16((char)0);
        int iret;
        
        this.pbSnd.flush();
        this.pbRecv.flush();
        
        this.pbSnd.WriteData('\u0aaa');
        this.pbSnd.WriteData(this.GetPID());
        this.pbSnd.WriteData(2);
        
        iret=transceive('\u0aaa',this.pbSnd,pbRecv,System.currentTimeMillis(),20000, false);
        if(iret!=0) {
    		this.m_syncLock.unlock();
    		return iret;
    	}
        if(pbRecv.readable_length()<3) {
    		this.m_syncLock.unlock();
        	return -12;
        }
        pbRecv.ReadData(FLA);
        
        byte count = pbRecv.ReadData();
        
        this.AddPID();
        
        this.m_syncLock.unlock();
        
        return (int) count;
        
    }
	
	@Override
	int LowLevelInit(){
		
		// Default inventory parameters are one ISO15693 entry (type 1, antenna 0, AFI off, slot
		// type 0). PICC_Inventory uses them when its caller passes null.
		SpecAIPInvenParamISO15693 iso15693param = SpecAIPInvenParamISO15693.create();
		if(iso15693param!=null){
			iso15693param.m_aipType = 1;
			iso15693param.m_antID = 0;
			iso15693param.m_enableAFI = false;
			iso15693param.m_AFI = 0;
			iso15693param.m_slotType = 0;
			this.m_DefInvenParams.AddAirProtocol(iso15693param);
		}
		
		return 0;
	}

    @Override
    int AirProtocolLayerInit(){

			// Builds the ISO15693 layer bound to this reader and registers three tag handlers,
			// each linked back to the layer and reader. Any handler whose create returns null is
			// skipped. The layer goes into m_L0RFID, where PICC_Inventory and the tag-access
			// methods find it by air-protocol type.
			AN_RD5200_APL_ISO15693 aplIso15693 = AN_RD5200_APL_ISO15693.create_12();
			if (aplIso15693 != null) {
				
				aplIso15693.m_reader = this;
				
				AN_RD5200_PICC_ICODESLI icodesli = AN_RD5200_PICC_ICODESLI.create();
				if (icodesli != null) {
					icodesli.m_apl = aplIso15693;
					icodesli.m_reader = this;
					aplIso15693.RegisterPicc(icodesli);
				}
				
				AN_RD5200_PICC_ICODESLIX icodeslix = AN_RD5200_PICC_ICODESLIX.create();
				if (icodeslix != null) {
					icodeslix.m_apl = aplIso15693;
					icodeslix.m_reader = this;
					aplIso15693.RegisterPicc(icodeslix);
				}
				
				AN_RD5200_PICC_ICODESLIX2 icodeslix2 = AN_RD5200_PICC_ICODESLIX2.create();
				if (icodeslix2 != null) {
					icodeslix2.m_apl = aplIso15693;
					icodeslix2.m_reader = this;
					aplIso15693.RegisterPicc(icodeslix2);
				}
				
				m_L0RFID.RegisterAPL(aplIso15693);
			}

        return 0;
        
    }
	
	/**
	 * 参数AntennaIDs需要主动赋指为this.Ant
	 */
	@Override
	public int PICC_Inventory(byte AIType, byte[] AntennaIDs, int mTimeout, SpecInvenParamSet InvenParams) {

		// Runs each air-protocol entry of the chosen parameter set through its registered layer
		// and stops at the first non-zero result. Entries whose type has no registered layer are
		// skipped, so a set with none of them returns 0.
		int iret = 0;
		SpecInvenParamSet pInvenParams;
		if (InvenParams != null)
			pInvenParams = InvenParams;
		else
			pInvenParams = this.m_DefInvenParams;

		for (SpecAirProtocInvenParam p = pInvenParams.m_AirProtocolParams; p != null; p = (SpecAirProtocInvenParam) p.m_next) {
			L0_APL apl = this.m_L0RFID.GetAPL(p.m_aipType);
			if (apl != null) {
				Ant = AntennaIDs;
				iret = apl.Inventory(AIType, mTimeout, p, pInvenParams);
				if (iret != 0)
					return iret;
			}
		}

		return iret;
	}
	
	@Override
	public int WriteConfigBlock(int cfgno, byte[] cfgdata, int nSize, int mask) {
		// Copies at most 14 bytes into a zero-filled 14-byte block and writes it with option 0.
		// Example: nSize 6 leaves bytes 6..13 as zero.
		byte[] cfgblock = new byte[14];
		int nCopy = 14;
		if (nSize < nCopy)
			nCopy = nSize;
		System.arraycopy(cfgdata, 0, cfgblock, 0, nCopy);
		return this.WriteCfgBlock((byte) 0, cfgno, cfgblock, mask);
	}

	@Override
	public int ReadCfgBlock(int cfgNo, byte[] cfgdata) {
		// PID,CFG_OPT_READ,ADDR
		this.m_syncLock.lock();
		
		int iret;

		this.pbSnd.flush();
		this.pbRecv.flush();

		// The frame is the command, PID, block count 1, and the low byte of cfgNo.
		this.pbSnd.WriteData(CMD_CFG_READ);
		this.pbSnd.WriteData(this.GetPID());
		this.pbSnd.WriteData((byte) 1); // count=1
		this.pbSnd.WriteData((byte) (cfgNo & 0xff));

		iret = transceive(CMD_CFG_READ, pbSnd, pbRecv, System.currentTimeMillis(), 20000, false);
		if (iret != 0){
			this.m_syncLock.unlock();
			return iret;
		}

		if (this.pbRecv.readable_length() < 2) {
			this.m_syncLock.unlock();
			return -12;
		}

		// PID,COUNTER,BLOCK_LEN,ADDR,CFG_DATA...
		byte mReaded = this.pbRecv.ReadData();
		// Both bytes are read signed, and a zero count or zero size is rejected with -12.
		byte mSize = this.pbRecv.ReadData();
		if (mReaded == 0 || mSize == 0) {
			this.m_syncLock.unlock();
			return -12;
		}

		// PID,COUNTER,BLOCK_LEN,ADDR,CFG_DATA,ADDR,CFG_DATA...
		// 检测长度是否充足
		if (this.pbRecv.readable_length() < (mSize + 1) * ((int) mReaded)) {
			this.m_syncLock.unlock();
			return -12;
		}

		// 要超读一个数据出来 (block address, not checked)
		this.pbRecv.ReadData();

		int nCopy = ((int) (mReaded)) * (int) (mSize);
		byte[] data = new byte[nCopy];
		this.pbRecv.ReadData(data, nCopy);

		// Data beyond cfgdata's length is dropped. Example: an 8-byte array receives the first 8
		// of 14 bytes.
		if (nCopy > cfgdata.length)
			nCopy = cfgdata.length;
		System.arraycopy(data, 0, cfgdata, 0, nCopy);
		
		this.m_syncLock.unlock();
		return 0;
	}

	
	/**
	 * The flag holds the block count 1 in bits 0-5 and opt in bits 6-7; opt 0 gives 0x01 and opt 2
	 * gives 0x81. For any opt other than 2, a 16-bit mask and exactly 14 data bytes follow,
	 * zero-padded or truncated from cfgdata, which must then be non-null. Opt 2 sends only the
	 * address, which is what SaveConfigBlock relies on when it passes null data.
	 */
	public int WriteCfgBlock(byte opt, int cfgNo, byte[] cfgdata, long mask){
		
		this.m_syncLock.lock();
		
		int iret=0;

		this.pbSnd.flush();
		this.pbRecv.flush();

		// bit0~5 block count, bit6~7 option
		byte flag = 0;	       
		flag |= (1&0x3f);
		flag |= (opt<<6);
		this.pbSnd.WriteData(CMD_CFG_WRITE);
		this.pbSnd.WriteData(this.GetPID());
		this.pbSnd.WriteData(flag);	                
		this.pbSnd.WriteData((byte)(cfgNo&0xff));

		if (opt != 2) {
			byte[] datawrite = new byte[14];
			System.arraycopy(cfgdata, 0, datawrite, 0,cfgdata.length > datawrite.length ? datawrite.length : cfgdata.length);
			this.pbSnd.WriteData((char) mask);
			this.pbSnd.WriteData(datawrite, 0, 14);// cfg data
		}

		iret=transceive(CMD_CFG_WRITE,this.pbSnd,pbRecv,System.currentTimeMillis(),20000, false);
		if(iret!=0){
			this.m_syncLock.unlock();
    		return iret;
		}

		this.m_syncLock.unlock();

		return 0;
	}
	@Override
	public int SaveConfigBlock(int cfgno) {
		// Option 2 carries no mask or data, so null cfgdata is accepted on this path.
		return WriteCfgBlock((byte) 2, cfgno, null, 0);
	}
	@Override
	public int LoadFactoryDefault() {
		
		this.m_syncLock.lock();
		
		int iret=0;

		this.pbSnd.flush();
		this.pbRecv.flush();

		// The frame is the reset command, PID, and the address byte 0xC0. The PID advances only
		// after the reader accepts it.
		byte cfgAddr=(byte)0xC0;
		this.pbSnd.WriteData(CMD_CFG_RESET);
		this.pbSnd.WriteData(this.GetPID());
		this.pbSnd.WriteData(cfgAddr);	                
		
		long curMilliSecond=System.currentTimeMillis();
		iret=transceive(CMD_CFG_RESET,this.pbSnd,pbRecv,curMilliSecond,20000, false);
		if(iret!=0){
			this.m_syncLock.unlock();
    		return iret;
		}
		
		this.AddPID();
		
		this.m_syncLock.unlock();

		return 0;
	}
	@Override
	public int SetAcessAntenna(int AntennaID) {
		// If the count query fails, it returns a negative code. Every id then compares as out of
		// range and yields -3.
		if(AntennaID<1 || AntennaID>this.GetAntennaInterfaceCount())
			return -3;
		
		// Example: antenna 3 gives mask 0x04, which is written little-endian into bytes 0..3 of
		// configuration block 8. Bytes 4..7 keep the values just read.
		int AntennaSelected = 0x01<<(AntennaID-1);
		byte[] cfgblock = new byte[8];
		int iret = this.ReadCfgBlock(8, cfgblock);
		if(iret!=0) return iret;
			
		cfgblock[0] = (byte)(AntennaSelected&0xff);
		cfgblock[1] = (byte)((AntennaSelected>>8)&0xff);
		cfgblock[2] = (byte)((AntennaSelected>>16)&0xff);
		cfgblock[3] = (byte)((AntennaSelected>>24)&0xff);
		
		iret = this.WriteCfgBlock(8, cfgblock);
		if(iret!=0) return iret;
		
		// The cached mask changes only after both the read and the write succeed.
		this.m_AntennaSelected = AntennaSelected;
		
		return 0;
	}
	

    /**
     * Maps modes 0..3 to the hardware constants with the same numeric values. The long is cast to
     * byte first, so 257 maps like 1. Any other value falls back to address mode.
     */
    static byte ToHardAddrMode(long appAddrMode){
    	byte hardAddrMode = CONN_MODE_ADDRRESS;
    	//添加枚举为CMD_MULTIPLE_TAGACCESS的标签模式转换
        switch ((byte)appAddrMode)
        {
            case 0: hardAddrMode = CONN_MODE_NONEADDR; break;//仅对有限范围内的读写操作（区域范围内）
            case 1: hardAddrMode = CONN_MODE_ADDRRESS; break;
            case 2: hardAddrMode = CONN_MODE_SELECTED; break;
            case 3: hardAddrMode = CONN_MODE_TO_SELECT; break;
        }
        return hardAddrMode;
    }
    
    
	int CmdSingleTagAccess(SpecMultipleAccessTagSet pSet) {
		this.m_syncLock.lock();

		BufferPack pbSnd = this.pbSnd;
		BufferPack pbRecv = this.pbRecv;

		pbSnd.flush();
		pbRecv.flush();

		int mAntennaNum = 0;

		if (pSet == null) {
			this.m_syncLock.unlock();
			return -3;
		}

		SpecMultipleAccessTag pTag = pSet.GetAccessTag(0);
		if (pTag == null) {
			this.m_syncLock.unlock();
			return -3;
		}

		pbSnd.WriteData(CMD_SINGLE_TAGACCESS);
		int iret;

		pbSnd.WriteData(this.GetPID());

		// TAG_C
		byte FLAG = 0;
		int numofCmd = pTag.GetCommandCount();
		// Only command counts 0..7 fit in bits 0-2 of the flag.
		FLAG = (byte) (numofCmd & 0x07);// bit0~2 command count
		// bit3 reserved
		// b7 DLY ANT 0=disable;1=enable
		// b5 ANT 0=indicate Ant set;1=default
		// Ant
		// bit4 reserved
		if(pSet.bDefaultAnt){
			FLAG |= 0x20;
			mAntennaNum = 32;
		}
		if(pSet.bAllAnt)
			FLAG |= 0x40;
        // Without a positive delay the stored delay time is reset to 0, so later reads of the set
        // see no delay.
        if(pSet.bAntDelay && pSet.mAntDelayTime>0)
            FLAG|=0x80;
        else
            pSet.mAntDelayTime = 0;
        
		pbSnd.WriteData(FLAG);

		// delay time
		if((FLAG&0x80)!=0)
			pbSnd.WriteData((char)pSet.mAntDelayTime);            

		if((FLAG&0x20)==0){
			mAntennaNum = pTag.mAntennaCout;
	
			if (pTag.mAntennaCout == 1) 
				pbSnd.WriteData((byte)(0x40 | ((byte) pTag.mAntennas[0] | 0x80)));// 发送天线号(D7:D6=11,bit0~4:antenna)
			else if (pTag.mAntennaCout > 1) {
				// For several antennas, an unsorted list is sent as 0x80|count followed by the
				// ids. A sorted list becomes a bitmap when that is shorter. Example: {1,2,3,9} has
				// max 9, so the size is 2 < 4 and it sends 9, 0x07, 0x01. Example: {2,17} needs 3
				// bytes, which is not below 2, so it sends 0x82, 2, 17.
				boolean bSort = true;
				for (int i = 0; i < pTag.mAntennaCout - 1; i++) {
					if (pTag.mAntennas[i] > pTag.mAntennas[i + 1]) {
						bSort = false;
						break;
					}
				}
	
				if (!bSort) {
					pbSnd.WriteData((byte)(0x80 | pTag.mAntennaCout));
					pbSnd.WriteData(pTag.mAntennas, 0, pTag.mAntennaCout);
				} else {
					byte[] AntennaCfg = new byte[16];
					byte AntennaCfgSize = (byte) ((pTag.mAntennas[pTag.mAntennaCout - 1] + 7) / 8);
					if (AntennaCfgSize < pTag.mAntennaCout) {
						// sorted antennas sent as a bitmap
						for (int i = 0; i < pTag.mAntennaCout; i++) {
							int idx = (pTag.mAntennas[i] + 7) / 8 - 1;
							AntennaCfg[idx] |= (1 << ((pTag.mAntennas[i] - 1) % 8));
						}
						pbSnd.WriteData(pTag.mAntennas[pTag.mAntennaCout - 1]);
						pbSnd.WriteData(AntennaCfg, 0, AntennaCfgSize);
					}
					else{
						pbSnd.WriteData((byte)(0x80 | pTag.mAntennaCout));
						pbSnd.WriteData(pTag.mAntennas, 0, pTag.mAntennaCout);
					}
				}
			}
		}
		// Without a registered layer or handler for the tag type, the hard id is sent as 0 and no
		// command parameters are encoded.
		L0_PICC picc = null;
		L0_APL apl = m_L0RFID.GetAPL(pTag.aip_type);
		if (apl != null) {
			picc =apl.GetPiccByHardId(pTag.mTagType);
		}
		byte mHardId = 0;
		if (picc != null)
			mHardId = (byte) picc.GetHardId();
		
		pbSnd.WriteData(mHardId);
		
		// ADDR_MOD
		pbSnd.WriteData(ToHardAddrMode(pTag.connect_mode));
		
		if((pTag.connect_mode == 1) || (pTag.connect_mode == 3)){
			byte[] u = new byte[8];
			System.arraycopy(pTag.m_uid, 0, u, 0, 8);
			GFunction.BytesReverse(u, 8);
			pbSnd.WriteData(u, 0, 8);
		}
		
		// Command List
		pTag.MoveFirstCommand();
		SpecTagAccess pCommand = pTag.GetCurrentCommand();
		while (pCommand != null) {
			if (picc != null) {
				BufferPack commandParameters = new BufferPack();
				if (!picc.EncodeTagAccessSpec(pCommand, commandParameters)) {
					this.m_syncLock.unlock();
					return -3;
				}

				pbSnd.WriteData(commandParameters);
			}

			if (!pTag.MoveNextCommand())
				break;
			pCommand = pTag.GetCurrentCommand();
		}

		// The 250-byte limit is checked on the complete frame, after all encoding.
		if (pbSnd.readable_length() > 250) {
			this.m_syncLock.unlock();
			return -9;
		}

		long m_transcTimeout = 1000;
		// The timeout is 1000 ms, plus 100 per command, plus the antenna count when delay is on.
		// Example: 3 commands on default antennas (32) with delay gives 1000+300+32 = 1332 ms.
		m_transcTimeout += (pTag.GetCommandCount() * 100 + (pSet.bAntDelay ? 1 : 0) * mAntennaNum);
		
		long curMillSecond = System.currentTimeMillis();
		iret = this.transceive(CMD_SINGLE_TAGACCESS, pbSnd, pbRecv, curMillSecond, m_transcTimeout, false);
		if (iret != 0x00&&iret!=(-36)){
			this.m_syncLock.unlock();
			return iret;
		}

		if (pbRecv.readable_length() < 1) {
			this.m_syncLock.unlock();
			return -27;
		}

		byte OR_CNT = pbRecv.ReadData();

		int k;
		for (k = 0; k < OR_CNT; k++) {
			if (pbRecv.readable_length() < 2) {
				this.m_syncLock.unlock();
				return -27;
			}

			byte OP_IDX = pbRecv.ReadData();
			byte STA = pbRecv.ReadData();
			// STA bit 0 flags an error and bits 1-7 give the data length. Example: STA 0x09 means
			// error with 4 data bytes.
			byte dataLen = (byte) ((STA >> 1) & (0x7f));
			if (pbRecv.readable_length() < dataLen)
			{
				this.m_syncLock.unlock();
				return -27;
			}
			
			// OP_IDX selects the command the result belongs to. When no command matches, nothing
			// is recorded for that result.
			SpecTagAccess pCmd = (SpecTagAccess) pTag.FindCommandByIndex(OP_IDX);
			if (pCmd != null) {
				if ((STA & 0x01) == 0)
					pCmd.m_ErrorCode = 0;
				else
					pCmd.m_ErrorCode = -17;
				{
					BufferPack pda = new BufferPack(dataLen);
					if (dataLen > 0) {
						byte[] pdaBuffer = new byte[dataLen];
						pbRecv.ReadData(pdaBuffer, dataLen);
						pda.WriteData(pdaBuffer, 0, dataLen);
					}

					if((pCmd.m_ErrorCode == 0)||(pCmd.m_ErrorCode == -17)) {
						// A successful decode clears the error even when STA flagged one.
						// Otherwise, for a flagged result, up to 4 data bytes are assembled
						// little-endian into the last reader error. Example: 0x0F 0x00 gives 15.
						iret=picc.DecodeTagAccessSpec(pda, '\0', (((int)STA) & 0x01), pCmd);
						if (iret == 0)
						{ //decode ok
							pCmd.m_ErrorCode = 0;
						}
						else if (pCmd.m_ErrorCode == -17) {
							long lastError = 0;
							for (int i = 0; i < 4 && i < dataLen; ++i) {
								byte by = pda.ReadData();
								lastError |= (((long) by) << (i * 8));
							}
							this.m_LastReaderErrCode = (int)lastError;
						}
					}
				}
			}
		}
		int iresult = (iret == (-36)) ? (-36) : 0;

		this.AddPID();

		this.m_syncLock.unlock();

		return iresult;
	}

	
	int CmdMutipleTagAccess(SpecMultipleAccessTagSet pSet) {
		this.m_syncLock.lock();

		BufferPack pbSnd = this.pbSnd;
		BufferPack pbRecv = this.pbRecv;

		pbSnd.flush();
		pbRecv.flush();

		int mAntennaNum = 0;
		int mCommandNum = 0;

		if (pSet == null) {
			this.m_syncLock.unlock();
			return -3;
		}

		// The tag count shares TAG_C with the flags at 0x20-0x80, and more than 15 tags is
		// rejected.
		if (pSet.GetTagCount() > 15) {
			this.m_syncLock.unlock();
			return -3;
		}

		pbSnd.WriteData(CMD_MULTIPLE_TAGACCESS);
		int iret;

		pbSnd.WriteData(this.GetPID());

		byte TAG_C = (byte) pSet.GetTagCount();
		if(pSet.bDefaultAnt){
			mAntennaNum = 32;
			TAG_C |= 0x20;
		}
		if(pSet.bAllAnt)
			TAG_C |= 0x40;
        if(pSet.bAntDelay && pSet.mAntDelayTime>0)
            TAG_C|=0x80;
        else
            pSet.mAntDelayTime = 0;
        
		pbSnd.WriteData(TAG_C);
		
		// delay time
		if((TAG_C&0x80)!=0)
			pbSnd.WriteData((char)pSet.mAntDelayTime);            
		
		int k;
		for (k = 0; k < pSet.GetTagCount(); k++) 
		{
			SpecMultipleAccessTag pTag = pSet.GetAccessTag(k);

			// ADDR_MOD
			pbSnd.WriteData(ToHardAddrMode(pTag.connect_mode));

			L0_PICC picc = null;
			L0_APL apl = m_L0RFID.GetAPL(pTag.aip_type);
			if (apl != null) 
			{
				picc =apl.GetPiccByHardId(pTag.mTagType);
			}

			if ((pTag.connect_mode == 1)|| (pTag.connect_mode == 3)) {
				
				
				byte[] u = new byte[8];
				System.arraycopy(pTag.m_uid, 0, u, 0, 8);
				GFunction.BytesReverse(u, 8);
				pbSnd.WriteData(u, 0, 8);
			}
			byte FLAG_INH = 0;
			int numofCmd = pTag.GetCommandCount();

			FLAG_INH = (byte) (numofCmd & 0x07);// bit0~2 command count
			// bit3 reserved
			// b7 cmd_set inherit 0=follow
			// Flag; 1=inherit
			// b6 ANT inherit
			// b5 tag type inherit
			// bit4 reserved
			if(pTag.inheritTagType)
				FLAG_INH |= 0x20;
			if(pTag.inheritAnt)
				FLAG_INH |= 0x40;
			if(pTag.inhertCmdSet)
				FLAG_INH |= 0x80;
			
			pbSnd.WriteData(FLAG_INH);
			if((FLAG_INH&0x20)==0){
				byte mHardId = 0;
				if (picc != null)
					mHardId = (byte) picc.GetHardId();
				pbSnd.WriteData(mHardId);
			}
			// The antenna spec is also omitted when the set-wide default-antenna bit is set.
			// mAntennaNum tracks the largest antenna count sent, or 32 for the default.
			if((FLAG_INH&0x40)==0&&(TAG_C&0x20)==0){
				if (pTag.mAntennaCout > mAntennaNum)
					mAntennaNum = pTag.mAntennaCout;
	
				if (pTag.mAntennaCout == 1) 
					pbSnd.WriteData((byte)(0x40 | ((byte) pTag.mAntennas[0] | 0x80)));
				else if (pTag.mAntennaCout > 1) {
	
					boolean bSort = true;
					for (int i = 0; i < pTag.mAntennaCout - 1; i++) {
						if (pTag.mAntennas[i] > pTag.mAntennas[i + 1]) {
							bSort = false;
							break;
						}
					}
	
					if (!bSort) {
						pbSnd.WriteData((byte)(0x80 | pTag.mAntennaCout));
						pbSnd.WriteData(pTag.mAntennas, 0, pTag.mAntennaCout);
					} else {
						byte[] AntennaCfg = new byte[16];
						byte AntennaCfgSize = (byte) ((pTag.mAntennas[pTag.mAntennaCout - 1] + 7) / 8);
						if (AntennaCfgSize < pTag.mAntennaCout) {
							// sorted antennas sent as a bitmap
							for (int i = 0; i < pTag.mAntennaCout; i++) {
								int idx = (pTag.mAntennas[i] + 7) / 8 - 1;
								AntennaCfg[idx] |= (1 << ((pTag.mAntennas[i] - 1) % 8));
							}
							pbSnd.WriteData(pTag.mAntennas[pTag.mAntennaCout - 1]);
							pbSnd.WriteData(AntennaCfg, 0, AntennaCfgSize);
						}
						else{
							pbSnd.WriteData((byte)(0x80 | pTag.mAntennaCout));
							pbSnd.WriteData(pTag.mAntennas, 0, pTag.mAntennaCout);
						}
					}
				}
			}
			
			// Commands are counted for the timeout even when a tag inherits its command set and
			// none are encoded.
			mCommandNum += pTag.GetCommandCount();

			// Command List
			if((FLAG_INH&0x80)==0){
				pTag.MoveFirstCommand();
				SpecTagAccess pCommand = pTag.GetCurrentCommand();
				while (pCommand != null) {
					if (picc != null) {
						BufferPack commandParameters = new BufferPack();
						if (!picc.EncodeTagAccessSpec(pCommand, commandParameters)) {
							this.m_syncLock.unlock();
							return -3;
						}

						pbSnd.WriteData(commandParameters);
					}

					if (!pTag.MoveNextCommand())
						break;

					pCommand = pTag.GetCurrentCommand();
				}
			}
		}

		if (this.pbSnd.readable_length() > 250) {
			this.m_syncLock.unlock();
			return -9;
		}

		long m_transcTimeout = 1000;
		
        // Example: 2 tags, 3 commands in all, delay on and at most 4 antennas gives 1000+300+2*4 =
        // 1308 ms.
        m_transcTimeout+=(mCommandNum * 100 + pSet.GetTagCount()*(pSet.bAntDelay?1:0)*mAntennaNum);
		

		long curMillSecond = System.currentTimeMillis();

		iret = this.transceive(CMD_MULTIPLE_TAGACCESS, pbSnd, pbRecv, curMillSecond, m_transcTimeout, false);
		if (iret != 0x00&&iret!=(-36)){
			this.m_syncLock.unlock();
			return iret;
		}

		if (pbRecv.readable_length() < 1) {
			this.m_syncLock.unlock();
			return -27;
		}

		byte tag_cnt = pbRecv.ReadData();
		// A reply reporting a different tag count is rejected with -27 before any result is
		// applied.
		if (pSet.GetTagCount() != tag_cnt) {
			this.m_syncLock.unlock();
			return -27;
		}

		for (int j = 0; j < tag_cnt; j++) {
			SpecMultipleAccessTag pTag = pSet.GetAccessTag(j);
			L0_PICC picc= null;
			L0_APL apl = m_L0RFID.GetAPL(pTag.aip_type);
			if (apl != null) 
			{
				picc =apl.GetPiccByHardId(pTag.mTagType);
			}
			if(pTag==null)
			{
				this.m_syncLock.unlock();
				return -27;
			}
			
			if (pbRecv.readable_length() < 1) {
				this.m_syncLock.unlock();
				return -27;
			}

			byte OR_CNT = pbRecv.ReadData();

			for (k = 0; k < OR_CNT; k++) {
				if (pbRecv.readable_length() < 2) {
					this.m_syncLock.unlock();
					return -27;
				}

				byte OP_IDX = pbRecv.ReadData();
				byte STA = pbRecv.ReadData();
				byte dataLen = (byte) ((STA >> 1) & (0x7f));
				if (pbRecv.readable_length() < dataLen)
					{
					this.m_syncLock.unlock();
					return -27;
					}
				
				SpecTagAccess pCmd= (SpecTagAccess)pTag.FindCommandByIndex(OP_IDX);
				if(pCmd!=null)
				{
					if((STA&0x01)==0)
						pCmd.m_ErrorCode = 0;
					else
						pCmd.m_ErrorCode = -17;
					BufferPack pda = new BufferPack();
					if (dataLen > 0) {
						byte[] pdaBuffer = new byte[dataLen];
						pbRecv.ReadData(pdaBuffer,dataLen);
						pda.WriteData(pdaBuffer, 0, dataLen);
					}
					
					if((pCmd.m_ErrorCode == 0)||(pCmd.m_ErrorCode == -17)) {
						iret=picc.DecodeTagAccessSpec(pda, '\0', (((int)STA) & 0x01), (SpecTagAccess)pCmd);
						if (iret == 0)//decode ok
							pCmd.m_ErrorCode = 0;
						else if (pCmd.m_ErrorCode == -17) {
							long lastError = 0;
							for (int i = 0; i < 4 && i < dataLen; ++i) {
								byte by = pda.ReadData();
								lastError |= (((long) by) << (i * 8));
							}
							this.m_LastReaderErrCode = (int)lastError;
						}
					}
				}
			}
		}

		int iresult = (iret == (-36)) ? (-36) : 0;
		// Unlike the single-tag path, the PID stays unchanged when -36 is returned.
		if(iret != (-36))
			this.AddPID();

		this.m_syncLock.unlock();

		return iresult;
	}
	
	@Override
	public int PICC_MutipleTagAccess(SpecMultipleAccessTagSet pSet) {
        // pSet is dereferenced here, so it must be non-null. One tag goes to the single-tag frame,
        // which has no per-tag inherit flags; two or more use the multi-tag frame.
        int tag_cnt = pSet.GetTagCount();
        int iret;
        if(tag_cnt <= 0){
        	iret = -3;
        }
        else if(tag_cnt == 1)
        	iret = CmdSingleTagAccess(pSet);
        else
        	iret = CmdMutipleTagAccess(pSet);

        return iret;
    }
	
}
