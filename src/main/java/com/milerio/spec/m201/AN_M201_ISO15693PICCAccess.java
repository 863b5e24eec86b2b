/*
 * Carries out ISO 15693 tag operations on an M201 reader. TagAccess picks a handler from the
 * request's m_AccessCode, and each handler builds a request in the reader's shared pbSnd buffer
 * and reads the reply from pbRecv. There are two framings: reader commands sent through
 * pReader.transceive, and raw tag frames built with FormatProtocolFlag and passed through the
 * APL's TransparentWrite or TransparentRead. Reader commands carry a two-byte code, an address
 * mode byte and an optional 8-byte UID. Multi-block reads, writes and locks are split into chunks
 * by loops that advance the start block by what each chunk reports. The transceive and ICODESLI
 * handlers hold pReader.m_syncLock while they use the shared buffers and release it before
 * returning.
 */
package com.milerio.spec.m201;

import com.milerio.anapi.GFunction;
import com.milerio.basetype.UINT16;
import com.milerio.iso15693.tagaccess.SpecEASCheck;
import com.milerio.iso15693.tagaccess.SpecGetRandomAndSetPwd;
import com.milerio.iso15693.tagaccess.SpecGetSysInfor;
import com.milerio.iso15693.tagaccess.SpecLockMultipleBlocks;
import com.milerio.iso15693.tagaccess.SpecLockPassword;
import com.milerio.iso15693.tagaccess.SpecPasswordProtect;
import com.milerio.iso15693.tagaccess.SpecReadMultipleBlocks;
import com.milerio.iso15693.tagaccess.SpecWriteAFI;
import com.milerio.iso15693.tagaccess.SpecWriteDSFID;
import com.milerio.iso15693.tagaccess.SpecWriteMultipleBlocks;
import com.milerio.iso15693.tagaccess.SpecWritePassword;
import com.milerio.l0.L0_ISO15693_PICC;
import com.milerio.l0.L0_ISO15693_PICC_HANDLE;
import com.milerio.l0.L0_PICC;
import com.milerio.l0.L0_PICC_HANDLE;
import com.milerio.reader.DriverM201;
import com.milerio.spec.SpecManageGPO;
import com.milerio.spec.SpecPresentPassword;
import com.milerio.spec.SpecReadConfiguration;
import com.milerio.spec.SpecReadDynamicConfiguration;
import com.milerio.spec.SpecReadSingleBlock;
import com.milerio.spec.SpecTagAccess;
import com.milerio.spec.SpecWriteConfiguration;
import com.milerio.spec.SpecWriteDynamicConfiguration;
import com.milerio.spec.SpecWriteSingleBlock;
import com.milerio.transport.BufferPack;
import com.milerio.transport.NdkSupport;

/**
 * Holds no state of its own; all state lives in the handle, its reader's buffers and lock, and the
 * request object, which also carries results back to the caller.
 */
public class AN_M201_ISO15693PICCAccess {

	/**
	 * Dispatches on m_AccessCode with an if-else chain. A code that matches no branch leaves iret
	 * at -3, which is returned unchanged. Each handler casts tagAccess to its own request
	 * subclass, so the object must match the code, for example a SpecGetSysInfor for code 7 and a
	 * SpecReadMultipleBlocks for code 1; otherwise the cast throws ClassCastException. Code 0
	 * calls the APL's CmdReset directly, without taking the reader lock. The public ST25DV methods
	 * further down are not reached from here.
	 */
	public static int TagAccess(L0_PICC_HANDLE h,SpecTagAccess tagAccess)
	{
		int iret = -3;
		if(tagAccess.m_AccessCode == 0L)
		{
			L0_PICC picc = (L0_PICC)h.m_picc;
			AN_M201_APL_ISO15693 apl = (AN_M201_APL_ISO15693)picc.m_apl;
			iret = apl.CmdReset();
		}
		else if(tagAccess.m_AccessCode == 7L)
		{
			iret = CmdGetSysinfo(h,tagAccess);
		}
		else if(tagAccess.m_AccessCode == 1L)
		{
			iret = ReadMultipleBlocksUnlimited(h,tagAccess);
		}
		else if(tagAccess.m_AccessCode == 2L)
		{
			iret = CmdWriteMultipleBlksUnlimited(h,tagAccess);
		}
		else if(tagAccess.m_AccessCode == 9L)
		{
			iret = CmdLockMultipleBlocksUnlimited(h,tagAccess);
		}
		else if(tagAccess.m_AccessCode == 5L)
		{
			iret = CmdWriteDSFID(h,tagAccess);
		}
		else if(tagAccess.m_AccessCode == 6L)
		{
			iret = CmdLockDSFID(h,tagAccess);
		}
		else if(tagAccess.m_AccessCode == 3L)
		{
			iret = CmdWriteAFI(h,tagAccess);
		}
		else if(tagAccess.m_AccessCode == 4L)
		{
			iret = CmdLockAFI(h,tagAccess);
		}
		else if(tagAccess.m_AccessCode == 160L)
		{
			iret = CmdEnableEAS(h,tagAccess);
		}
		else if(tagAccess.m_AccessCode == 161L)
		{
			iret = CmdDisableEAS(h,tagAccess);
		}
		else if(tagAccess.m_AccessCode == 162L)
		{
			iret = CmdLockEAS(h,tagAccess);
		}
		
		else if(tagAccess.m_AccessCode == 166L)
		{
			iret = CmdEASCheck(h,tagAccess);
		}
		else if(tagAccess.m_AccessCode == 172L)
		{
			iret = ICODESLI_RandomSetPassword(h,tagAccess);
		}
		else if(tagAccess.m_AccessCode == 169L)
		{
			iret = ICODESLI_WritePassword(h,tagAccess);
		}
		else if(tagAccess.m_AccessCode == 171L)
		{
			iret = ICODESLI_PasswordProtect(h,tagAccess);
		}
		else if(tagAccess.m_AccessCode == 170L)
		{
			iret = ICODESLI_LockPassword(h,tagAccess);
		}
		return iret;
	}
	/**
	 * Sends a raw frame made of the flag byte, command 0xB5, the byte 4, the UID when addressed,
	 * and the password number. It goes through TransparentWrite with the value 30L, and no reply
	 * bytes are read. The lock is taken before the shared send buffer is touched and is released
	 * on both return paths.
	 */
	private static int ICODESLI_LockPassword(L0_PICC_HANDLE h, SpecTagAccess tagAccess) {
		int iret = 0;
		SpecLockPassword pAccess = (SpecLockPassword)tagAccess;
		DriverM201 pReader = (DriverM201) h.m_reader;
		pReader.m_syncLock.lock();
		BufferPack snd_packet = pReader.pbSnd;
		BufferPack pbRecv = pReader.pbRecv;
		
		L0_ISO15693_PICC_HANDLE hpicc = (L0_ISO15693_PICC_HANDLE)h;
		AN_M201_APL_ISO15693 apl = (AN_M201_APL_ISO15693)((L0_PICC)hpicc.m_picc).m_apl;
		// Only the address mode comes from the handle, so the UID is added below exactly when
		// m_AddressMode is 1; every other FormatProtocolFlag argument is fixed.
		byte flag = (byte) apl.FormatProtocolFlag(true, true, hpicc.m_AddressMode, false,false) ;
		snd_packet.flush();
		snd_packet.WriteData(flag);
		snd_packet.WriteData((byte) (0xB5));
		snd_packet.WriteData((byte) 4);
		
		if(hpicc.m_AddressMode == 1)
		{
			// The UID is always sent as 8 bytes from offset 0 of m_uid, so m_uid must hold at
			// least 8 bytes in addressed mode.
			snd_packet.WriteData(hpicc.m_uid, 0, 8);
		}
		snd_packet.WriteData(pAccess.m_reqPwdNo);
		iret = apl.TransparentWrite((byte) 0, snd_packet, 30L);
		if(iret != 0)
		{
			pReader.m_syncLock.unlock();
			return iret;
		}
		iret = 0;
		pReader.m_syncLock.unlock();
		return iret;
	}
	/**
	 * Builds the same frame shape as the other ICODESLI requests, with command 0xA6, but sends no
	 * field of pAccess. m_reqBandType only decides whether the option flag is set in the first
	 * byte, which happens when it is greater than 0.
	 */
	private static int ICODESLI_PasswordProtect(L0_PICC_HANDLE h, SpecTagAccess tagAccess) {
		int iret = 0;
		SpecPasswordProtect pAccess = (SpecPasswordProtect)tagAccess;
		DriverM201 pReader = (DriverM201) h.m_reader;
		pReader.m_syncLock.lock();
		BufferPack snd_packet = pReader.pbSnd;
		BufferPack pbRecv = pReader.pbRecv;
		L0_ISO15693_PICC_HANDLE hpicc = (L0_ISO15693_PICC_HANDLE)h;
		AN_M201_APL_ISO15693 apl = (AN_M201_APL_ISO15693)((L0_PICC)hpicc.m_picc).m_apl;
		boolean optionFlag = false;
		if(pAccess.m_reqBandType>0)
			optionFlag = true;
		byte flag = (byte) apl.FormatProtocolFlag(true, true, hpicc.m_AddressMode, false,optionFlag) ;
		snd_packet.flush();
		snd_packet.WriteData(flag);
		snd_packet.WriteData((byte) (0xA6));
		snd_packet.WriteData((byte) 4);
		if(hpicc.m_AddressMode == 1)
		{
			snd_packet.WriteData(hpicc.m_uid, 0, 8);
		}
		iret = apl.TransparentWrite((byte) 0, snd_packet, 30L);
		if(iret != 0)
		{
			pReader.m_syncLock.unlock();
			return iret;
		}
		
		iret = 0;
		pReader.m_syncLock.unlock();
		return iret;
	}
	/**
	 * Appends the password number and then m_reqPwd narrowed to int. Only the low 32 bits of the
	 * long reach the frame, in the byte order used by BufferPack's int overload. The frame goes
	 * through TransparentWrite with 30L, and the reply is not read.
	 */
	private static int ICODESLI_WritePassword(L0_PICC_HANDLE h, SpecTagAccess tagAccess) {
		int iret = 0;
		SpecWritePassword pAccess = (SpecWritePassword)tagAccess;
		DriverM201 pReader = (DriverM201) h.m_reader;
		pReader.m_syncLock.lock();
		BufferPack snd_packet = pReader.pbSnd;
		BufferPack pbRecv = pReader.pbRecv;
		L0_ISO15693_PICC_HANDLE hpicc = (L0_ISO15693_PICC_HANDLE)h;
		AN_M201_APL_ISO15693 apl = (AN_M201_APL_ISO15693)((L0_PICC)hpicc.m_picc).m_apl;
		byte flag = (byte) apl.FormatProtocolFlag(true, true, hpicc.m_AddressMode, false,false) ;
		snd_packet.flush();
		snd_packet.WriteData(flag);
		snd_packet.WriteData((byte) (0xB4));
		snd_packet.WriteData((byte) 4);
		
		if(hpicc.m_AddressMode == 1)
		{
			snd_packet.WriteData(hpicc.m_uid, 0, 8);
		}
		snd_packet.WriteData(pAccess.m_reqPwdNo);
		snd_packet.WriteData((int)pAccess.m_reqPwd);
		iret = apl.TransparentWrite((byte) 0, snd_packet, 30L);
		if(iret != 0)
		{
			pReader.m_syncLock.unlock();
			return iret;
		}
		iret = 0;
		pReader.m_syncLock.unlock();
		return iret;
	}
	/**
	 * Makes two exchanges under one lock. ICODESLI_GetRandom first fetches a 16-bit random value
	 * from the tag, then a 0xB3 frame carries the password masked with it. Holding the lock across
	 * both exchanges keeps other lock-holding handlers from reusing pbSnd or pbRecv between them.
	 */
	private static int ICODESLI_RandomSetPassword(L0_PICC_HANDLE h, SpecTagAccess tagAccess) {
		int iret = 0;
		SpecGetRandomAndSetPwd pAccess = (SpecGetRandomAndSetPwd)tagAccess;
		DriverM201 pReader = (DriverM201) h.m_reader;
		pReader.m_syncLock.lock();
		BufferPack snd_packet = pReader.pbSnd;
		BufferPack recv_packet = pReader.pbRecv;
		long pwd;
		// ICODESLI_GetRandom appends to pbSnd without flushing, so these flushes must come before
		// that call.
		snd_packet.flush();
		recv_packet.flush();
		
		L0_ISO15693_PICC_HANDLE hpicc = (L0_ISO15693_PICC_HANDLE)h;
		AN_M201_APL_ISO15693 apl = (AN_M201_APL_ISO15693)((L0_PICC)hpicc.m_picc).m_apl;
		byte flag = (byte) apl.FormatProtocolFlag(true, true, hpicc.m_AddressMode, false,false) ;
		UINT16 Random = new UINT16('\0');
		// On failure the lock is released here, because GetRandom never touches it.
		iret = ICODESLI_GetRandom(h,Random);
		if(iret != 0)
		{
			pReader.m_syncLock.unlock();
			return iret;
		}
		
		// the 16-bit random is repeated in both halves and XORed with the password
		pwd = (Random.getValue()&0xFFFF )| (( Random.getValue()<<16) & 0xFFFF0000);
		pwd = pAccess.m_reqPwd ^ pwd;
		
		// Flushed again because the random exchange left its request in pbSnd and its reply in
		// pbRecv.
		snd_packet.flush();
		recv_packet.flush();
		snd_packet.WriteData(flag);
		snd_packet.WriteData((byte) (0xB3));
		snd_packet.WriteData((byte) 4);
		if(hpicc.m_AddressMode == 1)
		{
			snd_packet.WriteData(hpicc.m_uid, 0, 8);
		}
		
		snd_packet.WriteData(pAccess.m_reqPwdNo);
		// Only the low 32 bits of the masked value are sent.
		snd_packet.WriteData((int) pwd);
		
		iret = apl.TransparentWrite((byte) 0, snd_packet, 30L);
		// The lock is released before the result is tested, so both return paths leave it
		// unlocked.
		pReader.m_syncLock.unlock();
		if(iret != 0)
		{
			return iret;
		}
		
		iret = 0;
		
		return iret;
	}

	/**
	 * Must run with pReader.m_syncLock already held and both buffers already flushed, as
	 * ICODESLI_RandomSetPassword arranges; it takes no lock and appends to whatever pbSnd already
	 * holds. It sends the flag, 0xB2, the byte 4 and the optional UID through TransparentRead,
	 * then checks the reply with CheckTransparentReadResult. random is filled from pbRecv only
	 * when both succeed, and on failure it keeps its prior value.
	 */
	private static int ICODESLI_GetRandom(L0_PICC_HANDLE h,UINT16 random)
	{
		DriverM201 pReader = (DriverM201) h.m_reader;
		BufferPack snd_packet = pReader.pbSnd;
		BufferPack recv_packet = pReader.pbRecv;
		int iret = 0;
		
		L0_ISO15693_PICC_HANDLE hpicc = (L0_ISO15693_PICC_HANDLE)h;
		AN_M201_APL_ISO15693 apl = (AN_M201_APL_ISO15693)((L0_PICC)hpicc.m_picc).m_apl;
		byte flag = (byte) apl.FormatProtocolFlag(true, true, hpicc.m_AddressMode, false, false);
		
		snd_packet.WriteData(flag);
		snd_packet.WriteData((byte) (0xB2));
		snd_packet.WriteData((byte) 4);
		if(hpicc.m_AddressMode == 1)
		{
			snd_packet.WriteData(hpicc.m_uid, 0, 8);
		}
		iret = apl.TransparentRead((byte) 0, snd_packet, recv_packet,(char)20);
		if(iret != 0)
		{
			return iret;
		}
		iret = apl.CheckTransparentReadResult(recv_packet,2L);
		if(iret != 0){
			return iret;
		}
		recv_packet.ReadData(random);
		
		return 0;
	}
	/**
	 * Sends reader command 0x2BF0 with the address mode and optional UID, waiting with the value
	 * 500L. The reply must start with the byte 15 and then hold at least 13 bytes: 8 for the UID
	 * plus one each for DSFID, AFI, block count, block size and IC reference. Any shortfall gives
	 * -12 and leaves pAccess partly or wholly unchanged.
	 */
	private static int CmdGetSysinfo(L0_PICC_HANDLE h,SpecTagAccess tagAccess)
	{
		int iret = 0;
		L0_ISO15693_PICC_HANDLE handle = (L0_ISO15693_PICC_HANDLE)h;
		DriverM201 pReader = (DriverM201) h.m_reader;
		SpecGetSysInfor pAccess = (SpecGetSysInfor)tagAccess;
		
		if(h == null || tagAccess == null) return -3;
		
		pReader.m_syncLock.lock();
		pReader.pbSnd.flush();
		pReader.pbRecv.flush();
		pReader.pbSnd.WriteData((char)0x2BF0);
		pReader.pbSnd.WriteData(handle.m_AddressMode);
		if(handle.m_AddressMode == 1)
		{
			pReader.pbSnd.WriteData(handle.m_uid, 0, 8);
		}
		iret = pReader.transceive((char)0x2BF0,pReader.pbSnd, pReader.pbRecv, 500L, false);
		if(iret!=0) 
		{
			pReader.m_syncLock.unlock();
			return iret;
		}
		
		if(pReader.pbRecv.readable_length()<1) {iret=-12; pReader.m_syncLock.unlock();return iret;}
		if(pReader.pbRecv.ReadData()!=15) {iret=-12; pReader.m_syncLock.unlock();return iret;}
		if(pReader.pbRecv.readable_length()<13) {iret=-12; pReader.m_syncLock.unlock();return iret;}
		
		pReader.pbRecv.ReadData(pAccess.m_respUID, 8);
		// Reverses the UID bytes in place over the array's full length, so m_respUID is expected
		// to be exactly 8 bytes long.
		GFunction.BytesReverse(pAccess.m_respUID, pAccess.m_respUID.length);
		pAccess.m_respDSFID = pReader.pbRecv.ReadData();
		pAccess.m_respAFI = pReader.pbRecv.ReadData();
		// The block count arrives as one less than the real value and is masked to 0..255 before
		// the increment, so a raw 0x3F gives 64 blocks.
		pAccess.m_respTotalBlockNum = pReader.pbRecv.ReadData() & 0xFF;
		pAccess.m_respTotalBlockNum ++;
		// The block size is likewise stored plus one, as a byte, so a raw 3 gives 4-byte blocks.
		pAccess.m_respSizeOfBlock = (byte)(pReader.pbRecv.ReadData()+1);
		pAccess.m_respICRef = pReader.pbRecv.ReadData();
		
		iret = 0;
		pReader.m_syncLock.unlock();
		return iret;
	}
	
	/**
	 * Reads blocks in chunks of at most 32 through CmdReadMultiBlks2 and collects the data in a
	 * local BufferPack(1024). The data is copied to m_respBlocksData only after every chunk
	 * succeeds; on an error the request gets neither data nor a count. For 70 blocks from block 0,
	 * the chunks ask for 32, 32 and 6 blocks at 0, 32 and 64. Each chunk takes and releases the
	 * lock on its own, so the lock is not held between chunks.
	 */
	private static int ReadMultipleBlocksUnlimited32B(L0_PICC_HANDLE h,SpecTagAccess tagAccess)
	{
		int iret = 0;
		Byte numRead= 0;
		byte[] respuid = new byte[8];
		BufferPack datablocks = new BufferPack(1024);
		SpecReadMultipleBlocks pAccess = (SpecReadMultipleBlocks)tagAccess;
		byte blkno;
		int num_of_blks;
		int totalNumRead = 0;
		boolean read_sec = false;
		
		if(h == null || tagAccess == null) return -3;
		
		// Start and count are cut to one byte, so a count of 300 becomes 44. A count of 0 reads
		// nothing and leaves m_respNumRead at 0.
		blkno = (byte) (pAccess.m_reqStartAddr & 0xFF);
		num_of_blks = pAccess.m_reqNumBlkToRead & 0xFF;
		read_sec = pAccess.m_reqReadSecSta;
		
		while(num_of_blks>0)
		{
			byte numToRead = (byte) Math.min(num_of_blks, 32);
			numRead=new Byte((byte)0); // own box: CmdReadMultiBlks2 writes into it
			iret = CmdReadMultiBlks2(h, read_sec, blkno, numToRead, numRead, datablocks, respuid);
			if(iret!=0) return iret;
			
			// blkno is a byte and wraps after 255; each request still carries the low 8 bits of
			// the running block number.
			blkno += numRead;
			num_of_blks -= numRead;
			totalNumRead += numRead;
			
			// A short chunk means the tag returned fewer blocks than were asked for, so reading
			// stops and the total counts only what arrived.
			if(numRead < numToRead)
				break;
		}
		
		pAccess.m_respNumRead = totalNumRead;
		pAccess.m_respBlocksData.WriteData(datablocks);
		return 0;
	}
	
	/**
	 * Sends reader command 0x20F0 with the address mode, optional UID, start block and the count
	 * minus one, so 32 is sent as 31, waiting with 2000L. The reply has no UID. It is one size
	 * byte followed by fixed-size records, and the number of records comes from the bytes left,
	 * not from a count in the reply.
	 */
	private static int CmdReadMultiBlks2(L0_PICC_HANDLE h,boolean read_sec,byte blkno, byte num_of_blks,Byte numBlksRead,BufferPack dataBlock,byte[] respUID)
	{
		if(blkno < 0) blkno += (byte)256;
		if(num_of_blks <0 ) num_of_blks += (byte)256;
		int iret = 0;
		L0_ISO15693_PICC_HANDLE handle = (L0_ISO15693_PICC_HANDLE)h;
		DriverM201 pReader = (DriverM201) h.m_reader;
		pReader.m_syncLock.lock();
		pReader.pbSnd.flush();
		pReader.pbRecv.flush();
		pReader.pbSnd.WriteData((char)0x20F0);
		pReader.pbSnd.WriteData(handle.m_AddressMode);
		if(handle.m_AddressMode == 1)
		{
			pReader.pbSnd.WriteData(handle.m_uid, 0, 8);
		}
		
		pReader.pbSnd.WriteData(blkno);
		pReader.pbSnd.WriteData((byte)(num_of_blks-1));		
		iret = pReader.transceive((char)0x20F0,pReader.pbSnd, pReader.pbRecv, 2000L, false);
		if(iret!=0){pReader.m_syncLock.unlock();return iret;};
		if(pReader.pbRecv.readable_length()<1) {iret=-12; pReader.m_syncLock.unlock();return iret;}
		byte DB_SIZE=pReader.pbRecv.ReadData();
		// The record size is the raw byte plus 2. The non-security path below keeps all but the
		// first byte of each record, so a raw 3 gives 5-byte records with 4 data bytes kept.
		DB_SIZE+=(byte)((byte)1+(byte)1);
		// Raw values from 126 to 254 make the byte sum wrap to zero or below. This is rejected
		// before the size is used as a divisor.
		if(DB_SIZE <= 0) {iret=-12; pReader.m_syncLock.unlock();return iret;}
		// Integer division drops a trailing partial record: 163 bytes left with 5-byte records
		// give 32 records and 3 ignored bytes.
		byte DB_N = (byte) (pReader.pbRecv.readable_length()/DB_SIZE);
		int blocksSize= DB_SIZE*(int)DB_N;
		if(!read_sec)
		{
			// Sized to hold one full record; the floor of 16 only matters for records smaller than
			// that.
			byte[] block = new byte[Math.max(16, (int)DB_SIZE)];
			for(int i=0;i<DB_N;i++){
				pReader.pbRecv.ReadData(block, DB_SIZE);
				dataBlock.WriteData(block,1,DB_SIZE-1);
			}	
		}
		else {
			// With security status requested, the records are copied whole, status bytes included,
			// as DB_N times DB_SIZE bytes from the buffer GetReadtableBuffer returns.
			dataBlock.WriteData(pReader.pbRecv.GetReadtableBuffer(),0, (blocksSize));
		}
		// The count is written into the caller's Byte through NdkSupport, which is how the chunk
		// loop learns how far to advance.
		NdkSupport.SetByteValue(numBlksRead,DB_N);
		iret=0;
		pReader.m_syncLock.unlock();
		return iret;
		
	}
	
	/**
	 * Uses the same chunk loop as the 32-block variant, but with at most 8 blocks per
	 * CmdReadMultiBlks call. A one-element array, reset to 0 before each call, serves as the out
	 * parameter. For 20 blocks the chunks ask for 8, 8 and 4.
	 */
	private static int ReadMultipleBlocksUnlimited8B(L0_PICC_HANDLE h,SpecTagAccess tagAccess)
	{
		int iret = 0;
		byte[] numRead= new byte[1];
		byte blkno;
		int num_of_blks;
		boolean read_sec = false;
		byte[] respuid = new byte[8];
		BufferPack datablocks = new BufferPack(1024);
		SpecReadMultipleBlocks pAccess = (SpecReadMultipleBlocks)tagAccess;
		int totalNumRead = 0;
		
		if(h == null || tagAccess == null) return -3;
		
		blkno = (byte) (pAccess.m_reqStartAddr & 0xFF);
		num_of_blks = pAccess.m_reqNumBlkToRead & 0xFF;
		read_sec = pAccess.m_reqReadSecSta;
		
		while(num_of_blks>0)
		{
			byte numToRead = (byte) Math.min(num_of_blks, 8);
			
			numRead[0] = 0;
			iret = CmdReadMultiBlks(h, read_sec, blkno, numToRead, numRead, datablocks, respuid);
			if(iret!=0) return iret;
			blkno += numRead[0];
			num_of_blks -= numRead[0];
			totalNumRead += numRead[0];
			if(numRead[0] < numToRead)
				break;
		}
		
		pAccess.m_respNumRead = totalNumRead;
		pAccess.m_respBlocksData.WriteData(datablocks);
		return 0;
	}
	// these product types from firmware 0x1104 on read up to 32 blocks per command
	private static int ReadMultipleBlocksUnlimited(L0_PICC_HANDLE h,SpecTagAccess tagAccess)
	{
		int iret = 0;
		DriverM201 pR = (DriverM201)h.m_reader;
		// Both paths fill m_respNumRead and append to m_respBlocksData. The 32-block path sizes
		// records from the reply's size byte, while the 8-block path uses the handle's block size.
		if((pR.m_productType == 6881793L || pR.m_productType == 6816257L) && pR.m_firmVer >= 0x1104) {
			iret = ReadMultipleBlocksUnlimited32B(h, tagAccess);
		} else {
			iret = ReadMultipleBlocksUnlimited8B(h, tagAccess);
		}
		return iret;
	}
	
	/**
	 * Sends reader command 0x23f0 with the final transceive argument true, unlike the other
	 * commands here, and waits with 1000L. The reply must hold at least 10 bytes, an 8-byte UID, a
	 * size byte and a count byte, before the records; the UID goes into respUID.
	 */
	private static int CmdReadMultiBlks(L0_PICC_HANDLE h,boolean read_sec,byte blkno, byte num_of_blks,byte[] numBlksRead,BufferPack dataBlock,byte[] respUID)
	{
		int iret = 0;
		
		L0_ISO15693_PICC_HANDLE handle = (L0_ISO15693_PICC_HANDLE)h;
		DriverM201 pReader = (DriverM201) h.m_reader;
		pReader.m_syncLock.lock();
		BufferPack snd_packet = pReader.pbSnd;
		BufferPack recv_packet = pReader.pbRecv;
		
		snd_packet.flush();
		recv_packet.flush();
		if(blkno < 0) blkno += 256;
		long tagBlkSize;
		// The record layout is taken from the handle's block size, not from the size byte in the
		// reply. A negative value is moved into 0..255.
		tagBlkSize = ((L0_ISO15693_PICC)h.m_picc).GetBlockSize();
		if(tagBlkSize < 0) tagBlkSize += 256;
		
		snd_packet.WriteData((char)0x23f0);
		snd_packet.WriteData(handle.m_AddressMode);
		if(handle.m_AddressMode == 1)
		{
			snd_packet.WriteData(handle.m_uid, 0, 8);
		}
		
		snd_packet.WriteData(blkno);
		snd_packet.WriteData((byte)(num_of_blks-1));
		
		iret = pReader.transceive((char)0x23f0,snd_packet, recv_packet, 1000L, true);
		if(iret!=0) {
			pReader.m_syncLock.unlock();
			return iret;
		}
		if(recv_packet.readable_length()<10){
			iret=-12;
			pReader.m_syncLock.unlock();
			return iret;
		}
		
		//UID
		recv_packet.ReadData(respUID,8);
		//block_size
		byte DB_SIZE;
		DB_SIZE = recv_packet.ReadData();
		DB_SIZE+=(byte)1;
		//block_no
		byte DB_N;
		DB_N = recv_packet.ReadData();
		// The count byte is one less than the number of records, so a raw 7 means 8 records.
		DB_N += (byte)1;
		// Each record is the block size plus one status byte. With 4-byte blocks and 8 records, at
		// least 40 bytes must remain, or -12 is returned.
		int blocksSize = (int) ((tagBlkSize+(byte)1)*DB_N);
		if(recv_packet.readable_length()<blocksSize)
		{
			iret = -12;
			pReader.m_syncLock.unlock();
			return iret;
		}
		
		//datablock
		if(!read_sec)
		{
			// Each record is one status byte followed by the tag's block size in data bytes, and
			// only the data bytes are kept.
			byte[] block=new byte[(int)tagBlkSize+1];
				for(int i=0;i<DB_N;i++)
			{
				recv_packet.ReadData(block,(int)tagBlkSize+1);
				dataBlock.WriteData(block,1,(int)tagBlkSize);
			}
		}
		else
		{
			// Here the status byte stays with each block, so the caller receives blocksSize bytes
			// for DB_N blocks.
			dataBlock.WriteData(recv_packet.GetReadtableBuffer(), 0, blocksSize);
		}
		
		// Reports DB_N from the reply. A value below the number requested ends the caller's loop.
		numBlksRead[0] = DB_N;
		iret=0;
		pReader.m_syncLock.unlock();
		return iret;
	}
	
	/**
	 * Writes blocks in chunks of up to 8 through CmdWriteMultipleBlks, moving the data offset
	 * forward by the bytes each chunk copied. The data comes from the backing array of
	 * m_reqBlocksData, sized by getBufferLen. The loop ends when either the block count or the
	 * data runs out, and a short chunk still writes all its blocks, padded with zeros. With 20
	 * blocks of 4 bytes and 40 bytes of data, blocks 0 to 7 get 32 bytes, blocks 8 to 15 get 8
	 * bytes then zeros, and blocks 16 to 19 are not written.
	 */
	private static int CmdWriteMultipleBlksUnlimited(L0_PICC_HANDLE h,SpecTagAccess tagAccess)
	{
		int iret = 0;
		int idx;
		int dataSize;
		byte[] blocksWritten;
		byte blksToWrite;
		byte[] bytesWritten;
		byte blkno;
		int blkNum;
		byte[] pdata;
		SpecWriteMultipleBlocks pAccess = (SpecWriteMultipleBlocks)tagAccess;
		if(h == null || tagAccess == null) return -3;
		
		blkno = (byte) (pAccess.m_reqStartBlock & 0xFF);
		blkNum = pAccess.m_reqNumOfBlockToWrite & 0xFF;
		pdata = pAccess.m_reqBlocksData.GetBuffer();
		dataSize = pAccess.m_reqBlocksData.getBufferLen();
		idx = 0;
		blocksWritten = new byte[1];
		bytesWritten = new byte[1];
		
		while(blkNum>0 && dataSize > 0)
		{
			blksToWrite = (byte) Math.min(blkNum, 8);
			
			bytesWritten[0] = 0;
			blocksWritten[0] = 0;
			iret = CmdWriteMultipleBlks(h,blkno, blksToWrite, pdata,idx, dataSize,blocksWritten,bytesWritten);
			if(iret!=0) return iret;
			
			if(blocksWritten[0] < blksToWrite) break;
			
			blkno += blksToWrite;
			blkNum -= blksToWrite;
			// bytesWritten is a byte, which is enough because a chunk copies at most 64 bytes.
			idx += bytesWritten[0];
			dataSize -= bytesWritten[0];
		}
		
		return 0;
	}
	/**
	 * Stages up to 8 blocks in a zeroed 64-byte array, copying no more than the data left, then
	 * sends numBlks full blocks. A short tail is therefore padded with zeros: 3 blocks of 4 bytes
	 * with 10 bytes left send 12 bytes, the last 2 of them zero. The array limits a chunk to 8
	 * blocks of at most 8 bytes each. The frame is reader command 0x24F0 with the start block and
	 * the count minus one, sent with 500L.
	 */
	private static int CmdWriteMultipleBlks(L0_PICC_HANDLE h,byte blkno, byte numBlks,byte[] blkdata,int byteOffset,int nSize,byte[] blksWritten,byte[] bytesWritten)
	{
		DriverM201 pReader = (DriverM201) h.m_reader;
		byte[] eightBlocks = new byte[64];
		pReader.m_syncLock.lock();
		BufferPack snd_packet = pReader.pbSnd;
		BufferPack recv_packet = pReader.pbRecv;
		
		snd_packet.flush();
		recv_packet.flush();
		
		L0_ISO15693_PICC_HANDLE handle = (L0_ISO15693_PICC_HANDLE)h;
		byte tagBlkSize;
		tagBlkSize = (byte) ((L0_ISO15693_PICC)h.m_picc).GetBlockSize();
		if(numBlks > 8) numBlks = 8;
		int nCopy;
		nCopy = numBlks * tagBlkSize;
		if(nCopy > nSize) nCopy = nSize;
		System.arraycopy(blkdata, byteOffset, eightBlocks, 0, nCopy);
		
		snd_packet.WriteData((char)0x24F0);
		snd_packet.WriteData(handle.m_AddressMode);
		if(handle.m_AddressMode == 1)
		{
			snd_packet.WriteData(handle.m_uid, 0, 8);
		}
		
		snd_packet.WriteData(blkno);
		snd_packet.WriteData((byte)(numBlks-1));
		snd_packet.WriteData(eightBlocks, 0, tagBlkSize*numBlks);
		
		int iret = pReader.transceive((char)0x24F0,snd_packet, recv_packet,500L, false);
		if(iret!=0) 
		{
			pReader.m_syncLock.unlock();
			return iret;
		}
		
		// On success every requested block is reported as written and nCopy bytes as consumed; the
		// reply is not inspected.
		blksWritten[0] = numBlks;
		bytesWritten[0] = (byte) nCopy; 
		iret=0;
		pReader.m_syncLock.unlock();
		return iret;
		
	}
	/**
	 * Locks up to 8 blocks with reader command 0x22f0, sending the start block and the count minus
	 * one. Counts above 8 are cut to 8 before sending. The count sent is written into blkLocked
	 * when blkLocked is not null.
	 */
	private static int CmdLockMultipleBlocks(L0_PICC_HANDLE h,byte blkno, byte blknum,Byte blkLocked)
	{
		L0_ISO15693_PICC_HANDLE handle = (L0_ISO15693_PICC_HANDLE)h;
		DriverM201 pReader = (DriverM201) h.m_reader;
		pReader.m_syncLock.lock();
		BufferPack snd_packet = pReader.pbSnd;
		BufferPack recv_packet = pReader.pbRecv;
		
		snd_packet.flush();
		recv_packet.flush();
		
		if(blknum > 8) blknum = 8;
		
		snd_packet.WriteData((char)0x22f0);
		snd_packet.WriteData(handle.m_AddressMode);
		if(handle.m_AddressMode == 1)
		{
			snd_packet.WriteData(handle.m_uid, 0, 8);
		}
		snd_packet.WriteData(blkno);
		snd_packet.WriteData((byte)(blknum-1));
		
		int iret = pReader.transceive((char)0x22f0,snd_packet, recv_packet, 500L, false);
		if(iret!=0) 
		{
			pReader.m_syncLock.unlock();
			return iret;
		}
		if(blkLocked != null)
			NdkSupport.SetByteValue(blkLocked, blknum);
		iret=0;
		pReader.m_syncLock.unlock();
		return iret;
		
	}
	
	
	
	/**
	 * Locks blocks in chunks of 8, giving each call a fresh Byte for its result. For 20 blocks
	 * from block 10, the chunks lock 10 to 17, 18 to 25 and 26 to 29. The cast keeps only the low
	 * 8 bits of the start block, and the count is masked to 0..255.
	 */
	private static int CmdLockMultipleBlocksUnlimited(L0_PICC_HANDLE h,SpecTagAccess tagAccess)
	{
		int iret=0;
		SpecLockMultipleBlocks pAccess = (SpecLockMultipleBlocks)tagAccess;
		if(h == null || tagAccess == null) return -3;
		byte blkno = (byte) pAccess.m_reqStartBlock;
		int blknum = pAccess.m_reqNumOfBlock & 0xFF;
		Byte blkLocked = 0;
		
		while(blknum > 0 )
		{
			byte blkToLock = (byte) Math.min(blknum, 8);
			blkLocked = new Byte((byte)0); // own box: written by CmdLockMultipleBlocks
			iret = CmdLockMultipleBlocks(h,blkno,blkToLock,blkLocked);
			if(iret!=0) return iret;
			
			if(blkLocked < blkToLock) break;
			
			blkno += blkLocked;
			blknum -= blkLocked;
		}
		
		return 0;
	}
	/**
	 * Sends reader command 0x29F0 with the address mode, optional UID and the one-byte DSFID; the
	 * reply is not read. The lock is released before the result is tested, so both outcomes leave
	 * it free.
	 */
	private static int CmdWriteDSFID(L0_PICC_HANDLE h,SpecTagAccess tagAccess)
	{
		L0_ISO15693_PICC_HANDLE handle = (L0_ISO15693_PICC_HANDLE)h;
		DriverM201 pReader = (DriverM201) h.m_reader;
		SpecWriteDSFID pAccess = (SpecWriteDSFID)tagAccess;
		if(h == null || tagAccess == null) return -3;
		
		pReader.m_syncLock.lock();
		BufferPack snd_packet = pReader.pbSnd;
		BufferPack recv_packet = pReader.pbRecv;
		
		snd_packet.flush();
		recv_packet.flush();
		
		byte dsfid = pAccess.m_DSFID;
		
		snd_packet.WriteData((char)0x29F0);
		snd_packet.WriteData(handle.m_AddressMode);
		if(handle.m_AddressMode == 1)
		{
			snd_packet.WriteData(handle.m_uid, 0, 8);
		}
		snd_packet.WriteData(dsfid);

		int iret = pReader.transceive((char)0x29F0,snd_packet, recv_packet, 500L, false);
		pReader.m_syncLock.unlock();
		if(iret!=0) return iret;
		
		return 0;
	
	}
	/**
	 * Sends the same frame as CmdWriteDSFID with command 0x2AF0 and no value byte. tagAccess is
	 * not read, so any request object works.
	 */
	private static int CmdLockDSFID(L0_PICC_HANDLE h,SpecTagAccess tagAccess)
	{
		L0_ISO15693_PICC_HANDLE handle = (L0_ISO15693_PICC_HANDLE)h;
		DriverM201 pReader = (DriverM201) h.m_reader;
		pReader.m_syncLock.lock();
		BufferPack snd_packet = pReader.pbSnd;
		BufferPack recv_packet = pReader.pbRecv;
		
		snd_packet.flush();
		recv_packet.flush();
		
	    
		snd_packet.WriteData((char)0x2AF0);
		snd_packet.WriteData(handle.m_AddressMode);
		if(handle.m_AddressMode == 1)
		{
			snd_packet.WriteData(handle.m_uid, 0, 8);
		}
		

		int iret = pReader.transceive((char)0x2AF0,snd_packet, recv_packet, 500L, false);
		pReader.m_syncLock.unlock();
		if(iret!=0) return iret;
		
		return 0;
	}
	/**
	 * Sends reader command 0x27F0 with the address mode, optional UID and the one-byte AFI,
	 * releasing the lock before the result is tested.
	 */
	private static int CmdWriteAFI(L0_PICC_HANDLE h,SpecTagAccess tagAccess)
	{
		L0_ISO15693_PICC_HANDLE handle = (L0_ISO15693_PICC_HANDLE)h;
		DriverM201 pReader = (DriverM201) h.m_reader;
		SpecWriteAFI pAccess = (SpecWriteAFI)tagAccess;
		if(h == null || tagAccess == null) return -3;
		
		pReader.m_syncLock.lock();
		BufferPack snd_packet = pReader.pbSnd;
		BufferPack recv_packet = pReader.pbRecv;
		
		snd_packet.flush();
		recv_packet.flush();
		
		byte afi = pAccess.m_AFI;
		
		snd_packet.WriteData((char)0x27F0);
		snd_packet.WriteData(handle.m_AddressMode);
		if(handle.m_AddressMode == 1)
		{
			snd_packet.WriteData(handle.m_uid, 0, 8);
		}
		snd_packet.WriteData(afi);

		int iret = pReader.transceive((char)0x27F0,snd_packet, recv_packet, 500L, false);
		pReader.m_syncLock.unlock();
		if(iret!=0) return iret;
		
		return 0;
	}
	/**
	 * Sends reader command 0x28F0 with only the address mode and optional UID; tagAccess is not
	 * read.
	 */
	private static int CmdLockAFI(L0_PICC_HANDLE h,SpecTagAccess tagAccess)
	{
		L0_ISO15693_PICC_HANDLE handle = (L0_ISO15693_PICC_HANDLE)h;
		DriverM201 pReader = (DriverM201) h.m_reader;
		
		pReader.m_syncLock.lock();
		BufferPack snd_packet = pReader.pbSnd;
		BufferPack recv_packet = pReader.pbRecv;
		
		snd_packet.flush();
		recv_packet.flush();
		
	    
		snd_packet.WriteData((char)0x28F0);
		snd_packet.WriteData(handle.m_AddressMode);
		if(handle.m_AddressMode == 1)
		{
			snd_packet.WriteData(handle.m_uid, 0, 8);
		}
		

		int iret = pReader.transceive((char)0x28F0,snd_packet, recv_packet, 500L, false);
		pReader.m_syncLock.unlock();
		if(iret!=0) return iret;
		
		return 0;
	}
	/**
	 * The EAS commands use their own layout: after the two-byte code 0xA2FA come the bytes 4 and
	 * 1, then the address mode and optional UID. The result is transceive's code, and the reply is
	 * not read.
	 */
	private static int CmdEnableEAS(L0_PICC_HANDLE h,SpecTagAccess tagAccess)
	{
		L0_ISO15693_PICC_HANDLE handle = (L0_ISO15693_PICC_HANDLE)h;
		DriverM201 pReader = (DriverM201) h.m_reader;
		pReader.m_syncLock.lock();
		BufferPack snd_packet = pReader.pbSnd;
		BufferPack recv_packet = pReader.pbRecv;
		
		snd_packet.flush();
		recv_packet.flush();
		
		snd_packet.WriteData((char)0xA2FA);
		snd_packet.WriteData((byte) 4);
		snd_packet.WriteData((byte) 1);
		snd_packet.WriteData(handle.m_AddressMode);
		if(handle.m_AddressMode == 1)
		{
			snd_packet.WriteData(handle.m_uid, 0, 8);
		}
		

		int iret = pReader.transceive((char)0xA2FA,snd_packet, recv_packet, 500L, false);
		pReader.m_syncLock.unlock();
		if(iret!=0) return iret;
		
		return 0;
	}
	/**
	 * Uses the EAS layout with code 0xA3FA and returns transceive's code as it is.
	 */
	private static int CmdDisableEAS(L0_PICC_HANDLE h,SpecTagAccess tagAccess)
	{
		L0_ISO15693_PICC_HANDLE handle = (L0_ISO15693_PICC_HANDLE)h;
		DriverM201 pReader = (DriverM201) h.m_reader;
		pReader.m_syncLock.lock();
		BufferPack snd_packet = pReader.pbSnd;
		BufferPack recv_packet = pReader.pbRecv;
		
		snd_packet.flush();
		recv_packet.flush();
		
	    
		snd_packet.WriteData((char)0xA3FA);
		snd_packet.WriteData((byte) 4);
		snd_packet.WriteData((byte) 1);
		snd_packet.WriteData(handle.m_AddressMode);
		if(handle.m_AddressMode == 1)
		{
			snd_packet.WriteData(handle.m_uid, 0, 8);
		}
		

		int iret = pReader.transceive((char)0xA3FA,snd_packet, recv_packet, 500L, false);
		pReader.m_syncLock.unlock();
		
		return iret;
	}
	/**
	 * Uses the EAS layout with code 0xA4FA and returns transceive's code as it is.
	 */
	private static int CmdLockEAS(L0_PICC_HANDLE h,SpecTagAccess tagAccess)
	{
		L0_ISO15693_PICC_HANDLE handle = (L0_ISO15693_PICC_HANDLE)h;
		DriverM201 pReader = (DriverM201) h.m_reader;
		pReader.m_syncLock.lock();
		BufferPack snd_packet = pReader.pbSnd;
		BufferPack recv_packet = pReader.pbRecv;
		
		snd_packet.flush();
		recv_packet.flush();
		
	    
		snd_packet.WriteData((char)0xA4FA);
		snd_packet.WriteData((byte) 4);
		snd_packet.WriteData((byte) 1);
		snd_packet.WriteData(handle.m_AddressMode);
		if(handle.m_AddressMode == 1)
		{
			snd_packet.WriteData(handle.m_uid, 0, 8);
		}
		

		int iret = pReader.transceive((char)0xA4FA,snd_packet, recv_packet, 500L, false);
		pReader.m_syncLock.unlock();
		return iret;
	}
	/**
	 * Sends 0xA5FA in the EAS layout and reads the reply. The first two bytes are skipped and the
	 * third is the flag stored in m_respFlag. A reply shorter than 3 bytes gives -12, as does a
	 * non-zero flag with fewer than 32 bytes after it; those 32 bytes are not copied into pAccess.
	 */
	private static int CmdEASCheck(L0_PICC_HANDLE h,SpecTagAccess tagAccess)
	{
		
		L0_ISO15693_PICC_HANDLE handle = (L0_ISO15693_PICC_HANDLE)h;
		DriverM201 pReader = (DriverM201) h.m_reader;
		
		SpecEASCheck pAccess = (SpecEASCheck)tagAccess;
		
		pReader.m_syncLock.lock();
		BufferPack snd_packet = pReader.pbSnd;
		BufferPack recv_packet = pReader.pbRecv;
		
		snd_packet.flush();
		recv_packet.flush();
		
	    
		snd_packet.WriteData((char)0xA5FA);
		snd_packet.WriteData((byte) 4);
		snd_packet.WriteData((byte) 1);
		snd_packet.WriteData(handle.m_AddressMode);
		if(handle.m_AddressMode == 1)
		{
			snd_packet.WriteData(handle.m_uid, 0, 8);
		}
		
		int iret = pReader.transceive((char)0xA5FA,snd_packet, recv_packet, 500L, false);
		if(iret!=0) {
			pReader.m_syncLock.unlock();
			return iret;
		}
		if(recv_packet.readable_length()<3) {
			iret=-12; 
			pReader.m_syncLock.unlock();
			return iret;
		}
		
		byte temp = recv_packet.ReadData();
		temp = recv_packet.ReadData();
		byte EAS_flag = recv_packet.ReadData();
			
		if(EAS_flag != 0x00){
		if(recv_packet.readable_length()<32){
			iret=-12; 
			pReader.m_syncLock.unlock();
			return iret;
			}
		}
		
		pAccess.m_respFlag = EAS_flag;
		
		iret = 0;
		pReader.m_syncLock.unlock();
		return iret;
	}
	
	/**
	 * Builds a raw frame of the flag, command 0x30, the optional UID and the block address,
	 * written with the char overload. The reader commands above use one-byte addresses instead.
	 * The option flag follows m_reqReadSecSta. After TransparentRead and
	 * CheckTransparentReadResult succeed, an empty reply gives -11; otherwise every readable byte
	 * of pbRecv is appended to m_respBlocksData without parsing.
	 */
	public static int ST25DV_ReadSingleBlks(L0_PICC_HANDLE h,SpecTagAccess tagAccess)
	{
		SpecReadSingleBlock pAccess = (SpecReadSingleBlock)tagAccess;
		
		L0_ISO15693_PICC_HANDLE hpicc = (L0_ISO15693_PICC_HANDLE)h;
		AN_M201_APL_ISO15693   apl = (AN_M201_APL_ISO15693)((AN_M201_PICC_ST25DV04K_JF)hpicc.m_picc).m_apl;
		DriverM201 pReader = (DriverM201) h.m_reader;
		BufferPack	snd = pReader.pbSnd;
		BufferPack	recv = pReader.pbRecv;
		
		snd.flush();
		recv.flush();
		
		hpicc = (L0_ISO15693_PICC_HANDLE)h;
		
		byte flag = (byte) apl.FormatProtocolFlag(true, true, hpicc.m_AddressMode, false,pAccess.m_reqReadSecSta) ;
		snd.WriteData(flag);
		snd.WriteData((byte)(0x30));
		if(hpicc.m_AddressMode == 1)
		{
			snd.WriteData(hpicc.m_uid,0,8);
		}
		snd.WriteData((char)(pAccess.m_reqStartAddr));
		
		int iret= apl.TransparentRead((byte)0, snd, recv, (char)20);
		if(iret != 0)
		{
			return iret;
		}
		
		iret = apl.CheckTransparentReadResult(recv,0L);
		if(iret != 0)
		{
			return iret;
		}
		int readable_length = recv.readable_length();
		if(readable_length <= 0)
		{
			return -11;
		}
		pAccess.m_respBlocksData.WriteData((byte[])recv.GetReadtableBuffer(), 0, recv.readable_length());
		return 0;
	}
	/**
	 * Writes exactly 4 bytes, taken from the readable part of m_reqBlocksData, with raw command
	 * 0x31 and a char block address, through TransparentWrite with 50L. Fewer than 4 readable
	 * bytes gives -3 before anything is sent, and any bytes beyond 4 are ignored.
	 */
	public static int STDV25_WriteSingleBlks(L0_PICC_HANDLE h,SpecTagAccess tagAccess)
	{
		SpecWriteSingleBlock pAccess = (SpecWriteSingleBlock)tagAccess;
		
		L0_ISO15693_PICC_HANDLE hpicc = (L0_ISO15693_PICC_HANDLE)h;
		AN_M201_APL_ISO15693   apl = (AN_M201_APL_ISO15693)((AN_M201_PICC_ST25DV04K_JF)hpicc.m_picc).m_apl;
		DriverM201 pReader = (DriverM201) h.m_reader;
		BufferPack	snd = pReader.pbSnd;
		BufferPack	recv = pReader.pbRecv;
		
		snd.flush();
		recv.flush();
		
		if(pAccess.m_reqBlocksData.readable_length() < 4)
		{
			return -3;
		}
		
		byte flag = (byte) apl.FormatProtocolFlag(true, true, hpicc.m_AddressMode, false,false) ;
		snd.WriteData(flag);
		snd.WriteData((byte)(0x31));
		if(hpicc.m_AddressMode == 1)
		{
			snd.WriteData(hpicc.m_uid,0,8);
		}
		snd.WriteData((char)(pAccess.m_reqStartBlock));
		snd.WriteData(pAccess.m_reqBlocksData.GetReadtableBuffer(), 0, 4);
		
		int iret= apl.TransparentWrite((byte)0, snd, 50L);
		if(iret != 0)
		{
			return iret;
		}
		
		return 0;
	}
	/**
	 * Reads m_reqNumBlkToRead blocks in one 0x33 frame, sending the start address and the count
	 * minus one as char values. Each block is taken as 4 bytes, or 5 with the security status
	 * option. The TransparentRead argument grows with the count, so 8 blocks give 90.
	 */
	public static int ST25DV_ReadMultiBlks(L0_PICC_HANDLE h,SpecTagAccess tagAccess)
	{
		SpecReadMultipleBlocks pAccess = (SpecReadMultipleBlocks)tagAccess;
		
		L0_ISO15693_PICC_HANDLE hpicc = (L0_ISO15693_PICC_HANDLE)h;
		AN_M201_APL_ISO15693   apl = (AN_M201_APL_ISO15693)((AN_M201_PICC_ST25DV04K_JF)hpicc.m_picc).m_apl;
		DriverM201 pReader = (DriverM201) h.m_reader;
		BufferPack	snd = pReader.pbSnd;
		BufferPack	recv = pReader.pbRecv;
		
		snd.flush();
		recv.flush();
		
		byte flag = (byte) apl.FormatProtocolFlag(true, true, hpicc.m_AddressMode, false,pAccess.m_reqReadSecSta) ;
		int blockSize = 4;
		if(pAccess.m_reqReadSecSta == true)
		{
			blockSize += 1;
		}
		snd.WriteData(flag);
		snd.WriteData((byte)(0x33));
		if(hpicc.m_AddressMode == 1)
		{
			snd.WriteData(hpicc.m_uid,0,8);
		}
		snd.WriteData((char)(pAccess.m_reqStartAddr));
		snd.WriteData((char)(pAccess.m_reqNumBlkToRead - 1));
		
		int iret= apl.TransparentRead((byte)0, snd, recv, (char)(pAccess.m_reqNumBlkToRead*10 + 10));
		if(iret != 0)
		{
			return iret;
		}
		
		iret = apl.CheckTransparentReadResult(recv,0L);
		if(iret != 0)
		{
			return iret;
		}
		
		// Only whole records are kept: 38 readable bytes with 5-byte records give 7 blocks, and
		// the copy covers 35 bytes.
		long blockNum = recv.readable_length() / blockSize;	
		
		pAccess.m_respNumRead = (int)blockNum;
		pAccess.m_respBlocksData.WriteData((byte[])recv.GetReadtableBuffer(), 0, (int)blockNum*blockSize);
		return 0;
	}
	/**
	 * Writes one block per STDV25_WriteSingleBlks call, each with a fresh SpecWriteSingleBlock
	 * from Create_2 holding 4 bytes of the source data. A short final block is padded with zeros:
	 * 10 bytes for 3 blocks write 4 bytes, 4 bytes, then 2 data bytes and 2 zeros. The loop stops
	 * at the first error, leaving earlier blocks written, or when either the block count or the
	 * data runs out.
	 */
	public static int ST25DV_WriteMultipleBlks(L0_PICC_HANDLE h,SpecTagAccess tagAccess)
	{
		SpecWriteMultipleBlocks pAccess = (SpecWriteMultipleBlocks)tagAccess;
		
		L0_ISO15693_PICC_HANDLE hpicc = (L0_ISO15693_PICC_HANDLE)h;
		AN_M201_APL_ISO15693   apl = (AN_M201_APL_ISO15693)((AN_M201_PICC_ST25DV04K_JF)hpicc.m_picc).m_apl;
		DriverM201 pReader = (DriverM201) h.m_reader;
		BufferPack	snd = pReader.pbSnd;
		BufferPack	recv = pReader.pbRecv;
		int iret = 0;
		snd.flush();
		recv.flush();
		
		if(h == null || tagAccess == null) return -3;
		
		long blkno = pAccess.m_reqStartBlock;
		long blkNum = pAccess.m_reqNumOfBlockToWrite;
		byte[]  pdata = (byte[])pAccess.m_reqBlocksData.GetReadtableBuffer();
		int dataSize = pAccess.m_reqBlocksData.readable_length();
		int idx = 0;
		
		while(blkNum > 0 && dataSize > 0)
		{
			SpecWriteSingleBlock wp = SpecWriteSingleBlock.Create_2();
			wp.m_reqStartBlock = blkno;
			int nCopy = dataSize < 4 ? dataSize : 4;
			wp.m_reqBlocksData.WriteData(pdata, idx, nCopy);
			if (nCopy < 4)
				wp.m_reqBlocksData.WriteData(new byte[4 - nCopy], 0, 4 - nCopy);
			iret = STDV25_WriteSingleBlks(h,wp);
			if(iret != 0)
				return iret;
			blkno += 1;
			blkNum -= 1;
			// After a short final block dataSize goes negative, which ends the loop.
			idx += 4;
			dataSize -= 4;
		}
		return 0;
	}
	/**
	 * Locks one block per ST25DV_LockBlocks call, counting with char, so start and count are taken
	 * modulo 65536. The first error is returned at once, and blocks already locked stay locked. A
	 * count of 0 sends nothing.
	 */
	public static int ST25DV_LockMutiBlks(L0_PICC_HANDLE h,SpecTagAccess tagAccess)
	{
		SpecLockMultipleBlocks pAccess = (SpecLockMultipleBlocks)tagAccess;
		if(h == null || tagAccess == null) return -3;
		char blkno = (char)(pAccess.m_reqStartBlock);
		char blknum = (char)(pAccess.m_reqNumOfBlock);
		int iret =0;
		while(blknum >0)
		{
			iret = ST25DV_LockBlocks(h,blkno);
			if(iret != 0)
				return iret;
			blkno += 1;
			blknum -= 1;
		}
		return 0;
	}
	/**
	 * Sends raw command 0x32 with the block number written through the char overload, through
	 * TransparentWrite with 25L; nothing is read back.
	 */
	private static int ST25DV_LockBlocks(L0_PICC_HANDLE h,char blkNum) 
	{
		L0_ISO15693_PICC_HANDLE hpicc = (L0_ISO15693_PICC_HANDLE)h;
		AN_M201_APL_ISO15693   apl = (AN_M201_APL_ISO15693)((AN_M201_PICC_ST25DV04K_JF)hpicc.m_picc).m_apl;
		DriverM201 pReader = (DriverM201) h.m_reader;
		BufferPack	snd = pReader.pbSnd;
		BufferPack	recv = pReader.pbRecv;
		
		snd.flush();
		recv.flush();
		
		byte flag =(byte) apl.FormatProtocolFlag(true, true, hpicc.m_AddressMode, false,false) ;
		snd.WriteData(flag);
		snd.WriteData((byte)(0x32));
		if(hpicc.m_AddressMode == 1)
		{
			snd.WriteData(hpicc.m_uid,0,8);
		}
		snd.WriteData(blkNum);
		int iret= apl.TransparentWrite((byte)0, snd, 25L);
		if(iret != 0)
		{
			return iret;
		}
		
		return 0;
		
	}
	
	/**
	 * Sends raw command 0xA0, then 0x02, the optional UID and the register pointer. On success the
	 * first reply byte becomes RegisterValue, and an empty reply gives -11. The byte after the
	 * command code is 0x02 in every ST25DV04K register and password frame, where the ICODESLI
	 * frames use 4.
	 */
	public static int ST25DV04K_ReadConfiguration(L0_PICC_HANDLE h,SpecTagAccess tagAccess)
	{
		SpecReadConfiguration pAccess = (SpecReadConfiguration)tagAccess;
		
		L0_ISO15693_PICC_HANDLE hpicc = (L0_ISO15693_PICC_HANDLE)h;
		AN_M201_APL_ISO15693   apl = (AN_M201_APL_ISO15693)((AN_M201_PICC_ST25DV04K_JF)hpicc.m_picc).m_apl;
		DriverM201 pReader = (DriverM201) h.m_reader;
		BufferPack	snd = pReader.pbSnd;
		BufferPack	recv = pReader.pbRecv;
		
		snd.flush();
		recv.flush();
		
		byte flag = (byte) apl.FormatProtocolFlag(true, true, hpicc.m_AddressMode, false,false) ;
		snd.WriteData(flag);
		snd.WriteData((byte)(0xA0));
		snd.WriteData((byte)(0x02));
		if(hpicc.m_AddressMode == 1)
		{
			snd.WriteData(hpicc.m_uid,0,8);
		}
		snd.WriteData(pAccess.Pointer);
		int iret= apl.TransparentRead((byte)0, snd, recv, (char)20);
		if(iret != 0)
		{
			return iret;
		}
		
		iret = apl.CheckTransparentReadResult(recv,0L);
		if(iret != 0)
		{
			return iret;
		}
		
		if(recv.readable_length()<1)
		{
			return -11;
		}
		
		pAccess.RegisterValue = recv.ReadData();
		
		return 0;
	}
	
	/**
	 * Sends command 0xA1 with the pointer and then the new value. TransparentWrite with 25L
	 * reports only success or failure, and no value is read back.
	 */
	public static int ST25DV04K_WriteConfiguration(L0_PICC_HANDLE h,SpecTagAccess tagAccess)
	{
		SpecWriteConfiguration pAccess = (SpecWriteConfiguration)tagAccess;
		
		L0_ISO15693_PICC_HANDLE hpicc = (L0_ISO15693_PICC_HANDLE)h;
		AN_M201_APL_ISO15693   apl = (AN_M201_APL_ISO15693)((AN_M201_PICC_ST25DV04K_JF)hpicc.m_picc).m_apl;
		DriverM201 pReader = (DriverM201) h.m_reader;
		BufferPack	snd = pReader.pbSnd;
		BufferPack	recv = pReader.pbRecv;
		
		snd.flush();
		recv.flush();
		
		byte flag = (byte) apl.FormatProtocolFlag(true, true, hpicc.m_AddressMode, false,false) ;
		snd.WriteData(flag);
		snd.WriteData((byte)(0xA1));
		snd.WriteData((byte)(0x02));
		if(hpicc.m_AddressMode == 1)
		{
			snd.WriteData(hpicc.m_uid,0,8);
		}
		snd.WriteData(pAccess.Pointer);
		snd.WriteData(pAccess.RegisterValue);
		
		int iret= apl.TransparentWrite((byte)0, snd, 25L);
		if(iret != 0)
		{
			return iret;
		}
		
		return 0;
		
	}
	/**
	 * Sends command 0xAE with the pointer and then Data, in the same layout as
	 * ST25DV04K_WriteConfiguration.
	 */
	public static int ST25DV04K_WriteDynamicConfiguration(L0_PICC_HANDLE h,SpecTagAccess tagAccess)
	{
		SpecWriteDynamicConfiguration pAccess = (SpecWriteDynamicConfiguration)tagAccess;
		
		L0_ISO15693_PICC_HANDLE hpicc = (L0_ISO15693_PICC_HANDLE)h;
		AN_M201_APL_ISO15693   apl = (AN_M201_APL_ISO15693)((AN_M201_PICC_ST25DV04K_JF)hpicc.m_picc).m_apl;
		DriverM201 pReader = (DriverM201) h.m_reader;
		BufferPack	snd = pReader.pbSnd;
		BufferPack	recv = pReader.pbRecv;
		
		snd.flush();
		recv.flush();
		
		byte flag = (byte) apl.FormatProtocolFlag(true, true, hpicc.m_AddressMode, false,false) ;
		snd.WriteData(flag);
		snd.WriteData((byte)(0xAE));
		snd.WriteData((byte)(0x02));
		if(hpicc.m_AddressMode == 1)
		{
			snd.WriteData(hpicc.m_uid,0,8);
		}
		
		snd.WriteData(pAccess.Pointer);
		snd.WriteData(pAccess.Data);
		
		int iret= apl.TransparentWrite((byte)0, snd, 25L);
		if(iret != 0)
		{
			return iret;
		}
		
		return 0;
		
	}
	/**
	 * Sends command 0xB3 with the password index and 8 bytes from pwb, so pwb must hold at least 8
	 * bytes. TransparentWrite is given 50L here, where the register writes use 25L.
	 */
	public static int ST25DV04K_PresentPassword(L0_PICC_HANDLE h,SpecTagAccess tagAccess)
	{
		SpecPresentPassword pAccess = (SpecPresentPassword)tagAccess;
		
		L0_ISO15693_PICC_HANDLE hpicc = (L0_ISO15693_PICC_HANDLE)h;
		AN_M201_APL_ISO15693   apl = (AN_M201_APL_ISO15693)((AN_M201_PICC_ST25DV04K_JF)hpicc.m_picc).m_apl;
		DriverM201 pReader = (DriverM201) h.m_reader;
		BufferPack	snd = pReader.pbSnd;
		BufferPack	recv = pReader.pbRecv;
		
		snd.flush();
		recv.flush();
		
		byte flag = (byte) apl.FormatProtocolFlag(true, true, hpicc.m_AddressMode, false,false) ;
		snd.WriteData(flag);
		snd.WriteData((byte)(0xB3));
		snd.WriteData((byte)(0x02));
		if(hpicc.m_AddressMode == 1)
		{
			snd.WriteData(hpicc.m_uid,0,8);
		}
		snd.WriteData(pAccess.mPasswordIdx);
		snd.WriteData(pAccess.pwb, 0, 8);
		
		int iret= apl.TransparentWrite((byte)0, snd, 50L);
		if(iret != 0)
		{
			return iret;
		}
		
		return 0;
		
	}
	/**
	 * Sends command 0xAD with the pointer and stores the first reply byte in Data. An empty reply
	 * after a passing check gives -11.
	 */
	public static int ST25DV04K_ReadDynamicConfiguration(L0_PICC_HANDLE h,SpecTagAccess tagAccess)
	{
		SpecReadDynamicConfiguration pAccess = (SpecReadDynamicConfiguration)tagAccess;
		
		L0_ISO15693_PICC_HANDLE hpicc = (L0_ISO15693_PICC_HANDLE)h;
		AN_M201_APL_ISO15693   apl = (AN_M201_APL_ISO15693)((AN_M201_PICC_ST25DV04K_JF)hpicc.m_picc).m_apl;
		DriverM201 pReader = (DriverM201) h.m_reader;
		BufferPack	snd = pReader.pbSnd;
		BufferPack	recv = pReader.pbRecv;
		
		snd.flush();
		recv.flush();
		
		byte flag = (byte) apl.FormatProtocolFlag(true, true, hpicc.m_AddressMode, false,false) ;
		snd.WriteData(flag);
		snd.WriteData((byte)(0xAD));
		snd.WriteData((byte)(0x02));
		if(hpicc.m_AddressMode == 1)
		{
			snd.WriteData(hpicc.m_uid,0,8);
		}
		snd.WriteData(pAccess.Pointer);
		int iret= apl.TransparentRead((byte)0, snd, recv, (char)20);
		if(iret != 0)
		{
			return iret;
		}
		
		iret = apl.CheckTransparentReadResult(recv,0L);
		if(iret != 0)
		{
			return iret;
		}
		
		if(recv.readable_length()<1)
		{
			return -11;
		}
		
		pAccess.Data = recv.ReadData();
		
		return 0;
	}
	/**
	 * Sends command 0xA9 with the single gpo byte through TransparentWrite with 25L; nothing is
	 * read back.
	 */
	public static int ST25DV04K_ManageGPO(L0_PICC_HANDLE h,SpecTagAccess tagAccess)
	{
		SpecManageGPO pAccess = (SpecManageGPO)tagAccess;
		
		L0_ISO15693_PICC_HANDLE hpicc = (L0_ISO15693_PICC_HANDLE)h;
		AN_M201_APL_ISO15693   apl = (AN_M201_APL_ISO15693)((AN_M201_PICC_ST25DV04K_JF)hpicc.m_picc).m_apl;
		DriverM201 pReader = (DriverM201) h.m_reader;
		BufferPack	snd = pReader.pbSnd;
		BufferPack	recv = pReader.pbRecv;
		
		snd.flush();
		recv.flush();
		
		byte flag = (byte) apl.FormatProtocolFlag(true, true, hpicc.m_AddressMode, false,false) ;
		snd.WriteData(flag);
		snd.WriteData((byte)(0xA9));
		snd.WriteData((byte)(0x02));
		if(hpicc.m_AddressMode == 1)
		{
			snd.WriteData(hpicc.m_uid,0,8);
		}
		snd.WriteData(pAccess.gpo);
		
		int iret= apl.TransparentWrite((byte)0, snd, 25L);
		if(iret != 0)
		{
			return iret;
		}
		
		return 0;
	}
}
