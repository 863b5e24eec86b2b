/*
 * Runs ISO 15693 tag commands through an RD5100Net reader driver. TagAccess picks a handler by
 * access code, and Connect builds the tag handle that every handler later reads its address mode
 * and 8-byte UID from. The Cmd* methods take the reader's m_syncLock and clear the shared send and
 * receive BufferPacks. They then write a frame of antenna, hardware id, 16-bit command word,
 * address mode, UID, extended-data length and payload, pass it to TagAccessTransceive, and parse
 * the reply while still holding the lock. The ST25DV methods instead build a raw frame that starts
 * with a FormatProtocolFlag byte and send it through TransparentRead or TransparentWrite with a
 * timeout. Multi-block writes and locks loop over single-block calls and stop at the first nonzero
 * return.
 */
package com.milerio.spec.rd5100net;

import com.milerio.anapi.GFunction;
import com.milerio.iso15693.tagaccess.SpecGetSysInfor;
import com.milerio.iso15693.tagaccess.SpecLockMultipleBlocks;
import com.milerio.iso15693.tagaccess.SpecReadMultipleBlocks;
import com.milerio.iso15693.tagaccess.SpecWriteAFI;
import com.milerio.iso15693.tagaccess.SpecWriteDSFID;
import com.milerio.iso15693.tagaccess.SpecWriteMultipleBlocks;
import com.milerio.l0.L0_ISO15693_PICC;
import com.milerio.l0.L0_ISO15693_PICC_HANDLE;
import com.milerio.l0.L0_PICC;
import com.milerio.l0.L0_PICC_HANDLE;
import com.milerio.reader.DriverRD5100Net;
import com.milerio.spec.SpecConnPrmsISO15693;
import com.milerio.spec.SpecConnectParams;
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
import com.milerio.utility.TagOperateHandle;

/**
 * Holds only static methods and no fields, so all state lives in the tag handle, the picc object
 * and the reader driver reached through it.
 */
public class RD5100NETISO15693TagCommands {
	/**
	 * Compares m_AccessCode against each supported code in turn and forwards the same handle and
	 * request to the matching handler. Any unmatched code falls through and returns the initial
	 * -3. Codes 0xA0 to 0xA6 go to RD5100NETTagIcodesliCommands. The ST25DV methods further down
	 * are not dispatched from here.
	 */
	public static int TagAccess(L0_PICC_HANDLE h, SpecTagAccess tagAccess) {
		int iret = -3;
		if (tagAccess.m_AccessCode == 0x00)
		{
			iret = CmdReset(h, tagAccess);
		}
		else if (tagAccess.m_AccessCode == 0x07)
		{
			iret = CmdGetSysinfo(h, tagAccess);
		}
		else if (tagAccess.m_AccessCode == 0x01)
		{
			iret = CmdReadMultiBlks(h, tagAccess);
		}
		else if (tagAccess.m_AccessCode == 0x02)
		{
			iret = CmdWriteMultiBlksUnlimited(h, tagAccess);
		}
		else if (tagAccess.m_AccessCode == 0x09)//Lock Multiple Blocks
		{
			iret = CmdLockMultiBlksUnlimited(h, tagAccess);
		}
		else if (tagAccess.m_AccessCode == 0x05)
		{
			iret = CmdWriteDSFID(h, tagAccess);
		}
		else if (tagAccess.m_AccessCode == 0x06)
		{
			iret = CmdLockDSFID(h, tagAccess);
		}
		else if (tagAccess.m_AccessCode == 0x03)
		{
			iret = CmdWriteAFI(h, tagAccess);
		}
		else if (tagAccess.m_AccessCode == 0x04)
		{
			iret = CmdLockAFI(h, tagAccess);
		}
		else if (tagAccess.m_AccessCode == 0xA0)//ICODE SLIX
		{
			iret = RD5100NETTagIcodesliCommands.CmdEnableEAS(h, tagAccess);
		}
		else if (tagAccess.m_AccessCode == 0xA1)//ICODE SLIX
		{
			iret = RD5100NETTagIcodesliCommands.CmdDisableEAS(h, tagAccess);
		}
		else if (tagAccess.m_AccessCode == 0xA2)//ICODE SLIX
		{
			iret = RD5100NETTagIcodesliCommands.CmdLockEAS(h, tagAccess);
		}
		else if (tagAccess.m_AccessCode == 0xA6)//ICODE SLIX
		{
			iret = RD5100NETTagIcodesliCommands.CmdEASCheck(h, tagAccess);
		}
		return iret;
	}
	
	/**
	 * Params must be a SpecConnPrmsISO15693, or the cast throws. Address mode 0 leaves the UID as
	 * eight zero bytes. Mode 1 copies m_UID and reverses it, so byte 0 swaps with byte 7. Any
	 * other mode returns -4 before a handle is created.
	 */
	public static int Connect(L0_PICC picc, SpecConnectParams Params, TagOperateHandle hOut) {
		SpecConnPrmsISO15693 iso15693prm = (SpecConnPrmsISO15693)Params;
		byte[] uid = new byte[8];
		byte addr_mode = iso15693prm.m_AddrMode;
		if (addr_mode == 1) {
			System.arraycopy(iso15693prm.m_UID, 0, uid, 0, 8);
			GFunction.BytesReverse(uid, 8);
		}
		else if (addr_mode != 0) {
			return -4;      //unsupported address mode
		}
		
		int iret = 0;
		// If Create_2 yields null, hOut is still given the null handle and the method still
		// returns 0, so callers must check the handle itself.
		L0_ISO15693_PICC_HANDLE h = L0_ISO15693_PICC_HANDLE.Create_2();
		if (h != null) {
			h.m_picc = picc;
			h.m_AddressMode = addr_mode;
			System.arraycopy(uid, 0, h.m_uid, 0, 8);
		}
		hOut.setTagHandle(h);
		return iret;
	}
	
	/**
	 * No per-tag resources are held between commands, so there is nothing to release here.
	 */
	public static int Disconnect(L0_PICC_HANDLE h)
	{
		return 0;
	}
	
	/**
	 * Splits the request into chunks of at most 8 blocks and appends each chunk's data to one
	 * buffer. The loop ends when the count is used up or when a chunk returns fewer blocks than
	 * asked. Example: start 10, count 20 on a 28-block tag reads blocks 10-17, then 18-25. It then
	 * asks for 4, the inner overload clamps that to 2 (blocks 26-27), 2 < 4 breaks the loop, and
	 * 18 blocks are reported.
	 */
	private static int CmdReadMultiBlks(L0_PICC_HANDLE h, SpecTagAccess tagAccess)
	{
		if (h == null || tagAccess == null) {
			return -3;
		}
		
		SpecReadMultipleBlocks pAccess = (SpecReadMultipleBlocks)tagAccess;
		
		int iret = 0;

		int blkno = pAccess.m_reqStartAddr;
		int num_of_blks = pAccess.m_reqNumBlkToRead;
		boolean read_sec = pAccess.m_reqReadSecSta;
		int[] numRead = new int[1];
		int totalNumRead = 0;
		BufferPack datablocks = new BufferPack(1024);
		// A chunk that returns zero blocks also takes the break below, so the loop cannot spin
		// without progress.
		while (num_of_blks > 0) {
			int numToRead = num_of_blks;
			if (numToRead > 8)  numToRead = 8;
			numRead[0] = 0;
			iret = CmdReadMultiBlks(h, read_sec, blkno, numToRead, datablocks, numRead);
			if (iret != 0) {
				// On a failed chunk the blocks already collected are dropped, and neither
				// m_respNumRead nor m_respBlocksData is touched.
				return iret;
			}
			blkno += numRead[0];
			num_of_blks -= numRead[0];
			totalNumRead += numRead[0];
			
			if (numRead[0] < numToRead) {
				break;
			}
		}
		pAccess.m_respNumRead = totalNumRead;
		pAccess.m_respBlocksData.WriteData(datablocks);
		return iret;
	}
	
	/**
	 * h must be an L0_ISO15693_PICC_HANDLE whose reader is a DriverRD5100Net and whose picc is an
	 * L0_ISO15693_PICC. A start block outside the tag's capacity gives -3. The count is clamped
	 * first to the blocks left on the tag and then to 8, and the number actually returned is
	 * reported through numRead[0].
	 */
	private static int CmdReadMultiBlks(L0_PICC_HANDLE h, boolean readSec, int blkno, int num_of_blks, BufferPack datablocks, int[] numRead)
	{
		int iret = 0;

		DriverRD5100Net prdr = (DriverRD5100Net)h.m_reader;
		L0_ISO15693_PICC picc = (L0_ISO15693_PICC)h.m_picc;
		L0_ISO15693_PICC_HANDLE hPICC = (L0_ISO15693_PICC_HANDLE)h;
		if (blkno < 0 || blkno >= picc.GetBlocksCapacity()) {
			return -3;
		}
		if (blkno + num_of_blks > picc.GetBlocksCapacity()) {
			num_of_blks = (int)(picc.GetBlocksCapacity() - blkno);
		}
		if (num_of_blks > 8) {
			num_of_blks = 8;
		}

		// pbSend and pbRecv belong to the reader and are shared by every command, so they are only
		// flushed and filled while the lock is held. Every return path after this point unlocks
		// explicitly, and any new early return must do the same.
		prdr.m_syncLock.lock();
		BufferPack snd_packet = prdr.pbSend;
		BufferPack recv_packet = prdr.pbRecv;
		snd_packet.flush();
		recv_packet.flush();
		// The common frame prefix is the antenna, the hardware id as one byte, and the command
		// word written as a 16-bit char.
		snd_packet.WriteData(prdr.GetCurrentAccessAntenna());
		snd_packet.WriteData((byte)picc.GetHardId());
		snd_packet.WriteData((char)0x06);
		//Addressing mode
		snd_packet.WriteData(hPICC.m_AddressMode);
		// All 8 UID bytes are sent even in address mode 0, where Connect left them zero.
		snd_packet.WriteData(hPICC.m_uid, 0, 8);

		//Extended data length
		snd_packet.WriteData((byte)0x05);

		//Read single block security status
		snd_packet.WriteData((byte)(readSec ? 0x01 : 0x00));

		//Start address
		snd_packet.WriteData((char)blkno);

		//Number of blocks
		snd_packet.WriteData((char)num_of_blks);

		// The same driver is reached again through h.m_reader; prdr is that object already cast.
		iret = ((DriverRD5100Net)h.m_reader).TagAccessTransceive(snd_packet, recv_packet);
		if (iret != 0) {
			prdr.m_syncLock.unlock();
			return iret;
		}

		//parse received data
		int block_s = (int)(picc.GetBlockSize() + 1);
		// The reply is a record-length byte, a 2-byte little-endian block count, then one record
		// per block. Each record is a leading byte followed by the block data. Anything shorter
		// than the 3 header bytes gives -12.
		if (recv_packet.readable_length() < 3) {
			prdr.m_syncLock.unlock();
			return -12;
		}

		int offset = 0;

		byte[] recvBuffer = new byte[recv_packet.readable_length()];
		recv_packet.ReadData(recvBuffer, recvBuffer.length);

		// Block size = block data size + one leading byte
		if (recvBuffer[offset] != (byte)block_s) {
			prdr.m_syncLock.unlock();
			return -12;
		}
		// The record length must equal block size plus one. Any other value is treated as a
		// malformed reply with -12.
		offset++;

		// Number of blocks read
		int nBlocksRead = (int)recvBuffer[offset++];
		// Java bytes are signed, so adding 256 maps values such as -1 back to 255 before the count
		// is built.
		if(nBlocksRead < 0){
			nBlocksRead += 256;
		}
		int b1 = (int)recvBuffer[offset++];
		if(b1 < 0){
			b1 += 256;
		}
		// Builds the count as low byte plus high byte times 256, so bytes 0x03 0x00 give 3 and
		// 0x00 0x01 give 256.
		nBlocksRead += (b1  * 256);

		// Checks that the reply really holds every announced record before copying, so the loop
		// below never reads past recvBuffer.
		if (recvBuffer.length - offset < nBlocksRead * block_s) {
			prdr.m_syncLock.unlock();
			return -12;
		}

		if (numRead != null) {
			numRead[0] = nBlocksRead;
		}
		// Skips each record's leading byte. Example: block size 4 gives block_s 5, and a reply 05
		// 03 00 followed by 15 bytes yields data from offsets 4-7, 9-12 and 14-17.
		for (int i = 0; i < nBlocksRead; i++) {
			//each block: one leading byte followed by the block data
			datablocks.WriteData(recvBuffer, (i * block_s) + offset + 1, (int)picc.GetBlockSize());
		}
		prdr.m_syncLock.unlock();
		return iret;
	}

	/**
	 * Sends the command with no extended data, then fills pAccess from a fixed-layout reply. The
	 * reply is flags, UID, DSFID, AFI, block size, a 2-byte block count and IC reference.
	 */
	private static int CmdGetSysinfo(L0_PICC_HANDLE h, SpecTagAccess tagAccess)
	{
		DriverRD5100Net prdr = (DriverRD5100Net)h.m_reader;
		L0_ISO15693_PICC_HANDLE hPICC = (L0_ISO15693_PICC_HANDLE)h;
		L0_PICC picc = (L0_PICC)h.m_picc;
		if (h == null || tagAccess == null) {
			return -3;
		}
		
		SpecGetSysInfor pAccess = (SpecGetSysInfor)tagAccess;

		int iret = 0;

		prdr.m_syncLock.lock();
		BufferPack snd_packet = prdr.pbSend;
		BufferPack recv_packet = prdr.pbRecv;
		snd_packet.flush();
		recv_packet.flush();
		snd_packet.WriteData(prdr.GetCurrentAccessAntenna());
		snd_packet.WriteData((byte)picc.GetHardId());
		snd_packet.WriteData((char)0x0C);

		snd_packet.WriteData(hPICC.m_AddressMode);
		snd_packet.WriteData(hPICC.m_uid, 0, 8);
		//Extended data length
		snd_packet.WriteData((byte)0x00);

		iret = ((DriverRD5100Net)h.m_reader).TagAccessTransceive(snd_packet, recv_packet);
		if (iret != 0) {
			prdr.m_syncLock.unlock();
			return iret;
		}

		//parse received data
		if (recv_packet.readable_length() < 15) {
			// 15 is the sum of the fields read below: 1 + 8 + 1 + 1 + 1 + 2 + 1.
			iret = -12;
			prdr.m_syncLock.unlock();
			return iret;
		}

		int pos = 0;//offset in received buffer

		byte[] recvBuffer = new byte[recv_packet.readable_length()];
		recv_packet.ReadData(recvBuffer, recvBuffer.length);

		//Information flags     1 Byte (skipped)
		pos++;

		//Tag UID               8 Bytes
		System.arraycopy(recvBuffer, pos, pAccess.m_respUID, 0, 8);
		pos += 8;
		// The UID is reversed in place, the same reversal Connect applies to m_UID, so a UID read
		// here can be passed back as m_UID unchanged.
		GFunction.BytesReverse(pAccess.m_respUID, 8);

		//DSFID                 1 Byte
		pAccess.m_respDSFID = recvBuffer[pos++];

		//AFI                   1 Byte
		pAccess.m_respAFI = recvBuffer[pos++];
		//Memory size: block size and block number
		//Block size            1 Byte
		pAccess.m_respSizeOfBlock = recvBuffer[pos++];

		//Block number          2 Bytes (unsigned, little endian)
		int b0 = (int)recvBuffer[pos++];
		if(b0 < 0){
			b0 += 256;
		}
		int b1 = (int)recvBuffer[pos++];
		if(b1 < 0){
			b1 += 256;
		}
		// Little-endian with the sign fix above: 0x1C 0x00 gives 28, and 0x00 0x01 gives 256.
		pAccess.m_respTotalBlockNum = b0 + b1 * 256;

		//IC reference          1 Byte
		pAccess.m_respICRef = recvBuffer[pos++];

		prdr.m_syncLock.unlock();
		return iret;
	}

	/**
	 * Copies min(block size, 8, nSize) bytes into a zeroed 8-byte buffer and always sends a full
	 * block of GetBlockSize bytes, so short data is zero-padded. Example: block size 4 and nSize 3
	 * sends the 3 bytes plus one zero and reports 3 written. bytesWritten is only set when the
	 * transceive succeeds.
	 */
	private static int CmdWriteSingleBlk(L0_PICC_HANDLE h, int blkno, byte[] blockdata, int nSize, int[] bytesWritten)
	{
		DriverRD5100Net prdr = (DriverRD5100Net)h.m_reader;
		L0_ISO15693_PICC_HANDLE hPICC = (L0_ISO15693_PICC_HANDLE)h;
		L0_ISO15693_PICC picc = (L0_ISO15693_PICC)h.m_picc;
		byte[] oneblock = new byte[8];
		if (blkno < 0 || blkno >= picc.GetBlocksCapacity()) {
			return -3;
		}
		int nCopy = (int)picc.GetBlockSize();
		if (nCopy > 8) {
			nCopy = 8;
		}
		if (nCopy > nSize) {
			nCopy = nSize;
		}
		System.arraycopy(blockdata, 0, oneblock, 0, nCopy);

		int iret = 0;

		prdr.m_syncLock.lock();
		BufferPack snd_packet = prdr.pbSend;
		BufferPack recv_packet = prdr.pbRecv;
		snd_packet.flush();
		recv_packet.flush();
		snd_packet.WriteData(prdr.GetCurrentAccessAntenna());
		snd_packet.WriteData((byte)picc.GetHardId());
		// The extended length below counts the 2-byte start address plus one block of data, so a
		// 4-byte block gives 6.
		snd_packet.WriteData((char)0x04);

		//Addressing mode
		snd_packet.WriteData(hPICC.m_AddressMode);
		snd_packet.WriteData(hPICC.m_uid, 0, 8);

		//Extended data length: start address (2 bytes) and block data
		snd_packet.WriteData((byte)(picc.GetBlockSize() + 2));

		//Start address
		snd_packet.WriteData((char)blkno);

		//Data blocks
		snd_packet.WriteData(oneblock, 0, (int)picc.GetBlockSize());

		iret = ((DriverRD5100Net)h.m_reader).TagAccessTransceive(snd_packet, recv_packet);
		if (iret != 0) {
			prdr.m_syncLock.unlock();
			return iret;
		}

		if (bytesWritten != null) {
			bytesWritten[0] = nCopy;
		}

		prdr.m_syncLock.unlock();
		return iret;
	}

	/**
	 * Sends one lock command per block, starting at m_reqStartBlock. It stops at the first nonzero
	 * return, and blocks locked before that stay locked. A count of zero or less sends nothing and
	 * returns 0.
	 */
	private static int CmdLockMultiBlksUnlimited(L0_PICC_HANDLE h, SpecTagAccess tagAccess)
	{
		if (h == null || tagAccess == null) {
			return -3;
		}	
		
		SpecLockMultipleBlocks pAccess = (SpecLockMultipleBlocks)tagAccess;
		int iret = 0;

		int blkno = pAccess.m_reqStartBlock;
		int blknum = pAccess.m_reqNumOfBlock;
		while (blknum > 0) {
			iret = CmdLockBlock(h, blkno);
			if (iret != 0) {
				break;
			}
			blkno++;
			blknum--;
		}

		return iret;
	}

	/**
	 * Rejects a block outside the tag's capacity with -3. Otherwise it sends the 2-byte block
	 * address as the only extended data. No reply content is parsed, so the lock is released right
	 * after the transceive.
	 */
	private static int CmdLockBlock(L0_PICC_HANDLE h, int blkno)
	{
		int iret = 0;

		DriverRD5100Net prdr = (DriverRD5100Net)h.m_reader;
		L0_ISO15693_PICC_HANDLE hPICC = (L0_ISO15693_PICC_HANDLE)h;
		L0_ISO15693_PICC picc = (L0_ISO15693_PICC)h.m_picc;
		if (blkno < 0 || blkno >= picc.GetBlocksCapacity()) {
			return -3;
		}

		prdr.m_syncLock.lock();
		BufferPack snd_packet = prdr.pbSend;
		BufferPack recv_packet = prdr.pbRecv;
		snd_packet.flush();
		recv_packet.flush();
		snd_packet.WriteData(prdr.GetCurrentAccessAntenna());
		snd_packet.WriteData((byte)picc.GetHardId());
		snd_packet.WriteData((char)0x05);

		snd_packet.WriteData(hPICC.m_AddressMode);
		snd_packet.WriteData(hPICC.m_uid, 0, 8);
		//Extended data length
		snd_packet.WriteData((byte)0x02);
		//Start address
		snd_packet.WriteData((char)blkno);

		iret = ((DriverRD5100Net)h.m_reader).TagAccessTransceive(snd_packet, recv_packet);
		prdr.m_syncLock.unlock();

		if (iret != 0) {
			return iret;
		}
		return iret;
	}

	/**
	 * Writes one block per iteration, and each write consumes up to one block of the remaining
	 * bytes. The loop ends when either the requested block count or the data runs out. Example:
	 * block size 4, 10 data bytes and 5 blocks requested writes 4, 4, then 2 bytes padded with
	 * zeros, so only 3 blocks are written. The data size is the full length of the GetBuffer
	 * array.
	 */
	private static int CmdWriteMultiBlksUnlimited(L0_PICC_HANDLE h, SpecTagAccess tagAccess)
	{
		if (h == null || tagAccess == null) {
			return -3;
		}
		
		SpecWriteMultipleBlocks pAccess = (SpecWriteMultipleBlocks)tagAccess;

		int iret = 0;

		int blkno = pAccess.m_reqStartBlock;
		int blkNum = pAccess.m_reqNumOfBlockToWrite;
		byte[] pdata = pAccess.m_reqBlocksData.GetBuffer();
		int dataSize = pdata.length;
		int idx = 0;
		int[] bytesWritten = new int[1];
		while (blkNum > 0 && dataSize > 0) {
			// Passes everything still unwritten. CmdWriteSingleBlk takes only the first block's
			// worth, and its bytesWritten value moves idx forward.
			byte[] current = new byte[dataSize];
			System.arraycopy(pdata, idx, current, 0, dataSize);

			bytesWritten[0] = 0;
			iret = CmdWriteSingleBlk(h, blkno, current, dataSize, bytesWritten);
			if (iret != 0) {
				break;
			}
			blkno++;
			blkNum--;
			idx += bytesWritten[0];
			dataSize -= bytesWritten[0];
		}
		return iret;
	}
	
	/**
	 * Sends one extended-data byte holding pAccess.m_AFI. Only the transceive status is returned,
	 * because no reply bytes are read.
	 */
	private static int CmdWriteAFI(L0_PICC_HANDLE h, SpecTagAccess tagAccess)
	{
		DriverRD5100Net prdr = (DriverRD5100Net)h.m_reader;
		L0_ISO15693_PICC_HANDLE hPICC = (L0_ISO15693_PICC_HANDLE)h;
		L0_ISO15693_PICC picc = (L0_ISO15693_PICC)h.m_picc;
		if (h == null || tagAccess == null) {
			return -3;
		}
		
		SpecWriteAFI pAccess = (SpecWriteAFI)tagAccess;
		int iret = 0;

		prdr.m_syncLock.lock();
		BufferPack snd_packet = prdr.pbSend;
		BufferPack recv_packet = prdr.pbRecv;
		snd_packet.flush();
		recv_packet.flush();
		snd_packet.WriteData(prdr.GetCurrentAccessAntenna());
		snd_packet.WriteData((byte)picc.GetHardId());
		snd_packet.WriteData((char)0x08);

		snd_packet.WriteData(hPICC.m_AddressMode);
		snd_packet.WriteData(hPICC.m_uid, 0, 8);

		//Write Data length
		snd_packet.WriteData((byte)0x01);
		//AFI
		snd_packet.WriteData(pAccess.m_AFI);

		iret = ((DriverRD5100Net)h.m_reader).TagAccessTransceive(snd_packet, recv_packet);
		prdr.m_syncLock.unlock();

		if (iret != 0) {
			return iret;
		}

		return iret;
	}

	/**
	 * Same frame as CmdWriteAFI with command word 0x0A, and carries pAccess.m_DSFID as the single
	 * data byte.
	 */
	private static int CmdWriteDSFID(L0_PICC_HANDLE h, SpecTagAccess tagAccess)
	{
		DriverRD5100Net prdr = (DriverRD5100Net)h.m_reader;
		L0_ISO15693_PICC_HANDLE hPICC = (L0_ISO15693_PICC_HANDLE)h;
		L0_ISO15693_PICC picc = (L0_ISO15693_PICC)h.m_picc;
		if (h == null || tagAccess == null) {
			return -3;
		}
		
		SpecWriteDSFID pAccess = (SpecWriteDSFID)tagAccess;
		int iret = 0;

		prdr.m_syncLock.lock();
		BufferPack snd_packet = prdr.pbSend;
		BufferPack recv_packet = prdr.pbRecv;
		snd_packet.flush();
		recv_packet.flush();
		snd_packet.WriteData(prdr.GetCurrentAccessAntenna());
		snd_packet.WriteData((byte)picc.GetHardId());

		snd_packet.WriteData((char)0x0A);

		snd_packet.WriteData(hPICC.m_AddressMode);
		snd_packet.WriteData(hPICC.m_uid, 0, 8);

		//Write Data length
		snd_packet.WriteData((byte)0x01);
		//DSFID
		snd_packet.WriteData(pAccess.m_DSFID);

		iret = ((DriverRD5100Net)h.m_reader).TagAccessTransceive(snd_packet, recv_packet);
		prdr.m_syncLock.unlock();

		if (iret != 0) {
			return iret;
		}

		return iret;
	}

	/**
	 * Has no payload: the extended length is zero and only the addressed tag identifies the
	 * target.
	 */
	private static int CmdLockAFI(L0_PICC_HANDLE h, SpecTagAccess tagAccess)
	{
		DriverRD5100Net prdr = (DriverRD5100Net)h.m_reader;
		L0_ISO15693_PICC_HANDLE hPICC = (L0_ISO15693_PICC_HANDLE)h;
		L0_ISO15693_PICC picc = (L0_ISO15693_PICC)h.m_picc;
		if (h == null || tagAccess == null) {
			return -3;
		}

		int iret = 0;

		prdr.m_syncLock.lock();
		BufferPack snd_packet = prdr.pbSend;
		BufferPack recv_packet = prdr.pbRecv;
		snd_packet.flush();
		recv_packet.flush();

		snd_packet.WriteData(prdr.GetCurrentAccessAntenna());
		snd_packet.WriteData((byte)picc.GetHardId());

		snd_packet.WriteData((char)0x09);

		snd_packet.WriteData(hPICC.m_AddressMode);
		snd_packet.WriteData(hPICC.m_uid, 0, 8);

		//Extended data length
		snd_packet.WriteData((byte)0x00);

		iret = ((DriverRD5100Net)h.m_reader).TagAccessTransceive(snd_packet, recv_packet);
		prdr.m_syncLock.unlock();

		if (iret != 0) {
			return iret;
		}
		return iret;
	}

	/**
	 * Always sends address mode 0, whatever mode the handle was connected with, but still appends
	 * the handle's 8 UID bytes.
	 */
	public static int CmdReset(L0_PICC_HANDLE h, SpecTagAccess tagAccess)
	{
		DriverRD5100Net prdr = (DriverRD5100Net)h.m_reader;
		L0_ISO15693_PICC_HANDLE hPICC = (L0_ISO15693_PICC_HANDLE)h;
		L0_ISO15693_PICC picc = (L0_ISO15693_PICC)h.m_picc;
		if (h == null || tagAccess == null) {
			return -3;
		}
		
		int iret = 0;

		prdr.m_syncLock.lock();
		BufferPack snd_packet = prdr.pbSend;
		BufferPack recv_packet = prdr.pbRecv;
		snd_packet.flush();
		recv_packet.flush();
		snd_packet.WriteData(prdr.GetCurrentAccessAntenna());
		snd_packet.WriteData((byte)picc.GetHardId());
		snd_packet.WriteData((char)0x01);
		//Addressing mode
		snd_packet.WriteData((byte)0x00);
		snd_packet.WriteData(hPICC.m_uid, 0, 8);
		// Zero extended-data length, in the same slot the other commands use for their length
		// byte.
		snd_packet.WriteData((byte)0x00);

		iret = ((DriverRD5100Net)h.m_reader).TagAccessTransceive(snd_packet, recv_packet);
		prdr.m_syncLock.unlock();

		if (iret != 0) {
			return iret;
		}
		return iret;
	}

	/**
	 * Same payload-free frame as CmdLockAFI, with command word 0x0B.
	 */
	private static int CmdLockDSFID(L0_PICC_HANDLE h, SpecTagAccess tagAccess)
	{
		DriverRD5100Net prdr = (DriverRD5100Net)h.m_reader;
		L0_ISO15693_PICC_HANDLE hPICC = (L0_ISO15693_PICC_HANDLE)h;
		L0_ISO15693_PICC picc = (L0_ISO15693_PICC)h.m_picc;
		if (h == null || tagAccess == null) {
			return -3;
		}
		
		int iret = 0;

		prdr.m_syncLock.lock();
		BufferPack snd_packet = prdr.pbSend;
		BufferPack recv_packet = prdr.pbRecv;
		snd_packet.flush();
		recv_packet.flush();
		snd_packet.WriteData(prdr.GetCurrentAccessAntenna());
		snd_packet.WriteData((byte)picc.GetHardId());

		snd_packet.WriteData((char)0x0B);
		snd_packet.WriteData(hPICC.m_AddressMode);
		snd_packet.WriteData(hPICC.m_uid, 0, 8);
		//Extended data length
		snd_packet.WriteData((byte)0x00);

		iret = ((DriverRD5100Net)h.m_reader).TagAccessTransceive(snd_packet, recv_packet);
		prdr.m_syncLock.unlock();

		if (iret != 0) {
			return iret;
		}
		return iret;
	}
	
	/**
	 * The handle's picc must be an AN_5100NET_PICC_ST25DV04K_JF whose m_apl is an
	 * RD5100NET_APL_ISO15693, or the casts throw. The frame is the protocol flag, command byte
	 * 0x30, the UID only in address mode 1, and a 2-byte block number. The whole checked reply is
	 * copied to m_respBlocksData, and an empty reply gives -11.
	 */
	public static int ST25DV_ReadSingleBlks(L0_PICC_HANDLE h, SpecTagAccess tagAccess)
	{
		SpecReadSingleBlock pAccess = (SpecReadSingleBlock)tagAccess;		

		L0_ISO15693_PICC_HANDLE hpicc = (L0_ISO15693_PICC_HANDLE) h;
		AN_5100NET_PICC_ST25DV04K_JF st25dv_pic = (AN_5100NET_PICC_ST25DV04K_JF) hpicc.m_picc;
		RD5100NET_APL_ISO15693 apl = (RD5100NET_APL_ISO15693) st25dv_pic.m_apl;
		DriverRD5100Net pReader = (DriverRD5100Net) h.m_reader;

		BufferPack snd = pReader.pbSnd;
		BufferPack recv = pReader.pbRecv;
		
		pReader.m_syncLock.lock();
		snd.flush();
		recv.flush();

		
		hpicc = (L0_ISO15693_PICC_HANDLE) h;
		byte blocknum = 1;
		
		// The flag carries the handle's address mode and whether the security status is requested,
		// so the UID below must be present exactly when the flag says addressed.
		byte flag = apl.FormatProtocolFlag(true, true, hpicc.m_AddressMode,
				false, pAccess.m_reqReadSecSta);
		snd.WriteData(flag);
		snd.WriteData((byte) 0x30);
		if (hpicc.m_AddressMode == 1) {
			snd.WriteData(hpicc.m_uid, 0, 8);
		}
		snd.WriteData((char) (int) pAccess.m_reqStartAddr);
		// For one block this is 1 * 10 + 10 = 20, in whatever unit TransparentRead uses.
		int timeout = (int) ((blocknum * 10) + 10);
		
		int iret = pReader.TransparentRead((byte) 0, snd, recv,
				(char) timeout);

		// The lock is held until recv has been checked and copied below.
		
		if (iret != 0) {
			pReader.m_syncLock.unlock();
			return iret;
		}
		
		// The result is checked before the length test, so a reader-reported error wins over an
		// empty reply.
		iret = pReader.CheckTransparentReadResult(recv, 0);
		if (iret != 0) {
			pReader.m_syncLock.unlock();
			return iret;
		}
		
		int readable_length = recv.readable_length() ;
		if (readable_length <= 0){
			iret = -11;
			pReader.m_syncLock.unlock();
			return iret;
		}
		
		pAccess.m_respBlocksData.WriteData(recv.GetReadtableBuffer(), 0, recv.readable_length()) ;
		pReader.m_syncLock.unlock();
			
		iret = 0;

		return iret;
	}
	
	/**
	 * Needs at least 4 readable bytes in m_reqBlocksData, else -3, and sends only the first 4 as
	 * the block data. The 50 timeout is fixed, and no reply bytes are read.
	 */
	public static int STDV25_WriteSingleBlks(L0_PICC_HANDLE h, SpecTagAccess tagAccess)
	{
		SpecWriteSingleBlock pAccess = (SpecWriteSingleBlock)tagAccess;		

		L0_ISO15693_PICC_HANDLE hpicc = (L0_ISO15693_PICC_HANDLE) h;
		AN_5100NET_PICC_ST25DV04K_JF st25dv_picc = (AN_5100NET_PICC_ST25DV04K_JF) hpicc.m_picc;
		RD5100NET_APL_ISO15693 apl = (RD5100NET_APL_ISO15693) st25dv_picc.m_apl;
		DriverRD5100Net pReader = (DriverRD5100Net) h.m_reader;

		pReader.m_syncLock.lock();
		BufferPack snd = pReader.pbSnd;
		BufferPack recv = pReader.pbRecv;
		snd.flush();
		recv.flush();

		if (pAccess.m_reqBlocksData.readable_length() < 4) {
			pReader.m_syncLock.unlock();
			return -3;
		}

		byte flag = apl.FormatProtocolFlag(true, true, hpicc.m_AddressMode,
				false, false);
		snd.WriteData(flag);
		snd.WriteData((byte) 0x31);
		if (hpicc.m_AddressMode == 1) {
			snd.WriteData(hpicc.m_uid, 0, 8);
		}
		snd.WriteData((char) (int) pAccess.m_reqStartBlock);
		snd.WriteData(pAccess.m_reqBlocksData.GetReadtableBuffer(), 0, 4);

		int iret = pReader.TransparentWrite((byte) 0, snd,
				(char) 50);
		
		pReader.m_syncLock.unlock();
		
		if (iret != 0) {
			return iret;
		}
			
		iret = 0;

		return iret;
	}
	
	/**
	 * Sends the count as blocknum - 1, so asking for 3 blocks sends 2. A blocknum of 0 would wrap
	 * to 0xFFFF in the char cast. The timeout grows by 10 per block, so 8 blocks give 90.
	 */
	public static int ST25DV_ReadMultiBlks(L0_PICC_HANDLE h, SpecTagAccess tagAccess)
	{
		SpecReadMultipleBlocks pAccess = (SpecReadMultipleBlocks)tagAccess;		

		L0_ISO15693_PICC_HANDLE hpicc = (L0_ISO15693_PICC_HANDLE) h;
		AN_5100NET_PICC_ST25DV04K_JF st25dv_pic = (AN_5100NET_PICC_ST25DV04K_JF) hpicc.m_picc;
		RD5100NET_APL_ISO15693 apl = (RD5100NET_APL_ISO15693) st25dv_pic.m_apl;
		DriverRD5100Net pReader = (DriverRD5100Net) h.m_reader;

		pReader.m_syncLock.lock();
		BufferPack snd = pReader.pbSnd;
		BufferPack recv = pReader.pbRecv;
		snd.flush();
		recv.flush();

		int blocknum = pAccess.m_reqNumBlkToRead;
		byte blockSize = 4;
		
		byte flag = apl.FormatProtocolFlag(true, true, hpicc.m_AddressMode,
				false, pAccess.m_reqReadSecSta);
		// With security status each block comes back as 5 bytes instead of 4, and the per-block
		// record size must match for the division below.
		if(pAccess.m_reqReadSecSta) blockSize++;
		
		snd.WriteData(flag);
		snd.WriteData((byte) 0x33);
		if (hpicc.m_AddressMode == 1) {
			snd.WriteData(hpicc.m_uid, 0, 8);
		}
		snd.WriteData((char) pAccess.m_reqStartAddr);
		snd.WriteData((char) (blocknum - 1));
		
		int timeout = (int) ((blocknum * 10) + 10);
		
		int iret = pReader.TransparentRead((byte) 0, snd, recv,
				(char) timeout);

		if (iret != 0) {
			pReader.m_syncLock.unlock();
			return iret;
		}
		
		iret = pReader.CheckTransparentReadResult(recv, 0);
		if (iret != 0) {
			pReader.m_syncLock.unlock();
			return iret;
		}
		
		// Integer division drops a partial trailing record. For example, 15 bytes with records of
		// 5 give 3 blocks, and 14 bytes give 2.
		long numRead = recv.readable_length() / blockSize;
		pAccess.m_respNumRead = (int)numRead;
		pAccess.m_respBlocksData.WriteData(recv.GetReadtableBuffer(), 0, (int)numRead * blockSize) ;
		pReader.m_syncLock.unlock();

		return 0;
	}
	
	/**
	 * Splits the data into 4-byte blocks and writes each through STDV25_WriteSingleBlks, which
	 * takes and releases the lock per block. Other commands can therefore run between blocks.
	 * Example: 10 bytes give blocks of 4, 4, and 2 plus two zero bytes. dataSize then drops to -2
	 * and the loop ends even if more blocks were requested.
	 */
	public static int ST25DV_WriteMultipleBlks(L0_PICC_HANDLE h, SpecTagAccess tagAccess)
	{
		SpecWriteMultipleBlocks pAccess = (SpecWriteMultipleBlocks)tagAccess;		

		L0_ISO15693_PICC_HANDLE hpicc = (L0_ISO15693_PICC_HANDLE) h;
		AN_5100NET_PICC_ST25DV04K_JF st25dv_picc = (AN_5100NET_PICC_ST25DV04K_JF) hpicc.m_picc;
		RD5100NET_APL_ISO15693 m_apl = (RD5100NET_APL_ISO15693) st25dv_picc.m_apl;
		DriverRD5100Net pReader = (DriverRD5100Net) h.m_reader;
		BufferPack pbSnd = pReader.pbSnd;
		BufferPack pbRecv = pReader.pbRecv;
		if (h == null || tagAccess == null) {
			return -3;
		}
		
		long blkno = pAccess.m_reqStartBlock;
		long blkNum = pAccess.m_reqNumOfBlockToWrite;
		byte[] pdata = pAccess.m_reqBlocksData.GetReadtableBuffer();
		int dataSize = pAccess.m_reqBlocksData.readable_length();
		int idx = 0;

		int iret = 0;
		while (blkNum > 0 && dataSize > 0) {

			SpecWriteSingleBlock wp =  SpecWriteSingleBlock.Create_2();
			wp.m_reqStartBlock = blkno;
			int nCopy = dataSize < 4 ? dataSize : 4;
			wp.m_reqBlocksData.WriteData(pdata, idx, nCopy);
			if (nCopy < 4) {
				// A fresh byte array is all zeros, so this pads the last short chunk to the 4
				// bytes STDV25_WriteSingleBlks requires.
				wp.m_reqBlocksData.WriteData(new byte[4 - nCopy], 0, 4 - nCopy);
			}
			iret = STDV25_WriteSingleBlks(h, wp);
			if (iret != 0) {
				break;
			}
			blkno++;
			blkNum--;
			idx += 4;
			dataSize -= 4;
		}
		return iret;
	}
	
	/**
	 * Start and count are narrowed to 16-bit chars, so values above 65535 lose their high bits.
	 * Blocks are locked one at a time until the first failure.
	 */
	public static int ST25DV_LockMutiBlks(L0_PICC_HANDLE h, SpecTagAccess tagAccess)
	{
		SpecLockMultipleBlocks pAccess = (SpecLockMultipleBlocks)tagAccess;
		if (h == null || tagAccess == null) {
			return -3;
		}
		
		int iret = 0;

		char blkno = (char) pAccess.m_reqStartBlock;
		char blknum = (char) pAccess.m_reqNumOfBlock;
		while (blknum > 0) {
			iret = ST25DV_LockBlocks(h, blkno);
			if (iret != 0) {
				break;
			}
			blkno++;
			blknum--;
		}

		return iret;
	}
	
	/**
	 * Sends the block number as the 2-byte char argument after the optional UID, with a fixed
	 * timeout of 25. Only the TransparentWrite status is returned.
	 */
	private static int ST25DV_LockBlocks(L0_PICC_HANDLE h, char blkNum)
	{
		L0_ISO15693_PICC_HANDLE hpicc = (L0_ISO15693_PICC_HANDLE) h;
		AN_5100NET_PICC_ST25DV04K_JF st25dv_picc = (AN_5100NET_PICC_ST25DV04K_JF) hpicc.m_picc;
		RD5100NET_APL_ISO15693 apl = (RD5100NET_APL_ISO15693) st25dv_picc.m_apl;
		DriverRD5100Net pReader = (DriverRD5100Net) h.m_reader;

		pReader.m_syncLock.lock();
		BufferPack snd = pReader.pbSnd;
		BufferPack recv = pReader.pbRecv;
		snd.flush();
		recv.flush();

		int iret = 0;
		byte flag = apl.FormatProtocolFlag(true, true, hpicc.m_AddressMode,
				false, false);
		snd.WriteData(flag);
		snd.WriteData((byte) 0x32);
		if (hpicc.m_AddressMode == 1) {
			snd.WriteData(hpicc.m_uid, 0, 8);
		}
		snd.WriteData(blkNum);
		iret = pReader.TransparentWrite((byte) 0, snd,
				(char) 25);

		pReader.m_syncLock.unlock();
		
		if (iret != 0) {
			return iret;
		}
		return 0;
	}

	
	/**
	 * pAccess.Pointer selects which register is read. The first byte of the checked reply becomes
	 * RegisterValue, and a reply with no bytes gives -11.
	 */
	public static int ST25DV04K_ReadConfiguration(L0_PICC_HANDLE h, SpecTagAccess tagAccess)
	{
		SpecReadConfiguration pAccess = (SpecReadConfiguration)tagAccess;		

		L0_ISO15693_PICC_HANDLE hpicc = (L0_ISO15693_PICC_HANDLE) h;
		AN_5100NET_PICC_ST25DV04K_JF st25dv_picc = (AN_5100NET_PICC_ST25DV04K_JF) hpicc.m_picc;
		RD5100NET_APL_ISO15693 apl = (RD5100NET_APL_ISO15693) st25dv_picc.m_apl;
		DriverRD5100Net pReader = (DriverRD5100Net) h.m_reader;

		pReader.m_syncLock.lock();
		BufferPack snd = pReader.pbSnd;
		BufferPack recv = pReader.pbRecv;
		snd.flush();
		recv.flush();

		int iret = 0;
		byte blocknum = 1;
		byte flag = apl.FormatProtocolFlag(true, true, hpicc.m_AddressMode,
				false, false);
		snd.WriteData(flag);
		snd.WriteData((byte) 0xA0);
		snd.WriteData((byte) 0x02);	//ST code
		if (hpicc.m_AddressMode == 1) {
			snd.WriteData(hpicc.m_uid, 0, 8);
		}
		snd.WriteData(pAccess.Pointer);
		
		int timeout = (int) ((blocknum * 10) + 10);
		
		iret = pReader.TransparentRead((byte) 0, snd, recv,
				(char) timeout);
		
		if (iret != 0) {
			pReader.m_syncLock.unlock();
			return iret;
		}
		
		iret = pReader.CheckTransparentReadResult(recv, 0);
		if (iret != 0) {
			pReader.m_syncLock.unlock();
			return iret;
		}
		
		if (recv.readable_length() < 1) {
			iret = -11;
			pReader.m_syncLock.unlock();
			return iret;
		}
		
		pAccess.RegisterValue = recv.ReadData();
		pReader.m_syncLock.unlock();
		return 0;
	}
	
	/**
	 * Sends the register pointer followed by the new RegisterValue in one frame. No reply data is
	 * read back.
	 */
	public static int ST25DV04K_WriteConfiguration(L0_PICC_HANDLE h, SpecTagAccess tagAccess)
	{
		SpecWriteConfiguration pAccess = (SpecWriteConfiguration)tagAccess;		

		L0_ISO15693_PICC_HANDLE hpicc = (L0_ISO15693_PICC_HANDLE) h;
		AN_5100NET_PICC_ST25DV04K_JF st25dv_picc = (AN_5100NET_PICC_ST25DV04K_JF) hpicc.m_picc;
		RD5100NET_APL_ISO15693 apl = (RD5100NET_APL_ISO15693) st25dv_picc.m_apl;
		DriverRD5100Net pReader = (DriverRD5100Net) h.m_reader;

		pReader.m_syncLock.lock();
		BufferPack snd = pReader.pbSnd;
		BufferPack recv = pReader.pbRecv;
		snd.flush();
		recv.flush();

		int iret = 0;
		byte flag = apl.FormatProtocolFlag(true, true, hpicc.m_AddressMode,
				false, false);
		snd.WriteData(flag);
		snd.WriteData((byte) 0xA1);
		snd.WriteData((byte) 0x02);
		if (hpicc.m_AddressMode == 1) {
			snd.WriteData(hpicc.m_uid, 0, 8);
		}
		snd.WriteData(pAccess.Pointer);
		snd.WriteData(pAccess.RegisterValue);
		iret = pReader.TransparentWrite((byte) 0, snd,
				(char) 25);

		pReader.m_syncLock.unlock();
		
		if (iret != 0) {
			return iret;
		}
		return 0;
	}
	
	/**
	 * Same frame shape as ST25DV04K_WriteConfiguration, but with command byte 0xAE and
	 * pAccess.Data as the value.
	 */
	public static int ST25DV04K_WriteDynamicConfiguration(L0_PICC_HANDLE h, SpecTagAccess tagAccess)
	{
		SpecWriteDynamicConfiguration pAccess = (SpecWriteDynamicConfiguration)tagAccess;		

		L0_ISO15693_PICC_HANDLE hpicc = (L0_ISO15693_PICC_HANDLE) h;
		AN_5100NET_PICC_ST25DV04K_JF st25dv_picc = (AN_5100NET_PICC_ST25DV04K_JF) hpicc.m_picc;
		RD5100NET_APL_ISO15693 apl = (RD5100NET_APL_ISO15693) st25dv_picc.m_apl;
		DriverRD5100Net pReader = (DriverRD5100Net) h.m_reader;

		pReader.m_syncLock.lock();
		BufferPack snd = pReader.pbSnd;
		BufferPack recv = pReader.pbRecv;
		snd.flush();
		recv.flush();

		int iret = 0;
		byte flag = apl.FormatProtocolFlag(true, true, hpicc.m_AddressMode,
				false, false);
		snd.WriteData(flag);
		snd.WriteData((byte) 0xAE);
		snd.WriteData((byte) 0x02);
		if (hpicc.m_AddressMode == 1) {
			snd.WriteData(hpicc.m_uid, 0, 8);
		}
		snd.WriteData(pAccess.Pointer);
		snd.WriteData(pAccess.Data);
		iret = pReader.TransparentWrite((byte) 0, snd,
				(char) 25);

		pReader.m_syncLock.unlock();
		
		if (iret != 0) {
			return iret;
		}
		return 0;
	}
	
	/**
	 * Sends the password index and then exactly 8 bytes from pwb, so pwb must hold at least 8
	 * bytes. It uses the longer 50 timeout like the single-block write.
	 */
	public static int ST25DV04K_PresentPassword(L0_PICC_HANDLE h, SpecTagAccess tagAccess)
	{
		SpecPresentPassword pAccess = (SpecPresentPassword)tagAccess;		

		L0_ISO15693_PICC_HANDLE hpicc = (L0_ISO15693_PICC_HANDLE) h;
		AN_5100NET_PICC_ST25DV04K_JF st25dv_picc = (AN_5100NET_PICC_ST25DV04K_JF) hpicc.m_picc;
		RD5100NET_APL_ISO15693 apl = (RD5100NET_APL_ISO15693) st25dv_picc.m_apl;
		DriverRD5100Net pReader = (DriverRD5100Net) h.m_reader;

		pReader.m_syncLock.lock();
		BufferPack snd = pReader.pbSnd;
		BufferPack recv = pReader.pbRecv;
		snd.flush();
		recv.flush();

		int iret = 0;
		byte flag = apl.FormatProtocolFlag(true, true, hpicc.m_AddressMode,
				false, false);
		snd.WriteData(flag);
		snd.WriteData((byte) 0xB3);
		snd.WriteData((byte) 0x02);
		if (hpicc.m_AddressMode == 1) {
			snd.WriteData(hpicc.m_uid, 0, 8);
		}
		snd.WriteData(pAccess.mPasswordIdx);
		snd.WriteData(pAccess.pwb, 0, 8);
		iret = pReader.TransparentWrite((byte) 0, snd,
				(char) 50);

		pReader.m_syncLock.unlock();
		
		if (iret != 0) {
			return iret;
		}
		return 0;
	}
	
	/**
	 * Mirrors ST25DV04K_ReadConfiguration with command byte 0xAD. The first reply byte is stored
	 * in Data.
	 */
	public static int ST25DV04K_ReadDynamicConfiguration(L0_PICC_HANDLE h, SpecTagAccess tagAccess)
	{
		SpecReadDynamicConfiguration pAccess = (SpecReadDynamicConfiguration)tagAccess;		

		L0_ISO15693_PICC_HANDLE hpicc = (L0_ISO15693_PICC_HANDLE) h;
		AN_5100NET_PICC_ST25DV04K_JF st25dv_picc = (AN_5100NET_PICC_ST25DV04K_JF) hpicc.m_picc;
		RD5100NET_APL_ISO15693 apl = (RD5100NET_APL_ISO15693) st25dv_picc.m_apl;
		DriverRD5100Net pReader = (DriverRD5100Net) h.m_reader;

		pReader.m_syncLock.lock();
		BufferPack snd = pReader.pbSnd;
		BufferPack recv = pReader.pbRecv;
		snd.flush();
		recv.flush();

		int iret = 0;
		byte blocknum = 1;
		byte flag = apl.FormatProtocolFlag(true, true, hpicc.m_AddressMode,
				false, false);
		snd.WriteData(flag);
		snd.WriteData((byte) 0xAD);
		snd.WriteData((byte) 0x02);
		if (hpicc.m_AddressMode == 1) {
			snd.WriteData(hpicc.m_uid, 0, 8);
		}
		snd.WriteData(pAccess.Pointer);
		
		int timeout = (int) ((blocknum * 10) + 10);
		
		iret = pReader.TransparentRead((byte) 0, snd, recv,
				(char) timeout);

		if (iret != 0) {
			pReader.m_syncLock.unlock();
			return iret;
		}
		
		iret = pReader.CheckTransparentReadResult(recv, 0);
		if (iret != 0) {
			pReader.m_syncLock.unlock();
			return iret;
		}
		
		if (recv.readable_length() < 1) {
			iret = -11;
			pReader.m_syncLock.unlock();
			return iret;
		}
		
		pAccess.Data = recv.ReadData();
		pReader.m_syncLock.unlock();
		
		return 0;
	}

	/**
	 * Sends the single gpo value after the optional UID. Only the TransparentWrite status is
	 * returned.
	 */
	public static int ST25DV04K_ManageGPO(L0_PICC_HANDLE h, SpecTagAccess tagAccess)
	{
		SpecManageGPO pAccess = (SpecManageGPO)tagAccess;		

		L0_ISO15693_PICC_HANDLE hpicc = (L0_ISO15693_PICC_HANDLE) h;
		AN_5100NET_PICC_ST25DV04K_JF st25dv_picc = (AN_5100NET_PICC_ST25DV04K_JF) hpicc.m_picc;
		RD5100NET_APL_ISO15693 apl = (RD5100NET_APL_ISO15693) st25dv_picc.m_apl;
		DriverRD5100Net pReader = (DriverRD5100Net) h.m_reader;

		pReader.m_syncLock.lock();
		BufferPack snd = pReader.pbSnd;
		BufferPack recv = pReader.pbRecv;
		snd.flush();
		recv.flush();

		int iret = 0;
		byte flag = apl.FormatProtocolFlag(true, true, hpicc.m_AddressMode,
				false, false);
		snd.WriteData(flag);
		snd.WriteData((byte) 0xA9);
		snd.WriteData((byte) 0x02);
		if (hpicc.m_AddressMode == 1) {
			snd.WriteData(hpicc.m_uid, 0, 8);
		}
		snd.WriteData(pAccess.gpo);

		iret = pReader.TransparentWrite((byte) 0, snd,
				(char) 25);

		pReader.m_syncLock.unlock();
		
		if (iret != 0) {
			return iret;
		}
		
		return 0;
	}
}
