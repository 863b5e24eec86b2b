/*
 * Runs tag-access commands on ISO 15693 tags through an RD5200-series reader: generic block, DSFID
 * and AFI operations, EAS commands, ICODE SLI password commands, and ST25DV04K block,
 * configuration, password and GPO commands. TagAccess maps an access code onto one private helper,
 * and the ST25DV04K methods are public entry points of their own. Every helper reaches the
 * DriverM201 through the handle and builds its request in the reader's shared pbSnd, reading any
 * answer from the shared pbRecv. The generic and ICODE helpers wrap that buffer use in m_syncLock
 * and release it on every return path. Results come back as int codes and through fields of the
 * Spec object.
 */
package com.milerio.spec.rd5200;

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
 * Holds only static methods and no fields. All mutable state used here lives in the reader, the
 * PICC handle and the Spec objects passed in.
 */
public class AN_RD5200_ISO15693PICCAccess {
	
	/**
	 * Chooses one helper by p.m_AccessCode and returns its code unchanged. An access code that
	 * matches no branch leaves the initial -3. The caller must pass the Spec subclass that matches
	 * the code, because each helper casts p to its own request type.
	 */
	public static int TagAccess(L0_PICC_HANDLE h, SpecTagAccess p) {
		
		//========= Access Method ===========
		int iret = -3;
		
		if(p.m_AccessCode == 0x0000)        			//Reset
		{
			// Reset builds no frame here. It calls CmdReset on the application-layer object that
			// the PICC carries in m_apl.
			L0_PICC      picc = (L0_PICC)h.m_picc;
			AN_RD5200_APL_ISO15693 apl = (AN_RD5200_APL_ISO15693)picc.m_apl;
			iret = apl.CmdReset();
		}
		else if(p.m_AccessCode == 0x0007)        		//Get system info
		{
			iret = CmdGetSysinfo(h, p);
		}

		else if(p.m_AccessCode == 0x0001)               //Read multiple blocks
		{
			iret = ReadMultipleBlocksUnlimited(h, p);
		}
		else if(p.m_AccessCode == 0x0002)               //Write multiple blocks
		{
			iret = CmdWriteMultipleBlksUnlimited(h, p);
		}
		else if(p.m_AccessCode == 0x0009)               //Lock multiple blocks                    
		{
			iret = CmdLockMultipleBlocksUnlimited(h, p);
		}
		else if(p.m_AccessCode == 0x0005)               //Write DSFID
		{
			iret = CmdWriteDSFID(h, p);
		}
		else if(p.m_AccessCode == 0x0006)               //Lock DSFID
		{
			iret = CmdLockDSFID(h, p);
		}
		else if(p.m_AccessCode == 0x0003)               //Write AFI
		{
			iret = CmdWriteAFI(h, p);
		}
		else if(p.m_AccessCode == 0x0004)               //Lock AFI
		{
			iret = CmdLockAFI(h, p);
		}
		else if(p.m_AccessCode == 0x00a0)               //EAS_enable;
		{
			iret = CmdEnableEAS(h, p);
		}
		else if(p.m_AccessCode == 0x00a1)               //EAS_disable;
		{
			iret = CmdDisableEAS(h, p);
		}
		else if(p.m_AccessCode == 0x00a2)               //EAS_LOCK;
		{
			iret = CmdLockEAS(h, p);
		}
		else if(p.m_AccessCode == 0x00a6)               //EAS_check;
		{
			iret = CmdEASCheck(h, p);
		}
		//ICODE SLI Private Command
		else if(p.m_AccessCode == 0x00ac)               //Get random and set password
		{
			iret = ICODESLI_RandomSetPassword(h, p);
		}
		else if(p.m_AccessCode == 0x00a9)               //Write password
		{
			iret = ICODESLI_WritePassword(h, p);
		}
		else if(p.m_AccessCode == 0x00ab)               //Password protect
		{
			iret = ICODESLI_PasswordProtect(h, p);
		}
		else if(p.m_AccessCode == 0x00aa)               //Lock password
		{
			iret = ICODESLI_LockPassword(h, p);
		}
		
		return iret;
	}

	/**
	 * Sends command byte 0xb5 with the 0x04 byte, an optional UID and the password number, inside
	 * one m_syncLock section. Success depends only on TransparentWrite returning 0. No reply bytes
	 * are parsed.
	 */
	private static int ICODESLI_LockPassword(L0_PICC_HANDLE h,
			SpecTagAccess p) {
		SpecLockPassword  pAccess = (SpecLockPassword)p;
		
		DriverM201                   pReader      = (DriverM201)(h.m_reader);
		
		pReader.m_syncLock.lock();
		
		BufferPack        snd_packet   = (pReader.pbSnd);
		BufferPack        pbRecv       = (pReader.pbRecv);
		
		L0_ISO15693_PICC_HANDLE                      hpicc       = (L0_ISO15693_PICC_HANDLE)h;
		AN_RD5200_APL_ISO15693       apl = (AN_RD5200_APL_ISO15693)((L0_PICC)hpicc.m_picc).m_apl;
		
		// The same FormatProtocolFlag call is used by the other ICODE password commands. The fifth
		// argument is false here, unlike in ICODESLI_PasswordProtect.
		byte flag  = apl.FormatProtocolFlag(true, true, hpicc.m_AddressMode,false,false);
		
		snd_packet.flush();
		snd_packet.WriteData(flag);
		snd_packet.WriteData((byte)0xb5);
		snd_packet.WriteData((byte)0x04); 
		// When address mode is 1, the tag is addressed by the 8 UID bytes of the handle. In any
		// other mode the request carries no UID.
		if(hpicc.m_AddressMode==1)
		{
			snd_packet.WriteData(hpicc.m_uid, 0,8);
		}
		
		snd_packet.WriteData(pAccess.m_reqPwdNo);
		
		// Timeout argument 30. Any nonzero result is returned after the lock is released, so the
		// caller sees the transport code itself.
		int iret = apl.TransparentWrite((byte)0,snd_packet, 30); 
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
	 * Sends command byte 0xa6 with no payload after the header and UID. m_reqBandType only affects
	 * the option bit of the flag byte.
	 */
	private static int ICODESLI_PasswordProtect(L0_PICC_HANDLE h,
			SpecTagAccess p) {
		        SpecPasswordProtect  pAccess = (SpecPasswordProtect)p;

		        DriverM201                   pReader      = (DriverM201)(h.m_reader);

		        pReader.m_syncLock.lock();

		        BufferPack        snd_packet   = (pReader.pbSnd);
		        BufferPack        pbRecv       = (pReader.pbRecv);

		        L0_ISO15693_PICC_HANDLE                      hpicc       = (L0_ISO15693_PICC_HANDLE)h;
		        AN_RD5200_APL_ISO15693       apl = (AN_RD5200_APL_ISO15693)((L0_PICC)hpicc.m_picc).m_apl;

		        
		        boolean optionFlag = false;
		        // Any positive m_reqBandType sets the option flag. Zero or a negative value leaves
		        // it clear.
		        if(pAccess.m_reqBandType > 0)
		        	optionFlag = true;
		        
		        byte flag  = apl.FormatProtocolFlag(true, true, hpicc.m_AddressMode,false,optionFlag);
		        snd_packet.flush();
		        snd_packet.WriteData(flag);
		        snd_packet.WriteData((byte)0xa6);   //命令码
		        snd_packet.WriteData((byte)0x04);   //IC厂商代码
		        if(hpicc.m_AddressMode==1)
		        {
		            snd_packet.WriteData(hpicc.m_uid, 0,8);
		        }
		        // Timeout argument 30, as in the other ICODE password writes. No reply content is
		        // examined.
		        int iret = apl.TransparentWrite((byte)0,snd_packet, 30); 
		        if (iret != 0) 
		        {
		            pReader.m_syncLock.unlock();
		            return iret; 
		        }

		        iret = 0;

		        pReader.m_syncLock.unlock();
		        return iret;
		    }

	/**
	 * Sends command byte 0xb4 with the password number and the password value, inside one
	 * m_syncLock section.
	 */
	private static int ICODESLI_WritePassword(L0_PICC_HANDLE h,
			SpecTagAccess p) {
		SpecWritePassword pAccess = (SpecWritePassword)p;
		DriverM201                   pReader      = (DriverM201)(h.m_reader);
		
		pReader.m_syncLock.lock();
		
		BufferPack        snd_packet   = (pReader.pbSnd);
		BufferPack        pbRecv       = (pReader.pbRecv);
		
		L0_ISO15693_PICC_HANDLE                      hpicc       = (L0_ISO15693_PICC_HANDLE)h;
		AN_RD5200_APL_ISO15693       apl = (AN_RD5200_APL_ISO15693)((L0_PICC)hpicc.m_picc).m_apl;
		
		byte flag  = apl.FormatProtocolFlag(true, true, hpicc.m_AddressMode,false,false);
		
		snd_packet.flush();
		snd_packet.WriteData(flag);
		snd_packet.WriteData((byte)0xb4);
		snd_packet.WriteData((byte)0x04); 
		if(hpicc.m_AddressMode==1)
		{
			snd_packet.WriteData(hpicc.m_uid, 0,8);
		}
		
		snd_packet.WriteData(pAccess.m_reqPwdNo);
		// m_reqPwd is narrowed to int, so exactly 32 bits are written and any higher bits of the
		// long are dropped.
		snd_packet.WriteData((int)pAccess.m_reqPwd);
		
		int iret = apl.TransparentWrite((byte)0,snd_packet, 30); 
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
	 * Asks the tag for a 16-bit random through ICODESLI_GetRandom, masks the password with it,
	 * then sends command byte 0xb3. Both exchanges run inside one lock section, so no other
	 * command can use the reader between them.
	 */
	private static int ICODESLI_RandomSetPassword(L0_PICC_HANDLE h,
			SpecTagAccess p) {
		SpecGetRandomAndSetPwd pAccess = (SpecGetRandomAndSetPwd)p;
		
		// This method holds m_syncLock while it and ICODESLI_GetRandom use the reader's shared
		// buffers.
		DriverM201  pReader = (DriverM201)(h.m_reader);
		pReader.m_syncLock.lock();
		BufferPack  snd_packet = pReader.pbSnd;
		BufferPack  recv_packet = pReader.pbRecv;
		// These flushes are required before ICODESLI_GetRandom, because that method appends to
		// pbSnd without flushing it.
		snd_packet.flush();
		recv_packet.flush();
		
		L0_ISO15693_PICC_HANDLE hpicc = (L0_ISO15693_PICC_HANDLE)(h);
		AN_RD5200_APL_ISO15693  apl = 
			(AN_RD5200_APL_ISO15693)((L0_PICC)hpicc.m_picc).m_apl;	
		
		byte flag = apl.FormatProtocolFlag(true, true, hpicc.m_AddressMode, false, false);
		
		// Mutable holder that ICODESLI_GetRandom fills. It starts at zero and is only read after a
		// successful call.
		UINT16 Random = new UINT16((char)0);
		
		// A failed random request aborts before any password frame is built. The lock is released
		// on that path too.
		int iret = ICODESLI_GetRandom(h,Random);
		if(iret != 0)
		{
			pReader.m_syncLock.unlock();
			return iret;
		}
	
		// the 16-bit random is repeated in both halves of the password mask
		long pwd = pAccess.m_reqPwd ^( ((Random.getValue()&0xffff)  <<16 & 0xffff0000 ) | (Random.getValue()&0xffff));
		
		// Flushed again because the random request and its reply are still in the shared buffers.
		snd_packet.flush();
		recv_packet.flush();
		snd_packet.WriteData(flag);
		snd_packet.WriteData((byte)0xb3);
		snd_packet.WriteData((byte)0x04);
		if(hpicc.m_AddressMode == 1)
			snd_packet.WriteData(hpicc.m_uid,0, 8);
		snd_packet.WriteData(pAccess.m_reqPwdNo);
		// The masked value goes out as 32 bits. For example, password 0xAABBCCDD with random
		// 0x1234 is XORed with 0x12341234 and sent as 0xB88FDEE9.
		snd_packet.WriteData((int)pwd);		
		
		iret = apl.TransparentWrite((byte)0, snd_packet, 30);
		// The lock is released before the result is tested, so both the success and the failure
		// return leave it free.
		pReader.m_syncLock.unlock();
		if (iret != 0)
			return iret;
		
		return 0;
	}

	/**
	 * Precondition: the caller holds m_syncLock and has flushed pbSnd and pbRecv, because this
	 * method neither locks nor flushes. It sends command byte 0xb2 and reads one UINT16 from the
	 * reply into random.
	 */
	private static int ICODESLI_GetRandom(L0_PICC_HANDLE h,
			UINT16 random) {
		DriverM201                   pReader      = (DriverM201)(h.m_reader);
		BufferPack        snd_packet   = (pReader.pbSnd);
		BufferPack        recv_packet  = (pReader.pbRecv);
		
		L0_ISO15693_PICC_HANDLE                      hpicc       = (L0_ISO15693_PICC_HANDLE)h;
		AN_RD5200_APL_ISO15693       apl = (AN_RD5200_APL_ISO15693)((L0_PICC)hpicc.m_picc).m_apl;
		
		byte flag  = apl.FormatProtocolFlag(true, true, hpicc.m_AddressMode, false, false);		
		
		snd_packet.WriteData(flag);
		snd_packet.WriteData((byte)0xb2);
		snd_packet.WriteData((byte)0x04);
		
		if(hpicc.m_AddressMode==1)
			snd_packet.WriteData(hpicc.m_uid, 0,8);
		
		// Request with timeout argument 20. The reply lands in the shared pbRecv.
		int iret = apl.TransparentRead((byte)0,snd_packet, recv_packet, (char)20);
		
		if (iret != 0)
			return iret;
		
		// The reply is checked with 2 as the second argument, where the ST25DV reads pass 0. Only
		// after this check passes is the 16-bit value read.
		iret =  apl.CheckTransparentReadResult(recv_packet, 2);
		if (iret != 0 )
			return iret;
		
		// Fills the caller's holder in place. The return value only signals success.
		recv_packet.ReadData(random);
		 
		return 0;
	}

	/**
	 * Sends reader command word 0x2bf0 and parses the system-info reply into the SpecGetSysInfor
	 * fields. Every short or malformed reply returns -12 with the lock released.
	 */
	private static int CmdGetSysinfo(L0_PICC_HANDLE h, SpecTagAccess p) {
		
		L0_ISO15693_PICC_HANDLE   handle  = (L0_ISO15693_PICC_HANDLE)h;
		DriverM201	               pReader = (DriverM201)(h.m_reader);
		SpecGetSysInfor	p2  = (SpecGetSysInfor)p;	
		if (h == null || p == null)
			return -3;
		
		pReader.m_syncLock.lock();
		
		pReader.pbSnd.flush();
		pReader.pbRecv.flush();
		// The command word is written at the start of the payload and is also passed separately to
		// transceive.
		pReader.pbSnd.WriteData((char)0x2bf0);
		pReader.pbSnd.WriteData(handle.m_AddressMode);
		if(handle.m_AddressMode == 1)
			pReader.pbSnd.WriteData(handle.m_uid, 0, 8);
		
		// Timeout argument 500. Transport failures are passed back unchanged.
		int iret = pReader.transceive((char)0x2bf0, pReader.pbSnd, pReader.pbRecv, 500, false);	
		if (iret != 0)
		{
			pReader.m_syncLock.unlock();
			return iret;
		}
		
		// The reply needs at least one byte, and that first byte must be 0x0f.
		if (pReader.pbRecv.readable_length() < 1)
		{
			pReader.m_syncLock.unlock();
			return -12;
		}
				
		if (pReader.pbRecv.ReadData() != 0x0f)
		{
			pReader.m_syncLock.unlock();
			return -12;
		}
		
		// 13 more bytes are needed: 8 for the UID and one each for DSFID, AFI, block count, block
		// size and IC reference.
		if (pReader.pbRecv.readable_length() < 13)
		{
			pReader.m_syncLock.unlock();
			return -12;
		}
		// The 8 UID bytes are reversed in place, so m_respUID holds them in the opposite order to
		// how they arrived.
		pReader.pbRecv.ReadData(p2.m_respUID, 8);
		GFunction.BytesReverse(p2.m_respUID,p2.m_respUID.length);
		p2.m_respDSFID = pReader.pbRecv.ReadData();
		p2.m_respAFI = pReader.pbRecv.ReadData();
		// Block count and block size both arrive as value minus one. Bytes 0x3F and 0x03 give 64
		// blocks of 4 bytes, and 0xFF becomes 256 because of the mask.
		p2.m_respTotalBlockNum = pReader.pbRecv.ReadData() & 0xFF;	
		p2.m_respTotalBlockNum += 1;
		p2.m_respSizeOfBlock = (byte) (pReader.pbRecv.ReadData() + 1);
		p2.m_respICRef = pReader.pbRecv.ReadData();
		
		pReader.m_syncLock.unlock();
		return 0;
	}
	
	/**
	 * Reads up to 255 blocks in requests of at most 32 blocks through CmdReadMultiBlks2. The data
	 * of all chunks is collected in a local 1024-byte buffer and copied to m_respBlocksData once
	 * at the end.
	 */
	private static int ReadMultipleBlocksUnlimited32B(L0_PICC_HANDLE h, SpecTagAccess p) 
	{
		    // 512 divided by 16 gives at most 32 blocks per request.
		    int SingleBlockReadLimit = 512;
	        
	        Byte BlocksRead = (byte)0;
	        byte []uid = new byte[8];
	        // Local buffer, separate from the reader's pbRecv. Each chunk call flushes pbRecv, so
	        // the data is gathered here.
	        BufferPack pbRecv = new BufferPack(1024);
	        SpecReadMultipleBlocks pAccess = (SpecReadMultipleBlocks)p;
	        
	        if (h == null || p == null) 
	            return -3; 
	        
	        byte   blkno;
	        int    num_of_blks;
	        boolean  read_sec;
	        
	        // Start address and count keep only their low 8 bits. A count of 0 skips the loop and
	        // reports 0 blocks read.
	        blkno = (byte)(pAccess.m_reqStartAddr&0xff);
	        num_of_blks = pAccess.m_reqNumBlkToRead&0xff;
	        read_sec = pAccess.m_reqReadSecSta;
	        
	        int BlocksReadLeague = 0;
	      
	        while (num_of_blks > 0)
	        {
	            // For example, 70 blocks are requested as 32, 32 and 6.
	            byte num_of_blks_ToRead = (byte)Math.min(num_of_blks, SingleBlockReadLimit/16);
	            
	            BlocksRead =new Byte((byte)0); // own box: written by CmdReadMultiBlks2
	            int iret = CmdReadMultiBlks2(h, read_sec, blkno, num_of_blks_ToRead, BlocksRead, pbRecv, uid);
	            if (iret != 0) 
	                return iret;  
	            
	            // The next start follows the blocks actually returned and wraps as a byte.
	            blkno = (byte)(blkno + BlocksRead);
	            
	            num_of_blks -= BlocksRead;
	            BlocksReadLeague += BlocksRead;
	            
	            // A chunk that returns fewer blocks than requested ends the loop. The blocks
	            // gathered so far are still reported.
	            if (BlocksRead < num_of_blks_ToRead) 
	                break;      
	        }
	        
	        pAccess.m_respNumRead = BlocksReadLeague; 
	        pAccess.m_respBlocksData.WriteData(pbRecv); 
	        
	        return 0;

	}
	/**
	 * Sends reader command 0x20f0 with start block and count minus one, then splits the reply into
	 * fixed-size entries. Entries are appended to dataBlock and their number is stored in
	 * numBlksRead.
	 */
	private static int CmdReadMultiBlks2(L0_PICC_HANDLE h,  boolean	read_sec, byte blkno, byte num_of_blks, Byte numBlksRead, BufferPack  dataBlock,byte []respUID)//read_sec ...if true data include sector bit
	{
		long BlkNo = blkno ;
		long Num_of_Blks = num_of_blks;
		if(BlkNo < 0)
		{
			BlkNo = BlkNo +256;
		}
		if(Num_of_Blks<0)
		{
			Num_of_Blks = Num_of_Blks +256;
		}
		
	    L0_ISO15693_PICC_HANDLE  handle    = (L0_ISO15693_PICC_HANDLE)h;
	    DriverM201                 pReader   = (DriverM201)(h.m_reader);
	    
	    pReader.m_syncLock.lock();
	    
	    pReader.pbSnd.flush();
	    pReader.pbRecv.flush();
	    pReader.pbSnd.WriteData((char)0x20f0);
	    pReader.pbSnd.WriteData(handle.m_AddressMode);
	    if(handle.m_AddressMode == 1)
	        pReader.pbSnd.WriteData(handle.m_uid, 0, 8);
	    pReader.pbSnd.WriteData(blkno);
	    // The count goes out as n-1, so a request for 32 blocks sends 31.
	    pReader.pbSnd.WriteData((byte)(num_of_blks-1));
	    
	    // Timeout argument 2000, longer than the 500 used by the single-shot commands in this
	    // class.
	    int iret = pReader.transceive((char)0x20f0, pReader.pbSnd, pReader.pbRecv, 2000, false);  
	    if (iret != 0)  
	    {
	    	pReader.m_syncLock.unlock();
	    	return iret;
	    }
	    
	    if (pReader.pbRecv.readable_length() < 1)
	    {
	    	pReader.m_syncLock.unlock();
	    	return -12;
	    }
	    // The first reply byte plus 2 gives the entry size. A byte of 3 gives 5-byte entries,
	    // which become 4 data bytes each when the first byte of every entry is dropped.
	    byte DB_SIZE = pReader.pbRecv.ReadData();
	    DB_SIZE = (byte)(DB_SIZE + 1);
	    DB_SIZE = (byte)(DB_SIZE+1); 
	    // Catches header bytes that wrap the byte arithmetic. For example 0xFE gives 0 and 0x7E
	    // gives -128, and both return -12.
	    if (DB_SIZE <= 0)
	    {
	    	pReader.m_syncLock.unlock();
	    	return -12;
	    }
	    // Whole entries only. For example, 22 remaining bytes with an entry size of 5 give 4
	    // entries, and the last 2 bytes are ignored.
	    byte DB_N = (byte)( pReader.pbRecv.readable_length()/DB_SIZE );
	    
	    int blocksSize = DB_SIZE * DB_N;
	    // Without security status, only the bytes after the first byte of each entry are appended.
	    if(!read_sec)                              
	    {
	        byte block[] = new byte[DB_SIZE];
	        
	        for(int i=0;i< DB_N;i++)
	        {
	        	pReader.pbRecv.ReadData(block,DB_SIZE);
	            dataBlock.WriteData(block,1,DB_SIZE-1); 
	        }
	        
	    }
	    else
	    {
	        // With security status, all entries are copied whole from the unread part of pbRecv.
	        dataBlock.WriteData(pReader.pbRecv.GetReadtableBuffer(), 0, blocksSize);
	    }
	    
	    // The count is returned through the caller's Byte box by NdkSupport.SetByteValue.
	    NdkSupport.SetByteValue(numBlksRead, DB_N);
	    
	    pReader.m_syncLock.unlock();
	    
	    return 0; 

	}

	/**
	 * Same chunking loop as ReadMultipleBlocksUnlimited32B, but with 8 blocks per request through
	 * CmdReadMultiBlks. The count is returned in a one-element array.
	 */
	private static int ReadMultipleBlocksUnlimited8B(L0_PICC_HANDLE h, SpecTagAccess p)
	{
	  byte[] numBlksRead	=	new byte[1];  
	  byte[] uid = new byte[8];  
	  BufferPack	  pChunk	= new BufferPack(1024);  
	  SpecReadMultipleBlocks	  pAccess	= (SpecReadMultipleBlocks)p; 
	   if (h == null || p == null)  
		   return -3;  
	   byte	blkno;  
	   int	num_of_blks;
	   boolean	read_sec;  
	   blkno = (byte)(pAccess.m_reqStartAddr&0xff);  
	   num_of_blks = pAccess.m_reqNumBlkToRead&0xff;  
	   read_sec = pAccess.m_reqReadSecSta;  
	   int BlocksReadLeague = 0;  
	   // At most 8 blocks per request. For example, 20 blocks are requested as 8, 8 and 4.
	   int blockLimit = 8;
	   while (num_of_blks > 0)  
	   {  
	        byte nBlockToRead = (byte)Math.min(num_of_blks, blockLimit);  
	        
	        numBlksRead[0] =(byte) 0;  
	       // uid receives the UID echoed in each reply and is overwritten on every chunk. Only
	       // pChunk carries data out.
	       int iret = CmdReadMultiBlks(h, read_sec, blkno, nBlockToRead, numBlksRead, pChunk, uid); 
	       if (iret != 0)  
	    	   return iret;  
	        blkno = (byte)(blkno + numBlksRead[0]);  
	       num_of_blks -= numBlksRead[0];  
	       BlocksReadLeague += numBlksRead[0];  
	       if (numBlksRead[0] < nBlockToRead)  
	    	   break;  
	   }
	   pAccess.m_respNumRead = BlocksReadLeague;  
	   pAccess.m_respBlocksData.WriteData(pChunk);  
	   
	   return 0;
	}
	/**
	 * Chooses the read path from the reader's product type and firmware version.
	 */
	private static int ReadMultipleBlocksUnlimited(L0_PICC_HANDLE h, SpecTagAccess p)
	{		
	    DriverM201                    pR      = (DriverM201)(h.m_reader);
	    
	    int iret =0;
	    
	    // The 32-block path is used only for the two listed product types with firmware 0x1104 or
	    // newer. Every other reader uses 8-block requests.
	    if((pR.m_productType != 6881793L &&
	    		pR.m_productType != 6816257L)
	        || pR.m_firmVer < 0x1104)
	    {
	    
	    	 iret = ReadMultipleBlocksUnlimited8B(h,p);
	       
	    }
	    else
	    {
	        iret = ReadMultipleBlocksUnlimited32B(h, p);
	    }
	 
	    return iret;
	}
	
	/**
	 * Sends reader command 0x23f0 and expects a reply made of UID, entry size and count, then the
	 * entries. The entry length is taken from the PICC's block size, not from the size byte in the
	 * reply.
	 */
	private static int CmdReadMultiBlks(L0_PICC_HANDLE h,  boolean	read_sec, byte blkno, byte num_of_blks, byte[] numBlksRead, BufferPack  dataBlock,byte []respUID)//read_sec ...if true data include sector bit
	{
		L0_ISO15693_PICC_HANDLE 	handle  	= (L0_ISO15693_PICC_HANDLE)  h;
	    DriverM201  				pReader 	= (DriverM201)(h.m_reader);
	    pReader.m_syncLock.lock();
	    
	    BufferPack	        snd_packet  = (pReader.pbSnd);
	    BufferPack	        recv_packet = (pReader.pbRecv);
	    
	    snd_packet.flush();
	    recv_packet.flush();
	    long blknoTmp = blkno;
	    if(blknoTmp < 0)
	    {
	    	blknoTmp = blknoTmp +256;
	    }
	    
	    // A negative byte value from GetBlockSize is shifted back into the range 0-255.
	    long PICC_BLOCK_SIZE = ((L0_ISO15693_PICC)h.m_picc).GetBlockSize();
	    
	    if(PICC_BLOCK_SIZE < 0)
	    {
	    	PICC_BLOCK_SIZE = PICC_BLOCK_SIZE + 256;
	    }
	    

	    snd_packet.WriteData((char)0x23f0);
	    snd_packet.WriteData(handle.m_AddressMode);
	    if(handle.m_AddressMode == 1)
	    {
	        snd_packet.WriteData(handle.m_uid, 0, 8);
	    }
	    snd_packet.WriteData(blkno);
	    snd_packet.WriteData((byte)(num_of_blks-1));
	    
	    // Unlike CmdReadMultiBlks2, the last transceive argument here is true. Timeout argument
	    // 1000.
	    int iret = pReader.transceive((char)0x23f0, snd_packet, recv_packet, 1000, true);
	    if (iret != 0)  
	    {
	    	pReader.m_syncLock.unlock();
	    	return iret; 
	    }
	    
	    // The reply needs at least 10 bytes: 8 UID bytes, one size byte and one count byte.
	    if (recv_packet.readable_length() < 10)
	    {
	    	pReader.m_syncLock.unlock();
	    	return -12;
	    }
	    
	    recv_packet.ReadData(respUID, 8);
	    
	    // Both header bytes arrive as value minus one. DB_SIZE is read but not used afterwards,
	    // and DB_N gives the number of entries.
	    byte DB_SIZE = recv_packet.ReadData();
	    DB_SIZE = (byte)(DB_SIZE + 1);
	    byte DB_N = recv_packet.ReadData();
	    DB_N = (byte)(DB_N + 1);

	    // Each entry is one byte more than a block. With 4-byte blocks and DB_N of 8, 40 bytes
	    // must remain, or the method returns -12.
	    int blocksSize = (int) ((PICC_BLOCK_SIZE+1)*DB_N);
	    if (recv_packet.readable_length() < blocksSize)
	    {
	    	pReader.m_syncLock.unlock();
	    	return -12;
	    }
	    	
	    if(!read_sec)                              //not care sec
	    {
	        // Without security status, each entry is taken as one status byte followed by one
	        // block of the tag's block size. Only the block data is kept.
	        int entrySize = (int)(PICC_BLOCK_SIZE+1);
	        byte block[] = new byte[entrySize];
	        for(int i=0;i< DB_N;i++)
	        {
	        	recv_packet.ReadData(block,entrySize);
	            dataBlock.WriteData(block,1,entrySize-1); 
	        }
	        
	    }
	    else
	    {
	        // With security status, blocksSize bytes are copied as received, including the leading
	        // byte of each entry.
	        dataBlock.WriteData(recv_packet.GetReadtableBuffer(), 0, blocksSize);
	    }
	    
	    // Written only on success. The caller resets it to 0 before each call.
	    numBlksRead[0] = DB_N;
	    
	    pReader.m_syncLock.unlock();
	    
	    return 0;  
	}
	
	/**
	 * Writes up to 255 blocks from m_reqBlocksData in requests of at most 8 blocks through
	 * CmdWriteMultipleBlks. It stops when either the block count or the data bytes run out.
	 */
	private static int CmdWriteMultipleBlksUnlimited(L0_PICC_HANDLE h, SpecTagAccess p)
	{
	    SpecWriteMultipleBlocks pAccess = (SpecWriteMultipleBlocks)p;
	    
	    if (h == null || p == null) 
	        return -3; 
	    
	    byte  blkno, blockLimitation = 8;
	    int   tocompleted;
	    int   offset, BlockWritten;
	    byte[] pdata;
	    int nLeft;
	    
	    blkno = (byte)(pAccess.m_reqStartBlock&0xff);
	    tocompleted = pAccess.m_reqNumOfBlockToWrite&0xff;
	    // The whole backing array is used, together with getBufferLen, with no read offset taken
	    // into account.
	    pdata = pAccess.m_reqBlocksData.GetBuffer();
	    nLeft = pAccess.m_reqBlocksData.getBufferLen();
	    offset = 0;
	    
	    byte[] nToWrite = new byte[1];
	    byte[] nToWrite2 = new byte[1];

	    
	    // Either limit ends the loop. For example, with 10 blocks requested but only 20 data bytes
	    // of 4-byte blocks, the first request of 8 blocks consumes all 20 bytes and the loop ends.
	    while (tocompleted > 0 && nLeft > 0)
	    {
	        byte nRequest;
	        if (tocompleted > blockLimitation)
	            nRequest = blockLimitation;
	        else
	            nRequest = (byte)tocompleted;
	        
	        nToWrite[0] = 0;
	        nToWrite2[0] = 0;
	        
	        int iret = CmdWriteMultipleBlks(h, blkno, nRequest, pdata, offset, nLeft, nToWrite, nToWrite2); 
	        if (iret != 0) 
	        	return iret;  
	       
	        BlockWritten = nToWrite[0];
	        // A chunk that writes fewer blocks than requested ends the loop without an error code.
	        if (BlockWritten < nRequest) 
	            break; 
	        
	        blkno = (byte)(blkno + nRequest); 
	        tocompleted -= nRequest; 
	        // Offset and the remaining count move by the bytes actually copied, which can be less
	        // than the chunk's block size times its count.
	        offset += nToWrite2[0];
	        nLeft -= nToWrite2[0];
	    }
    
	    return 0; 
	}
	
	/**
	 * Copies up to numBlks blocks from blkdata at byteOffset into a zero-filled staging array and
	 * sends them with reader command 0x24f0. The blocks written and the bytes copied are reported
	 * through the two arrays.
	 */
	private static int CmdWriteMultipleBlks(L0_PICC_HANDLE h,     byte blkno, byte numBlks, byte[] blkdata, int byteOffset,int nSize, byte[] blksWritten, byte[] bytesWritten) 
	{
	    L0_ISO15693_PICC_HANDLE handle = (L0_ISO15693_PICC_HANDLE)h; 
	    DriverM201         pReader = (DriverM201)(h.m_reader);
	    // 64 bytes, enough for 8 blocks of up to 8 bytes each. Its zero fill becomes padding when
	    // less data is supplied.
	    byte[] EightBlocks = new byte[64];
	    
	    pReader.m_syncLock.lock();
	    
	    BufferPack	        snd_packet = (pReader.pbSnd);
	    BufferPack	        recv_packet = (pReader.pbRecv);
	    
	    snd_packet.flush();
	    recv_packet.flush();
	    
	    byte     SIZE;
	    
	    SIZE = (byte)((L0_ISO15693_PICC)h.m_picc).GetBlockSize();
	    // At most 8 blocks per frame, whatever the caller asks for.
	    if (numBlks > 8)
	        numBlks = 8;
	    
	    int nCopy;
	    // nCopy is the smaller of the blocks' size and the data left. With 4-byte blocks, 8 blocks
	    // and 20 bytes left, 20 bytes are copied and 12 zero bytes follow them.
	    nCopy = numBlks * SIZE;
	    if (nCopy > nSize)
	        nCopy = nSize;
	    
	    System.arraycopy(blkdata, byteOffset, EightBlocks,  0, nCopy);
	    
	    snd_packet.WriteData((char)0x24f0);
	    snd_packet.WriteData(handle.m_AddressMode);
	    if(handle.m_AddressMode == 1)
	    {
	        snd_packet.WriteData(handle.m_uid, 0, 8);
	    }
	    
	    snd_packet.WriteData(blkno);
	    snd_packet.WriteData((byte)(numBlks-1));
	    // Always SIZE*numBlks bytes are sent, so a short tail is padded with zeros from
	    // EightBlocks.
	    snd_packet.WriteData(EightBlocks, 0, SIZE*numBlks);
	    
	    int iret = pReader.transceive((char)0x24f0, snd_packet, recv_packet, 500, false);
	    if (iret != 0)  
	    {
	        pReader.m_syncLock.unlock();
	        return iret; 
	    }
	    
	    // On success the full numBlks is reported. No block count is read from the reply.
	    blksWritten[0] = numBlks;
	    bytesWritten[0] = (byte) nCopy;
	    
	    iret = 0;
	    
	    pReader.m_syncLock.unlock();
	    return iret; 
	}
	
	/**
	 * Sends reader command 0x22f0 to lock up to 8 blocks from blkno. On success it reports the
	 * number of blocks requested, after the cap, through the optional Byte box.
	 */
	private static int CmdLockMultipleBlocks(L0_PICC_HANDLE h,byte blkno, byte blknum, Byte blkLocked )
	{
	    L0_ISO15693_PICC_HANDLE handle = (L0_ISO15693_PICC_HANDLE)h; 
	    DriverM201         pReader = (DriverM201)(h.m_reader);
	    
	    pReader.m_syncLock.lock();
	    
	    BufferPack	        snd_packet  = (pReader.pbSnd);
	    BufferPack	        recv_packet = (pReader.pbRecv);
	    
	    snd_packet.flush();
	    recv_packet.flush();
	    
	    // Counts above 8 are cut to 8.
	    if (blknum > 8)
	        blknum = 8; 
	    
	    snd_packet.WriteData((char)0x22f0);
	    snd_packet.WriteData(handle.m_AddressMode);
	    if(handle.m_AddressMode == 1)
	    {
	        snd_packet.WriteData(handle.m_uid, 0, 8);
	    }
	    snd_packet.WriteData(blkno);
	    snd_packet.WriteData((byte)(blknum-1));
	    
	    
	    int iret = pReader.transceive((char)0x22f0, snd_packet, recv_packet, 500, false);
	    if (iret != 0)  
	    {
	    	pReader.m_syncLock.unlock();
	    	return iret; 
	    }
	    
	    // A null box is allowed, and the count is then simply not reported.
	    if (blkLocked != null)
	    {
	        NdkSupport.SetByteValue(blkLocked, blknum);
	    }
	    
	    iret = 0;
	    
	    pReader.m_syncLock.unlock(); 
	    return iret;
	}
	
	/**
	 * Locks up to 255 blocks in requests of at most 8 blocks, moving the start block by the count
	 * each request reports.
	 */
	private static int CmdLockMultipleBlocksUnlimited( L0_PICC_HANDLE h, SpecTagAccess p)
	{
	    SpecLockMultipleBlocks pAccess = (SpecLockMultipleBlocks)p;
	    
	    if (h == null || p == null)
	        return -3; 
	    
	    byte	blkno;
	    int	blknum;
	    Byte	NumOfBlocksLocked;
	    byte blkLimitation = 8;
	    // Start and count keep only their low 8 bits.
	    blkno   = (byte) pAccess.m_reqStartBlock;
	    blknum  = pAccess.m_reqNumOfBlock & 0xff;
	    
	    NumOfBlocksLocked = 0;
	    
	    while (blknum>0)
	    {
	        // For example, 20 blocks are locked as 8, 8 and 4.
	        byte nLock = (byte)Math.min(blknum, blkLimitation);
	        
	        NumOfBlocksLocked = new Byte((byte)0); // own box: written by CmdLockMultipleBlocks
	        
	        int ret = CmdLockMultipleBlocks(h, blkno, nLock, NumOfBlocksLocked); 
	        if (ret != 0)  
	        	return ret; 
	        
	        // A request that reports fewer blocks than asked ends the loop with 0.
	        if (NumOfBlocksLocked < nLock) 
	            break; 
	        
	        blkno = (byte)(blkno + NumOfBlocksLocked);
	        blknum -= NumOfBlocksLocked;
	        
	    }
	    
	    return 0; 
	}
	
	/**
	 * Sends reader command 0x29f0 with the address mode, optional UID and the DSFID byte. No reply
	 * data is read.
	 */
	private static int CmdWriteDSFID(L0_PICC_HANDLE h,SpecTagAccess p)
	{
	    L0_ISO15693_PICC_HANDLE handle = (L0_ISO15693_PICC_HANDLE)h;
	    DriverM201                 pReader = (DriverM201)h.m_reader;
	    SpecWriteDSFID              Access = (SpecWriteDSFID)p;
	    
	    if (h == null || p == null) 
	        return -3; 
	    
	    pReader.m_syncLock.lock();
	    
	    BufferPack	   snd_packet  = (pReader.pbSnd);
	    BufferPack	   recv_packet = (pReader.pbRecv);
	    
	    snd_packet.flush();
	    recv_packet.flush();
	    
	    byte dsfid=0;
	    dsfid  = Access.m_DSFID;
	    
	    snd_packet.WriteData((char)0x29f0);
	    snd_packet.WriteData(handle.m_AddressMode);
	    if(handle.m_AddressMode == 1)
	    {
	        snd_packet.WriteData(handle.m_uid, 0, 8);
	    }
	    snd_packet.WriteData(dsfid);
	    
	    int iret = pReader.transceive((char)0x29f0, snd_packet, recv_packet, 500, false);
	    // The lock is released before the result is tested, so every exit leaves it free.
	    pReader.m_syncLock.unlock();
	    
	    if (iret != 0)
	    	return iret;	    	
	    
	    
	    return 0; 
	}
	
	/**
	 * Sends reader command 0x2af0 with only the address mode and optional UID.
	 */
	private static int CmdLockDSFID ( L0_PICC_HANDLE h,SpecTagAccess p)
	{
	    L0_ISO15693_PICC_HANDLE handle = (L0_ISO15693_PICC_HANDLE)h;
	    DriverM201                 pReader = (DriverM201)(h.m_reader);
	    
	    pReader.m_syncLock.lock();
	    
	    BufferPack	   snd_packet  = (pReader.pbSnd);
	    BufferPack	   recv_packet = (pReader.pbRecv);
	    
	    snd_packet.flush();
	    recv_packet.flush();
	    
	    snd_packet.WriteData((char)0x2af0);
	    snd_packet.WriteData(handle.m_AddressMode);
	    if(handle.m_AddressMode == 1)
	    {
	        snd_packet.WriteData(handle.m_uid, 0, 8);
	    }
	    
	   int iret = pReader.transceive((char)0x2af0, snd_packet, recv_packet, 500, false);
	    pReader.m_syncLock.unlock();
	    
	    if (iret != 0)
	    	return iret;	    	
	    
	     return 0; 
	}
	
	/**
	 * Sends reader command 0x27f0 with the address mode, optional UID and the AFI byte, in the
	 * same form as CmdWriteDSFID.
	 */
	private static int CmdWriteAFI (L0_PICC_HANDLE h,SpecTagAccess p)
	{
	    L0_ISO15693_PICC_HANDLE handle = (L0_ISO15693_PICC_HANDLE)h;
	    DriverM201                 pReader = (DriverM201)(h.m_reader);
	    SpecWriteAFI                Access = (SpecWriteAFI)p;
	    
	    if (h == null || p == null) 
	        return -3; 
	    
	    pReader.m_syncLock.lock();
	    
	    BufferPack	   snd_packet  = (pReader.pbSnd);
	    BufferPack	   recv_packet = (pReader.pbRecv);
	    
	    snd_packet.flush();
	    recv_packet.flush();
	    
	    byte afi=0;
	    afi  = Access.m_AFI;
	    
	    snd_packet.WriteData((char)0x27f0);
	    snd_packet.WriteData(handle.m_AddressMode);
	    if(handle.m_AddressMode == 1)
	    {
	        snd_packet.WriteData(handle.m_uid, 0, 8);
	    }
	    snd_packet.WriteData(afi);
	    
	    int iret = pReader.transceive((char)0x27f0, snd_packet, recv_packet, 500, false);
	    pReader.m_syncLock.unlock();
	    
	    if (iret != 0)
	    	return iret;	    	
	    
	    return 0; 
	}
	
		/**
		 * Sends reader command 0x28f0 with no payload after the address part.
		 */
		private static int CmdLockAFI (L0_PICC_HANDLE h,SpecTagAccess p)
	{
	    L0_ISO15693_PICC_HANDLE handle = (L0_ISO15693_PICC_HANDLE)h;
	    DriverM201                 pReader = (DriverM201)(h.m_reader);
	    
	    pReader.m_syncLock.lock();
	    
	    BufferPack	   snd_packet = (pReader.pbSnd);
	    BufferPack	   recv_packet = (pReader.pbRecv);
	    
	    snd_packet.flush();
	    recv_packet.flush();
	    
	    snd_packet.WriteData((char)0x28f0);
	    snd_packet.WriteData(handle.m_AddressMode);
	    if(handle.m_AddressMode == 1)
	    {
	        snd_packet.WriteData(handle.m_uid, 0, 8);
	    }
	    
	    int iret = pReader.transceive((char)0x28f0, snd_packet, recv_packet, 500, false);
	    pReader.m_syncLock.unlock();
	    
	    if (iret != 0)
	    	return iret;	    	
	    
	    return 0; 
	}
	
	/**
	 * Builds the EAS frame layout shared with the other three EAS helpers. The command word is
	 * followed by byte 0x04, byte 0x01 and then the address mode. In the 0x..f0 commands, the
	 * address mode comes right after the command word.
	 */
	private static int CmdEnableEAS ( L0_PICC_HANDLE h,SpecTagAccess p)
	{
	    L0_ISO15693_PICC_HANDLE handle = (L0_ISO15693_PICC_HANDLE)h;
	    DriverM201                 pReader = (DriverM201)(h.m_reader);
	  
	    pReader.m_syncLock.lock();
	    
	    BufferPack	   snd_packet = (pReader.pbSnd);
	    BufferPack	   recv_packet= (pReader.pbRecv);
	    
	    snd_packet.flush();
	    recv_packet.flush();
	    
	    snd_packet.WriteData((char)0xa2fa);
	    snd_packet.WriteData((byte)0x04);       //IC厂商代码
	    snd_packet.WriteData((byte)0x01);
	    snd_packet.WriteData(handle.m_AddressMode);
	    if(handle.m_AddressMode == 1)
	    {
	        snd_packet.WriteData(handle.m_uid, 0, 8);
	    }
	    
	    int iret = pReader.transceive((char)0xa2fa, snd_packet, recv_packet, 500, false);
	    pReader.m_syncLock.unlock();
	    
	    if (iret != 0)
	    	return iret;
	    
	    return 0; 
	}
	
	/**
	 * Same frame as CmdEnableEAS under command word 0xa3fa. The transceive result is returned as
	 * it is.
	 */
	private static int CmdDisableEAS ( L0_PICC_HANDLE h,SpecTagAccess p)
	{
	    L0_ISO15693_PICC_HANDLE handle = (L0_ISO15693_PICC_HANDLE)h;
	    DriverM201                 pReader = (DriverM201)(h.m_reader);
	    
	    pReader.m_syncLock.lock();
	    
	    BufferPack	   snd_packet  = (pReader.pbSnd);
	    BufferPack	   recv_packet = (pReader.pbRecv);
	    
	    snd_packet.flush();
	    recv_packet.flush();
	    
	    snd_packet.WriteData((char)0xa3fa);
	    snd_packet.WriteData((byte)0x04);     //IC厂商代码
	    snd_packet.WriteData((byte)0x01);
	    snd_packet.WriteData(handle.m_AddressMode);
	    if(handle.m_AddressMode == 1)
	    {
	        snd_packet.WriteData(handle.m_uid, 0, 8);
	    }
	    
	    int iret = pReader.transceive((char)0xa3fa, snd_packet, recv_packet, 500, false);
	    pReader.m_syncLock.unlock();
	    
	    return iret;
	}
	
	/**
	 * Same frame under command word 0xa4fa. No reply data is examined.
	 */
	private static int CmdLockEAS ( L0_PICC_HANDLE h,SpecTagAccess p)
	{
	    L0_ISO15693_PICC_HANDLE handle = (L0_ISO15693_PICC_HANDLE)h;
	    DriverM201                 pReader = (DriverM201)(h.m_reader);
	  
	    pReader.m_syncLock.lock();
	    
	    BufferPack	   snd_packet   = (pReader.pbSnd);
	    BufferPack	   recv_packet  = (pReader.pbRecv);
	    
	    snd_packet.flush();
	    recv_packet.flush();
	    
	    snd_packet.WriteData((char)0xa4fa);
	    snd_packet.WriteData((byte)0x04);     //IC厂商代码
	    snd_packet.WriteData((byte)0x01);
	    snd_packet.WriteData(handle.m_AddressMode);
	    if(handle.m_AddressMode == 1)
	    {
	        snd_packet.WriteData(handle.m_uid, 0, 8);
	    }
	    
	    int iret = pReader.transceive((char)0xa4fa, snd_packet, recv_packet, 500, false);
	    pReader.m_syncLock.unlock();
	    
	    return iret;
	}
	
		/**
		 * Sends command word 0xa5fa and stores the third reply byte in m_respFlag.
		 */
		private static int CmdEASCheck( L0_PICC_HANDLE h,SpecTagAccess p)
	{
	    L0_ISO15693_PICC_HANDLE handle = (L0_ISO15693_PICC_HANDLE)h;
	    DriverM201                 pReader = (DriverM201)(h.m_reader);
	    SpecEASCheck           pAccess = (SpecEASCheck)p;
	    
	    pReader.m_syncLock.lock();
	    
	    BufferPack	   snd_packet  = (pReader.pbSnd);
	    BufferPack	   recv_packet = (pReader.pbRecv);
	    
	    snd_packet.flush();
	    recv_packet.flush();
	    
	    snd_packet.WriteData((char)0xa5fa);
	    snd_packet.WriteData((byte)0x04);     //IC厂商代码
	    snd_packet.WriteData((byte)0x01);
	    snd_packet.WriteData(handle.m_AddressMode);
	    if(handle.m_AddressMode == 1)
	    {
	        snd_packet.WriteData(handle.m_uid, 0, 8);
	    }
	    
	    int iret = pReader.transceive((char)0xa5fa, snd_packet, recv_packet, 500, false);
	    if (iret != 0)  
	    {
	        pReader.m_syncLock.unlock();
	        return iret;   	
	    }
	    
	    // The reply needs at least 3 bytes. A shorter reply returns -12.
	    if (recv_packet.readable_length() < 3)  
	    {
	        pReader.m_syncLock.unlock();
	        return -12;
	    }
	    
	    recv_packet.ReadData();//FLAg
	    recv_packet.ReadData();//IC参数
	    byte EAS_flag = recv_packet.ReadData();
	    
	    
	    // A nonzero EAS byte also requires at least 32 more bytes in the reply. Those bytes are
	    // checked but not read.
	    if( EAS_flag!=0x00 && recv_packet.readable_length() < 32)
	    {
	        pReader.m_syncLock.unlock();
	        return -12;
	    }
	    
	     pAccess.m_respFlag = EAS_flag;
	    
	    iret = 0;
	    
	    pReader.m_syncLock.unlock();
	    return iret;
	}
	    
	/**
	 * Reads one ST25DV04K block by sending command byte 0x30 through the application layer's
	 * transparent read. Everything left in the reply after the check is copied into
	 * m_respBlocksData.
	 */
	public static int ST25DV_ReadSingleBlks(L0_PICC_HANDLE h,SpecTagAccess p)
	{
	    SpecReadSingleBlock  pAccess = (SpecReadSingleBlock)p;
	    
	    L0_ISO15693_PICC_HANDLE	hpicc  = (L0_ISO15693_PICC_HANDLE)h;
	    AN_RD5200_APL_ISO15693	apl    = (AN_RD5200_APL_ISO15693)((AN_RD5200_PICC_ST25DV04K_JF)(hpicc.m_picc)).m_apl;		    
	    DriverM201  			pReader = (DriverM201)(h.m_reader);
	    BufferPack	            snd   = (pReader.pbSnd);
	    BufferPack	            recv  = (pReader.pbRecv);	   
	    
	    int iret;
	    snd.flush();
	    recv.flush();
	    
	    hpicc = (L0_ISO15693_PICC_HANDLE)h;
	    // The option bit follows m_reqReadSecSta, so the reply can include security-status bytes
	    // as well as block data.
	    byte flag = apl.FormatProtocolFlag(true, true, hpicc.m_AddressMode,false,pAccess.m_reqReadSecSta);
	    
	    snd.WriteData(flag);
	    snd.WriteData((byte)0x30);             //命令码
	    if(hpicc.m_AddressMode == 1)
	    {
	        snd.WriteData(hpicc.m_uid, 0, 8);
	    }
	    // The start address goes through the char overload of WriteData, as the block numbers do
	    // in the other ST25DV commands.
	    snd.WriteData((char)pAccess.m_reqStartAddr);    
	    
	    iret = apl.TransparentRead((byte)0,snd, recv, (char)20);
	    if (iret != 0)
	    	return iret;
	    
	    iret = apl.CheckTransparentReadResult(recv, 0);
	    if (iret != 0)
	    	return iret;
	    
	    // A reply with no data after the check returns -11, a different code from the -12 used by
	    // the generic reads.
	    int readable_length = recv.readable_length() ;
	    if (readable_length <= 0)
	    	return -11;
	    
	    pAccess.m_respBlocksData.WriteData(recv.GetReadtableBuffer(), 0, recv.readable_length());
	    
	    return 0;
	}
	
	/**
	 * Writes one 4-byte ST25DV04K block with command byte 0x31. If more than 4 bytes are supplied,
	 * only the first 4 unread bytes are sent.
	 */
	public static int STDV25_WriteSingleBlks(L0_PICC_HANDLE h,SpecTagAccess p)
	{
	    SpecWriteSingleBlock 	pAccess  = (SpecWriteSingleBlock)p;
	    
	    
	    L0_ISO15693_PICC_HANDLE hpicc = (L0_ISO15693_PICC_HANDLE)h;
	    AN_RD5200_APL_ISO15693     apl    = (AN_RD5200_APL_ISO15693)((AN_RD5200_PICC_ST25DV04K_JF)(hpicc.m_picc)).m_apl;
	    DriverM201  				pReader = (DriverM201)(h.m_reader);
	    BufferPack	   				snd   = (pReader.pbSnd);
	    BufferPack	   				recv  = (pReader.pbRecv);
	    
	    snd.flush();
	    recv.flush();
	    
	    // Fewer than 4 unread bytes returns -3 before any frame is built.
	    if(pAccess.m_reqBlocksData.readable_length() < 4)
	    	return -3;
	    
	    byte flag = apl.FormatProtocolFlag(true, true, hpicc.m_AddressMode,false,false);
	    snd.WriteData(flag);
	    snd.WriteData((byte)0x31);            //命令码
	    if(hpicc.m_AddressMode == 1)
	    {
	        snd.WriteData(hpicc.m_uid, 0, 8);
	    }
	
	    snd.WriteData((char)pAccess.m_reqStartBlock);
	    snd.WriteData(pAccess.m_reqBlocksData.GetReadtableBuffer(), 0, 4);
	    
	    // Timeout argument 50. The result of the transparent write is the only success signal.
	    int iret = apl.TransparentWrite((byte)0,snd,50);	
	    if (iret != 0)
	    	return iret;
	    
	    return 0;
	    
	}
	
	/**
	 * Reads m_reqNumBlkToRead ST25DV04K blocks in one command-0x33 exchange. The reply is cut into
	 * whole 4-byte blocks, or 5-byte blocks when security status is requested.
	 */
	public static int ST25DV_ReadMultiBlks(L0_PICC_HANDLE h,SpecTagAccess p) 
	{
	    SpecReadMultipleBlocks	pAccess	= (SpecReadMultipleBlocks)p;
	    
	    L0_ISO15693_PICC_HANDLE	hpicc  = (L0_ISO15693_PICC_HANDLE)h;
	    AN_RD5200_APL_ISO15693	apl    = (AN_RD5200_APL_ISO15693)((AN_RD5200_PICC_ST25DV04K_JF)(hpicc.m_picc)).m_apl;		    
	    DriverM201  			pReader = (DriverM201)(h.m_reader);
	    BufferPack	   			snd = (pReader.pbSnd);
	    BufferPack	            recv = (pReader.pbRecv);	    
	    int 					blockSize = 4;
	    
	    int iret;
	    snd.flush(); 
	    recv.flush(); 
	    
	    byte flag = apl.FormatProtocolFlag(true, true, hpicc.m_AddressMode,false,pAccess.m_reqReadSecSta); 
	    // With security status, each block carries one extra byte, so 4 becomes 5.
	    if(pAccess.m_reqReadSecSta) 
    		blockSize += 1; 
	    
	    snd.WriteData(flag); 
	    snd.WriteData((byte)0x33);    //命令码
	    if(hpicc.m_AddressMode == 1)
	    {
	        snd.WriteData(hpicc.m_uid, 0, 8);
	    }

	    snd.WriteData((char)pAccess.m_reqStartAddr);
	    // The count goes out as n-1 through the char overload.
	    snd.WriteData((char)(pAccess.m_reqNumBlkToRead-1));
	    // The timeout grows with the count: 10*n+10, so 3 blocks wait with 40.
	    iret = apl.TransparentRead((byte)0,snd, recv, (char)(10*pAccess.m_reqNumBlkToRead+10));
	    if (iret != 0)
	    	return iret;
	    
	    iret = apl.CheckTransparentReadResult(recv, 0);
	    if (iret != 0)
	    	return iret;
	    
	    // Only whole blocks are kept. For example, 17 bytes of 4-byte blocks report 4 blocks and
	    // copy 16 bytes.
	    long blockNum = recv.readable_length()/blockSize;
	    pAccess.m_respNumRead = (int)blockNum; 
	    pAccess.m_respBlocksData.WriteData(recv.GetReadtableBuffer(), 0, (int)blockNum*blockSize);
	    
	    return 0;
	}
	
	/**
	 * Writes blocks one at a time through STDV25_WriteSingleBlks, 4 bytes each. The loop stops
	 * when either the block count or the data runs out.
	 */
	public static int ST25DV_WriteMultipleBlks(L0_PICC_HANDLE h, SpecTagAccess p)
	{
	    SpecWriteMultipleBlocks pAccess = (SpecWriteMultipleBlocks)p;
	    
	    L0_ISO15693_PICC_HANDLE hpicc = (L0_ISO15693_PICC_HANDLE)h;
	    AN_RD5200_APL_ISO15693     m_apl    = (AN_RD5200_APL_ISO15693)((AN_RD5200_PICC_ST25DV04K_JF)(hpicc.m_picc)).m_apl;
	    DriverM201  				pReader = (DriverM201)(h.m_reader);
	    BufferPack	   				snd   = (pReader.pbSnd);
	    BufferPack	   				recv  = (pReader.pbRecv);
	         
	    snd.flush();
	    recv.flush();
	    
	    if (h == null || p == null)
	        return -3;
	    
	    
	    long   blkno, tocompleted; 
	    int   offset;
	    byte[] pdata;
	    int nLeft;
	    
	    // Unlike CmdWriteMultipleBlksUnlimited, start and count are not masked to 8 bits, and the
	    // data is taken from the buffer's unread part.
	    blkno = pAccess.m_reqStartBlock;
	    tocompleted = pAccess.m_reqNumOfBlockToWrite;
	    pdata = pAccess.m_reqBlocksData.GetReadtableBuffer();
	    nLeft = pAccess.m_reqBlocksData.readable_length();
	    offset = 0;
	    
	    while (tocompleted > 0 && nLeft > 0)
	    {
	        // A fresh request object for each block, so no data carries over between writes.
	        SpecWriteSingleBlock wp =  SpecWriteSingleBlock.Create_2();
	        wp.m_reqStartBlock = blkno;
	        // A short tail is padded with zeros. For example, 10 bytes for 5 blocks give writes of
	        // 4, 4 and 2+2 bytes, then nLeft drops below zero and the loop ends.
	        int nCopy = nLeft < 4 ? nLeft : 4;
	        wp.m_reqBlocksData.WriteData(pdata, offset, nCopy);
	        if (nCopy < 4)
	            wp.m_reqBlocksData.WriteData(new byte[4 - nCopy], 0, 4 - nCopy);
	        
	        // The first failing block write ends the loop. Blocks already written stay written.
	        int iret = STDV25_WriteSingleBlks(h, wp);
	        if (iret != 0)  
	        	return iret;  
	        
	        blkno += 1;
	        tocompleted -= 1;
	        offset += 4;
	        nLeft -= 4;
	    }
	    
	    return 0;
	}
	
	/**
	 * Locks blocks one by one, from start block through count, with command byte 0x32. Each block
	 * is sent as its own request.
	 */
	public static int ST25DV_LockMutiBlks( L0_PICC_HANDLE h,SpecTagAccess p)
	{
	    SpecLockMultipleBlocks pAccess = (SpecLockMultipleBlocks)p;
	    
	    if (h == null || p == null)  
	        return -3;  
	    
	    char	blkno, blknum;
	    
	    // Start and count are narrowed to char, so they wrap modulo 65536. A count of 0 sends
	    // nothing.
	    blkno   = (char) pAccess.m_reqStartBlock;
	    blknum  = (char) pAccess.m_reqNumOfBlock;
	    
	    while (blknum>0)
	    {
	    	int iret = ST25DV_LockBlocks(h, blkno);
	        if (iret != 0)
	        	return iret;  
	        
	        blkno ++;
	        blknum--;
	    }
	    
	    return 0;
	}
	
	/**
	 * Sends one ST25DV04K lock request for a single block number, with timeout argument 25.
	 */
	private static int ST25DV_LockBlocks(L0_PICC_HANDLE h,char blkNum)
	{
	    L0_ISO15693_PICC_HANDLE hpicc = (L0_ISO15693_PICC_HANDLE)h;
	    AN_RD5200_APL_ISO15693     apl = (AN_RD5200_APL_ISO15693)((AN_RD5200_PICC_ST25DV04K_JF)(hpicc.m_picc)).m_apl;		    
	    DriverM201  				pReader = (DriverM201)(h.m_reader);
	    BufferPack	                snd = (pReader.pbSnd);
	    BufferPack	                recv = (pReader.pbRecv);
	       
	    
	    snd.flush();
	    recv.flush();
	    
	    byte flag = apl.FormatProtocolFlag(true, true, hpicc.m_AddressMode,false,false);
	    snd.WriteData(flag);
	    snd.WriteData((byte)0x32);        //命令码
	    if(hpicc.m_AddressMode == 1)
	    {
	        snd.WriteData(hpicc.m_uid, 0, 8);
	    }

	    // The block number goes through the char overload of WriteData.
	    snd.WriteData(blkNum);
	    
	    int iret = apl.TransparentWrite((byte)0,snd,25);	 
	    if (iret != 0)
	    	return iret;
	    
	    return 0;
	}
	
	/**
	 * Reads one ST25DV04K configuration register with command byte 0xa0 and the 0x02 byte. The
	 * register is chosen by Pointer, and its first reply byte goes into RegisterValue.
	 */
	public static int ST25DV04K_ReadConfiguration(L0_PICC_HANDLE h,SpecTagAccess p)
	{
	    SpecReadConfiguration pAccess = (SpecReadConfiguration)p;
	    
	    L0_ISO15693_PICC_HANDLE hpicc = (L0_ISO15693_PICC_HANDLE)h;
	    AN_RD5200_APL_ISO15693     apl = (AN_RD5200_APL_ISO15693)((AN_RD5200_PICC_ST25DV04K_JF)(hpicc.m_picc)).m_apl;		    
	    DriverM201  				pReader= (DriverM201)(h.m_reader);
	    BufferPack	                snd	= (pReader.pbSnd);
	    BufferPack	                recv	= (pReader.pbRecv);
	    
	    int iret;
	    snd.flush();
	    recv.flush();
	    
	    byte flag = apl.FormatProtocolFlag(true, true, hpicc.m_AddressMode,false,false);
	    snd.WriteData(flag);
	    snd.WriteData((byte)0xa0);                                   //命令码
	    snd.WriteData((byte)0x02);                                   //IC厂商代码
	    
	    if(hpicc.m_AddressMode == 1)
	    {
	        snd.WriteData(hpicc.m_uid, 0, 8);
	    }
	    snd.WriteData(pAccess.Pointer);
	    
	    iret = apl.TransparentRead((byte)0,snd, recv, (char)20);
	    if (iret != 0)
	    	return iret;
	    
	    iret = apl.CheckTransparentReadResult(recv, 0);
	    if (iret != 0)
	    	return iret;
	    
	    // An empty reply after the check returns -11 and leaves RegisterValue unchanged.
	    if (recv.readable_length() < 1)
	    	return -11;
	    
	    pAccess.RegisterValue = recv.ReadData();
	    
	    return 0;
	}
	
	
	/**
	 * Writes RegisterValue to the configuration register chosen by Pointer, using command byte
	 * 0xa1, with timeout argument 25.
	 */
	public static int ST25DV04K_WriteConfiguration( L0_PICC_HANDLE h,SpecTagAccess p)
	{
	    SpecWriteConfiguration pAccess = (SpecWriteConfiguration)p;
	    
	    L0_ISO15693_PICC_HANDLE hpicc = (L0_ISO15693_PICC_HANDLE)h;
	    AN_RD5200_APL_ISO15693     apl = (AN_RD5200_APL_ISO15693)((AN_RD5200_PICC_ST25DV04K_JF)(hpicc.m_picc)).m_apl;		    
	    DriverM201  				pReader = (DriverM201)(h.m_reader);
	    BufferPack	                snd = (pReader.pbSnd);
	    BufferPack	                recv = (pReader.pbRecv);
	    
	    snd.flush();
	    recv.flush();
	    
	    byte flag = apl.FormatProtocolFlag(true, true, hpicc.m_AddressMode,false,false);
	    snd.WriteData(flag);
	    snd.WriteData((byte)0xa1);
	    snd.WriteData((byte)0x02);
	    if(hpicc.m_AddressMode == 1)
	    {
	        snd.WriteData(hpicc.m_uid, 0, 8);
	    }

	    snd.WriteData(pAccess.Pointer);
	   	 
	    snd.WriteData(pAccess.RegisterValue);
	    
	    int iret = apl.TransparentWrite((byte)0,snd, 25);
	    if (iret != 0)
	    	return iret;
	    
	    return 0;
	}
	
	/**
	 * Writes Data to the dynamic register chosen by Pointer, using command byte 0xae. No reply is
	 * parsed.
	 */
	public static int ST25DV04K_WriteDynamicConfiguration(L0_PICC_HANDLE h,SpecTagAccess p)
	{
	    SpecWriteDynamicConfiguration pAccess = (SpecWriteDynamicConfiguration)p;
	    
	    L0_ISO15693_PICC_HANDLE hpicc = (L0_ISO15693_PICC_HANDLE)h;
	    AN_RD5200_APL_ISO15693     apl = (AN_RD5200_APL_ISO15693)((AN_RD5200_PICC_ST25DV04K_JF)(hpicc.m_picc)).m_apl;		    
	    DriverM201  				pReader = (DriverM201)(h.m_reader);
	    BufferPack	   				snd = (pReader.pbSnd);
	    BufferPack	   				recv = (pReader.pbRecv);
	    
	    snd.flush();
	    recv.flush();
	    
	    byte flag = apl.FormatProtocolFlag(true, true, hpicc.m_AddressMode,false,false);
	    snd.WriteData(flag);
	     snd.WriteData((byte)0xae);                      //命令码
	    
	    snd.WriteData((byte)0x02);                      //IC厂商代码
	    if(hpicc.m_AddressMode == 1)
	    {
	        snd.WriteData(hpicc.m_uid, 0, 8);
	    }

	    snd.WriteData(pAccess.Pointer);
	    snd.WriteData(pAccess.Data);
	    
	    int iret = apl.TransparentWrite((byte)0,snd, 25);
	    if (iret != 0)
	    	return iret;
	    
	     return 0;
	}
	
	/**
	 * Sends command byte 0xb3 with the 0x02 byte, the password index and 8 password bytes. Success
	 * depends only on the transparent write's result.
	 */
	public static int ST25DV04K_PresentPassword( L0_PICC_HANDLE h,SpecTagAccess p)
	{
	    SpecPresentPassword pAccess = (SpecPresentPassword)p;
	   
	    L0_ISO15693_PICC_HANDLE hpicc = (L0_ISO15693_PICC_HANDLE)h;
	    AN_RD5200_APL_ISO15693     apl = (AN_RD5200_APL_ISO15693)((AN_RD5200_PICC_ST25DV04K_JF)(hpicc.m_picc)).m_apl;		    
	    DriverM201  				pReader = (DriverM201)(h.m_reader);
    	BufferPack	                snd = (pReader.pbSnd);
    	BufferPack	                recv = (pReader.pbRecv);
	    
	    
	    snd.flush();
	    recv.flush();
	    
	    byte flag = apl.FormatProtocolFlag(true, true, hpicc.m_AddressMode,false,false);
	    snd.WriteData(flag);
	   	snd.WriteData((byte)0xb3);
	    snd.WriteData((byte)0x02);
	    if(hpicc.m_AddressMode == 1)
	    {
	        snd.WriteData(hpicc.m_uid, 0, 8);
	    }

	    snd.WriteData(pAccess.mPasswordIdx);
	    // Exactly 8 bytes are taken from pwb, starting at index 0.
	    snd.WriteData(pAccess.pwb, 0, 8);
	    
	    int iret = apl.TransparentWrite((byte)0,snd, 50);
	    if (iret != 0)
	    	return iret;
	    
	    return 0;
	}
	
	/**
	 * Reads the dynamic register chosen by Pointer with command byte 0xad and stores the first
	 * reply byte in Data. An empty reply returns -11.
	 */
	public static int ST25DV04K_ReadDynamicConfiguration(L0_PICC_HANDLE h,SpecTagAccess p)
	{
	    SpecReadDynamicConfiguration pAccess = (SpecReadDynamicConfiguration)p;
	    
	  
	    L0_ISO15693_PICC_HANDLE hpicc = (L0_ISO15693_PICC_HANDLE)h;
	    AN_RD5200_APL_ISO15693     apl = (AN_RD5200_APL_ISO15693)((AN_RD5200_PICC_ST25DV04K_JF)(hpicc.m_picc)).m_apl;		    
	    DriverM201  				pReader= (DriverM201)(h.m_reader);
    	BufferPack	                snd = (pReader.pbSnd);
    	BufferPack	                recv = (pReader.pbRecv);
	    
	    snd.flush();
	    recv.flush();
	    
	    byte flag = apl.FormatProtocolFlag(true, true, hpicc.m_AddressMode,false,false);
	    snd.WriteData(flag);
	    
	    snd.WriteData((byte)0xad);                                     //命令码
	    snd.WriteData((byte)0x02);                                      //IC厂商代码
	    
	    if(hpicc.m_AddressMode == 1)
	        snd.WriteData(hpicc.m_uid, 0, 8);
	  
	    snd.WriteData(pAccess.Pointer);
	    
	    int iret = apl.TransparentRead((byte)0,snd, recv, (char)20);
	    if (iret != 0)
	    	return iret;
	    
	    iret = apl.CheckTransparentReadResult(recv, 0);
	    if (iret != 0)
	    	return iret;
	    
	    if (recv.readable_length() < 1)
	    	return -11;
	    
	    pAccess.Data = recv.ReadData();
	    
	     return 0;
	}
	
	/**
	 * Sends command byte 0xa9 with the gpo byte as its only payload, with timeout argument 25.
	 */
	public static int ST25DV04K_ManageGPO(L0_PICC_HANDLE h,SpecTagAccess p)
	{
	    SpecManageGPO pAccess = (SpecManageGPO)p;
	  
	    L0_ISO15693_PICC_HANDLE hpicc = (L0_ISO15693_PICC_HANDLE)h;
	    AN_RD5200_APL_ISO15693     apl = (AN_RD5200_APL_ISO15693)((AN_RD5200_PICC_ST25DV04K_JF)(hpicc.m_picc)).m_apl;		    
	    DriverM201  				pReader = (DriverM201)(h.m_reader);
    	BufferPack	                snd = (pReader.pbSnd);
    	BufferPack	                recv = (pReader.pbRecv);
	    
	    snd.flush();
	    recv.flush();
	    
	    byte flag = apl.FormatProtocolFlag(true, true, hpicc.m_AddressMode,false,false);
	    snd.WriteData(flag);
	    snd.WriteData((byte)0xa9);            //命令码
	    snd.WriteData((byte)0x02);            //IC厂商代码
	    if(hpicc.m_AddressMode == 1)
	    {
	        snd.WriteData(hpicc.m_uid, 0, 8);
	    }

	    snd.WriteData(pAccess.gpo);

	    int iret = apl.TransparentWrite((byte)0,snd,25);
	    if (iret != 0)
	    	return iret;
	    
	    return 0;
	}

}
