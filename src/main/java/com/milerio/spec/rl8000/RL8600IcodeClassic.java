/*
 * Routes ISO 15693 tag-access requests for ICODE SLI, SLIX and SLIX2 tags to one handler per
 * operation, chosen by the request's numeric access code. Each handler casts the generic
 * SpecTagAccess to its concrete subtype and reaches the application layer through h.m_picc.m_apl.
 * It packs the request fields into a params BufferPack in a fixed order and calls Transceive with
 * a TAG_CMD_CODING command. Handlers that read data then unpack the result buffer into the
 * request's m_resp fields, so the same object carries both input and output. Results are 0 on
 * success, the Transceive status passed through, or a negative local code for a bad argument or a
 * short response.
 */
package com.milerio.spec.rl8000;

import com.milerio.anapi.GFunction;
import com.milerio.andef.TAG_CMD_CODING;
import com.milerio.basetype.UINT16;
import com.milerio.basetype.UINT32;
import com.milerio.iso15693.tagaccess.SpecDestroy;
import com.milerio.iso15693.tagaccess.SpecEASCheck;
import com.milerio.iso15693.tagaccess.SpecEnablePrivacy;
import com.milerio.iso15693.tagaccess.SpecGetNxpSysInfo;
import com.milerio.iso15693.tagaccess.SpecGetRandom;
import com.milerio.iso15693.tagaccess.SpecGetRandomAndSetPwd;
import com.milerio.iso15693.tagaccess.SpecGetSysInfor;
import com.milerio.iso15693.tagaccess.SpecLockMultipleBlocks;
import com.milerio.iso15693.tagaccess.SpecLockPageProtection;
import com.milerio.iso15693.tagaccess.SpecLockPassword;
import com.milerio.iso15693.tagaccess.SpecPasswordProtect;
import com.milerio.iso15693.tagaccess.SpecPresetCounter;
import com.milerio.iso15693.tagaccess.SpecProtectPage;
import com.milerio.iso15693.tagaccess.SpecReadMultipleBlocks;
import com.milerio.iso15693.tagaccess.SpecReadSignature;
import com.milerio.iso15693.tagaccess.SpecSetPassword;
import com.milerio.iso15693.tagaccess.SpecWriteAFI;
import com.milerio.iso15693.tagaccess.SpecWriteDSFID;
import com.milerio.iso15693.tagaccess.SpecWriteEASID;
import com.milerio.iso15693.tagaccess.SpecWriteMultipleBlocks;
import com.milerio.iso15693.tagaccess.SpecWritePassword;
import com.milerio.l0.L0_APL;
import com.milerio.l0.L0_PICC;
import com.milerio.l0.L0_PICC_HANDLE;
import com.milerio.reader.DriverRL8000;
import com.milerio.spec.SpecTagAccess;
import com.milerio.transport.BufferPack;

public class RL8600IcodeClassic {
	
	/**
	 * Bytes per tag block. The read and write multiple-block handlers use it to size transfers,
	 * and it is a mutable public static, so changing it changes every later transfer.
	 */
	static public int BLOCK_SIZE = 4;
	static public  int EAS_DATA_SIZE = 32;
	static public  int BLOCK_CAPACITY = 28;
	
	/**
	 * Maps m_AccessCode to a handler through an if/else chain: 0 to 7 and 9 are the standard
	 * commands, and 0xa0 to 0xb5 are the custom ones. Code 8, and any code not in the chain,
	 * leaves iret at -3. The runtime type of tagAccess must match the code; otherwise the cast
	 * inside the handler throws ClassCastException.
	 */
	static public int ICODESLI_Access(L0_PICC_HANDLE h, SpecTagAccess tagAccess)
	{
		 
		// Returned unchanged when no branch matches the access code.
		int iret = -3;
		
		if(tagAccess.m_AccessCode == 0)
		{
			L0_PICC picc = (L0_PICC) h.m_picc;
			RL8600_APL_ISO15693 apl = (RL8600_APL_ISO15693) picc.m_apl;
			// Reset goes through the ISO 15693-specific application layer's CmdReset rather than
			// Transceive, so picc.m_apl must be an RL8600_APL_ISO15693 here.
			iret = apl.CmdReset(h);
			
		}else
		if(tagAccess.m_AccessCode == 7)
		{
			iret = CmdGetSysinfo(h,tagAccess);	
		}else
		if(tagAccess.m_AccessCode == 1)
		{
			iret = CmdReadMultipleBlocks(h,tagAccess);	
		}else
		if(tagAccess.m_AccessCode == 2)
		{
			iret = CmdWriteMultipleBlocks(h,tagAccess);	
		}else
			if(tagAccess.m_AccessCode == 9)
			{
				iret = CmdLockMultipleBlocks(h,tagAccess);	
			}else
		if(tagAccess.m_AccessCode == 5)
		{
			iret = CmdWriteDSFID(h,tagAccess);	
		}else
			if(tagAccess.m_AccessCode == 6)
			{
				iret = CmdLockDSFID(h,tagAccess);	
			}else
				if(tagAccess.m_AccessCode == 3)
				{
					iret = CmdWriteAFI(h,tagAccess);	
				}else
					if(tagAccess.m_AccessCode == 4)
					{
						iret = CmdLockAFI(h,tagAccess);	
					}else
						if(tagAccess.m_AccessCode == 0x0a0)
						{
							iret = CmdEnableEAS(h,tagAccess);	
						}else
							if(tagAccess.m_AccessCode == 0x0a1)
							{
								iret = CmdDisableEAS(h,tagAccess);	
							}else
								if(tagAccess.m_AccessCode == 0x0a2)
								{
									iret = CmdLockEAS(h,tagAccess);	
								}else
								if(tagAccess.m_AccessCode == 0x0a6)
								{
									iret = CmdEASCheck(h,tagAccess);	
								}else
									if(tagAccess.m_AccessCode == 0x0a7)
									{
										iret = CmdGetRandom(h,tagAccess);	
									}else
									if(tagAccess.m_AccessCode == 0x0aa)
									{
										iret = CmdLockPassword(h,tagAccess);	
									}else
										if(tagAccess.m_AccessCode == 0x0ab)
										{
											iret = CmdProtectAFIEAS(h,tagAccess);	
										}else
											if(tagAccess.m_AccessCode == 0x0a8)
											{
												iret = CmdSetPassword(h,tagAccess);	
											}else
												if(tagAccess.m_AccessCode == 0x0a9)
												{
													iret = CmdWritePassword(h,tagAccess);	
												}else
													if(tagAccess.m_AccessCode == 0x0ac)
													{
														iret = CmdGetRandomAndSetPassword(h,tagAccess);	
													}else
														if(tagAccess.m_AccessCode == 0x0ad)
														{
															iret = CmdWriteEASID(h,tagAccess);	
														}else
															if(tagAccess.m_AccessCode == 0x0ae)
															{
																iret = CmdGetNxpSysInfo(h,tagAccess);	
															}else
																if(tagAccess.m_AccessCode == 0x0af)
																{
																	iret = CmdReadSignature(h,tagAccess);	
																}else
																	if(tagAccess.m_AccessCode == 0x0b0)
																	{
																		iret = CmdEnable64BitPwd(h,tagAccess);	
																	}else
																		if(tagAccess.m_AccessCode == 0x0b1)
																		{
																			iret = CmdProtectPage(h,tagAccess);	
																		}else
																			if(tagAccess.m_AccessCode == 0x0b2)
																			{
																				iret = CmdLockPageProtection(h,tagAccess);	
																			}else
																				if(tagAccess.m_AccessCode == 0x0b3)
																				{
																					iret = CmdDestroy(h,tagAccess);	
																				}else
																					if(tagAccess.m_AccessCode == 0x0b4)
																					{
																						iret = CmdEnblePrivacy(h,tagAccess);	
																					}else
																						if(tagAccess.m_AccessCode == 0x0b5)
																						{
																						iret = CmdPresetCounter(h,tagAccess);	
																						}
					
		return iret;		 
	}
	
	
	
	
	
	
	/**
	 * Request layout is the initial count cast to char (Java's cast keeps only its low 16 bits),
	 * then a zero byte, then 1 or 0 for read-password protection. The response is not parsed; only
	 * the Transceive status is returned.
	 */
	private static int CmdPresetCounter(L0_PICC_HANDLE h, SpecTagAccess tagAccess) {
		
		BufferPack params = new BufferPack(0x80);
		BufferPack result = new BufferPack(0x80);
		
		L0_PICC picc = (L0_PICC) h.m_picc;
		RL8600_APL_ISO15693 apl = (RL8600_APL_ISO15693) picc.m_apl;
		
		SpecPresetCounter p = (SpecPresetCounter)tagAccess;
		
		
		params.WriteData((char) p.m_reqInitCnt);
		params.WriteData((byte) 0);
		params.WriteData((byte) (p.m_reqReadPwdProtect ? 1 : 0));
		
		return apl.Transceive(h,TAG_CMD_CODING.ICODE_SLIX2_ACC_PRESET_COUNTER,params,result);
	}
	
	
	/**
	 * The first byte is the reader's key selector from DriverRL8000.m_AuthKeySelect. Only when
	 * that selector is 0 is the 32-bit password from the request appended; with any other selector
	 * the request is that one byte alone.
	 */
	private static int CmdEnblePrivacy(L0_PICC_HANDLE h, SpecTagAccess tagAccess) {
		
		BufferPack params = new BufferPack(0x80);
		BufferPack result = new BufferPack(0x80);
		
		L0_PICC picc = (L0_PICC) h.m_picc;
		RL8600_APL_ISO15693 apl = (RL8600_APL_ISO15693) picc.m_apl;
		DriverRL8000 prdr = (DriverRL8000) h.m_reader;
		
		SpecEnablePrivacy p = (SpecEnablePrivacy)tagAccess;
		
		
		params.WriteData((byte) prdr.m_AuthKeySelect);
		
		if(prdr.m_AuthKeySelect == 0)
		{
			params.WriteData((int) p.m_reqPwd);
		}
	
		
		return apl.Transceive(h,TAG_CMD_CODING.ICODE_SLIX2_ACC_ENABLE_PRIVACY,params,result);
		
	}
	
	/**
	 * Uses the same key-selector-then-optional-password layout as the privacy handler; only the
	 * command code differs.
	 */
	private static int CmdDestroy(L0_PICC_HANDLE h, SpecTagAccess tagAccess) {
		
		BufferPack params = new BufferPack(0x80);
		BufferPack result = new BufferPack(0x80);
		
		L0_PICC picc = (L0_PICC) h.m_picc;
		RL8600_APL_ISO15693 apl = (RL8600_APL_ISO15693) picc.m_apl;
		DriverRL8000 prdr = (DriverRL8000) h.m_reader;
		
		SpecDestroy p = (SpecDestroy)tagAccess;
		
		params.WriteData((byte) prdr.m_AuthKeySelect);
		
		if(prdr.m_AuthKeySelect == 0)
		{
			params.WriteData((int) p.m_reqPwd);
		}
	
		
		return apl.Transceive(h,TAG_CMD_CODING.ICODE_SLIX2_ACC_DESTROY,params,result);
		
	}
	
	/**
	 * Sends just the page address; the result buffer is ignored.
	 */
	private static int CmdLockPageProtection(L0_PICC_HANDLE h, SpecTagAccess tagAccess) {
		
		BufferPack params = new BufferPack(0x80);
		BufferPack result = new BufferPack(0x80);
		
		L0_PICC picc = (L0_PICC) h.m_picc;
		RL8600_APL_ISO15693 apl = (RL8600_APL_ISO15693) picc.m_apl;
		
		
		SpecLockPageProtection p = (SpecLockPageProtection)tagAccess;
		
		params.WriteData(p.m_reqPageAddr);
		
		return  apl.Transceive(h,TAG_CMD_CODING.ICODE_SLIX2_ACC_LOCK_PAGE_PROTECTION,params,result);
		
	}
	
	/**
	 * Order matters: the protection pointer is written before the protection condition.
	 */
	private static int CmdProtectPage(L0_PICC_HANDLE h, SpecTagAccess tagAccess) {
		
		BufferPack params = new BufferPack(0x80);
		BufferPack result = new BufferPack(0x80);
		
		L0_PICC picc = (L0_PICC) h.m_picc;
		RL8600_APL_ISO15693 apl = (RL8600_APL_ISO15693) picc.m_apl;
		
		SpecProtectPage p = (SpecProtectPage)tagAccess;
		
		
		params.WriteData(p.m_reqPPPointer);
		params.WriteData(p.m_reqPPCondition);
		
		return  apl.Transceive(h,TAG_CMD_CODING.ICODE_SLIX2_ACC_PROTECT_PAGE,params,result);
		
	}
	
	/**
	 * Needs no request fields, so params stays empty and only the status is returned.
	 */
	private static int CmdEnable64BitPwd(L0_PICC_HANDLE h, SpecTagAccess tagAccess) {
		
		BufferPack params = new BufferPack(0x80);
		BufferPack result = new BufferPack(0x80);
		
		L0_PICC picc = (L0_PICC) h.m_picc;
		RL8600_APL_ISO15693 apl = (RL8600_APL_ISO15693) picc.m_apl;
		
		
		int iret = apl.Transceive(h,TAG_CMD_CODING.ICODE_SLIX2_ACC_ENABLE_64BIT_PWD,params,result);
		
		
		return iret;
		
	}
	
	/**
	 * On success the response must hold at least 32 bytes, or -12 is returned. Exactly 32 bytes
	 * are copied into m_respSignature, and anything beyond them is ignored.
	 */
	private static int CmdReadSignature(L0_PICC_HANDLE h, SpecTagAccess tagAccess) {
		
		BufferPack params = new BufferPack(0x80);
		BufferPack result = new BufferPack(0x80);
		
		L0_PICC picc = (L0_PICC) h.m_picc;
		RL8600_APL_ISO15693 apl = (RL8600_APL_ISO15693) picc.m_apl;
		
		SpecReadSignature p = (SpecReadSignature)tagAccess;
		
		
		int iret = apl.Transceive(h,TAG_CMD_CODING.ICODE_SLIX2_ACC_READ_SIGNATURE,params,result);
		if(iret != 0)
		{
			return iret;
		}
		
		if (result.readable_length() < 32) {
			return -12;
		}
		
		 result.ReadData(p.m_respSignature,32);
		
		return 0;
	}
	
	/**
	 * The 7-byte minimum covers three single bytes (protection pointer, protection conditions,
	 * lock bits) read in that order, plus the four-byte feature flags read last into a UINT32.
	 */
	private static int CmdGetNxpSysInfo(L0_PICC_HANDLE h, SpecTagAccess tagAccess) {
		
		BufferPack params = new BufferPack(0x80);
		BufferPack result = new BufferPack(0x80);
		
		L0_PICC picc = (L0_PICC) h.m_picc;
		RL8600_APL_ISO15693 apl = (RL8600_APL_ISO15693) picc.m_apl;
		
		SpecGetNxpSysInfo p = (SpecGetNxpSysInfo)tagAccess;
		
		
		int iret = apl.Transceive(h,TAG_CMD_CODING.ICODE_SLIX2_ACC_GET_NXP_SYSTEM_INFO,params,result);
		if(iret != 0)
		{
			return iret;
		}
		
		if (result.readable_length() < 7) {
			return -12;
		}
		
		UINT32 m_respFeatureFlags = new UINT32(0L);
		p.m_respPPPointer = result.ReadData();
		p.m_respPPConditions = result.ReadData();
		p.m_respLockBits = result.ReadData();
		result.ReadData(m_respFeatureFlags);
		
		// The temporary UINT32 is unwrapped so the request keeps a plain value.
		p.m_respFeatureFlags = m_respFeatureFlags.getValue();
		
		return 0;
	}
	
	/**
	 * The EAS ID is cast to char, so only its low 16 bits are sent.
	 */
	private static int CmdWriteEASID(L0_PICC_HANDLE h, SpecTagAccess tagAccess) {
		
		BufferPack params = new BufferPack(0x80);
		BufferPack result = new BufferPack(0x80);
		
		L0_PICC picc = (L0_PICC) h.m_picc;
		RL8600_APL_ISO15693 apl = (RL8600_APL_ISO15693) picc.m_apl;
		
		SpecWriteEASID p = (SpecWriteEASID)tagAccess;
		
		params.WriteData((char) p.m_reqEASID);
		
		return apl.Transceive(h,TAG_CMD_CODING.ICODE_SLIX2_ACC_WRITE_EAS_ID,params,result);
		
	}
	
	/**
	 * Layout is the password number, then the key selector, then the 32-bit password, which is
	 * sent only when the selector is 0.
	 */
	private static int CmdGetRandomAndSetPassword(L0_PICC_HANDLE h, SpecTagAccess tagAccess) {
		
		BufferPack params = new BufferPack(0x80);
		BufferPack result = new BufferPack(0x80);
		
		L0_PICC picc = (L0_PICC) h.m_picc;
		RL8600_APL_ISO15693 apl = (RL8600_APL_ISO15693) picc.m_apl;
		DriverRL8000 prdr = (DriverRL8000) h.m_reader;
		SpecGetRandomAndSetPwd p = (SpecGetRandomAndSetPwd)tagAccess;
		
		
		params.WriteData(p.m_reqPwdNo);
		params.WriteData((byte) prdr.m_AuthKeySelect);
		
		if(prdr.m_AuthKeySelect == 0)
		{
			params.WriteData((int) p.m_reqPwd);
		}
	
		
		
		return apl.Transceive(h,TAG_CMD_CODING.ICODE_SLIX_ACC_GETRANDOM_AND_SETPASSWORD,params,result);
		
	}
	
	/**
	 * Unlike the other password handlers, this one never consults the key selector; it always
	 * sends the password number followed by the full 32-bit password.
	 */
	private static int CmdWritePassword(L0_PICC_HANDLE h, SpecTagAccess tagAccess) {
		
		BufferPack params = new BufferPack(0x80);
		BufferPack result = new BufferPack(0x80);
		
		L0_PICC picc = (L0_PICC) h.m_picc;
		RL8600_APL_ISO15693 apl = (RL8600_APL_ISO15693) picc.m_apl;
		
		
		SpecWritePassword p = (SpecWritePassword)tagAccess;
		
		params.WriteData(p.m_reqPwdNo);
		params.WriteData((int) p.m_reqPwd);		
		
		return apl.Transceive(h,TAG_CMD_CODING.ICODE_SLIX_ACC_WRITEPASSWORD,params,result);
		
	}
	
	/**
	 * Layout is the password number, then the random value cast to char, then the key selector.
	 * The 32-bit password is appended only for selector 0. The response body is not read.
	 */
	private static int CmdSetPassword(L0_PICC_HANDLE h, SpecTagAccess tagAccess) {
		
		BufferPack params = new BufferPack(0x80);
		BufferPack result = new BufferPack(0x80);
		
		L0_PICC picc = (L0_PICC) h.m_picc;
		RL8600_APL_ISO15693 apl = (RL8600_APL_ISO15693) picc.m_apl;
		DriverRL8000 prdr = (DriverRL8000) h.m_reader;
		
		SpecSetPassword p = (SpecSetPassword)tagAccess;
		
		params.WriteData(p.m_reqPwdNo);
		params.WriteData((char) p.m_reqRandom);
		params.WriteData((byte) prdr.m_AuthKeySelect);
		
		if(prdr.m_AuthKeySelect == 0)
		{
			params.WriteData((int) p.m_reqPwd);
		}
	
		
		int iret = apl.Transceive(h,TAG_CMD_CODING.ICODE_SLIX_ACC_SETPASSWORD,params,result);
		if(iret != 0)
		{
			return iret;
		}
		
		return 0;
	}

	/**
	 * Sends the single m_reqBandType field from the password-protect request; the result buffer is
	 * not read.
	 */
	private static int CmdProtectAFIEAS(L0_PICC_HANDLE h, SpecTagAccess tagAccess) {
		
		BufferPack params = new BufferPack(0x80);
		BufferPack result = new BufferPack(0x80);
		
		L0_PICC picc = (L0_PICC) h.m_picc;
		RL8600_APL_ISO15693 apl = (RL8600_APL_ISO15693) picc.m_apl;
		
		SpecPasswordProtect p = (SpecPasswordProtect)tagAccess;
		
		params.WriteData(p.m_reqBandType);
		
		int iret = apl.Transceive(h,TAG_CMD_CODING.ICODE_SLIX_ACC_PASSWORDPROTECT,params,result);
		if(iret != 0)
		{
			return iret;
		}
		
		return 0;
	}

	/**
	 * Sends only the password number to lock.
	 */
	private static int CmdLockPassword(L0_PICC_HANDLE h, SpecTagAccess tagAccess) {
		
		BufferPack params = new BufferPack(0x80);
		BufferPack result = new BufferPack(0x80);
		
		L0_PICC picc = (L0_PICC) h.m_picc;
		RL8600_APL_ISO15693 apl = (RL8600_APL_ISO15693) picc.m_apl;
		
		SpecLockPassword p = (SpecLockPassword)tagAccess;
		
		params.WriteData(p.m_reqPwdNo);
		
		int iret = apl.Transceive(h,TAG_CMD_CODING.ICODE_SLIX_ACC_LOCKPASSWORD,params,result);
		if(iret != 0)
		{
			return iret;
		}
		
		return 0;
	}
	
	/**
	 * Uses the generic L0_APL. The response is a flag byte and an 8-byte UID, followed by optional
	 * fields whose presence follows the flag bits: 0x01 DSFID, 0x02 AFI, 0x04 block count and
	 * block size, 0x08 IC reference. They are read in that bit order, and each is length-checked
	 * before it is read.
	 */
	private static int CmdGetSysinfo(L0_PICC_HANDLE h, SpecTagAccess tagAccess) {
		
		if((h == null)||(tagAccess == null) ){
			return -3;
		}
		
		
		L0_PICC picc = (L0_PICC) h.m_picc;
		L0_APL apl = (L0_APL) picc.m_apl;
		
		BufferPack params = new BufferPack(256);
		BufferPack result = new BufferPack(256);
		
		SpecGetSysInfor p = (SpecGetSysInfor)tagAccess;
		
		int iret = apl.Transceive(h,TAG_CMD_CODING.ISO15693_ACC_GET_SYSINFO,params,result);
		if(iret != 0)
		{
			return iret;
		}
		
		// Flag plus UID make 9 bytes; this first shortfall returns -2, while a shortfall in the
		// optional fields returns -12.
		if (result.readable_length() < 9) {
			return -2;
		}
		
		byte flag = (byte) result.ReadData();
		 result.ReadData(p.m_respUID, 8);
		 
		 
		byte dsfid = 0;		
		byte afi = 0;
		
		byte totalBlockNum = 0;
		byte blockSize = 0;
		byte icRef = 0;
		
		if ((flag & 0x01) > 0) { 
			if (result.readable_length() < 1) {
				return -12;
			}
			dsfid = (byte) result.ReadData();
		}
		if ((flag & 0x02) > 0) { 
			if (result.readable_length() < 1) {
				return -12;
			}
			afi = (byte) result.ReadData();
		}
		if ((flag & 0x04) > 0) { 
			if (result.readable_length() < 2) {
				return -12;
			}
			totalBlockNum = (byte) result.ReadData();
			blockSize = (byte) result.ReadData();
		}
		if ((flag & 0x08) > 0)
		{ 
			if (result.readable_length() < 1) {
				return -12;
			}
			icRef = (byte) result.ReadData();
		}
		
		// Reverses the 8 UID bytes in place, so m_respUID holds them in the opposite order to how
		// they arrived.
		GFunction.BytesReverse(p.m_respUID, 8);
		 
		p.m_respDSFID = dsfid;
		p.m_respAFI = afi;		
		
		// Both counts arrive minus one. For example, a raw block count of 0x1B gives 28 blocks and
		// a raw size of 3 gives 4 bytes. The & 0xFF keeps a raw 0xFF at 256 instead of a negative
		// value. If flag bit 0x04 was clear, both raws stay 0 and are stored as 1.
		p.m_respTotalBlockNum = (int)((totalBlockNum & 0xFF) + 1);
		p.m_respSizeOfBlock =(byte) (blockSize + 1);
	  
		p.m_respICRef = icRef;
		
		return 0;
		
		
	}
	
	/**
	 * The response must carry at least two bytes, which are read as one UINT16 into m_respRandom;
	 * a shorter response returns -12.
	 */
	private static int CmdGetRandom(L0_PICC_HANDLE h, SpecTagAccess tagAccess) {
		
		BufferPack params = new BufferPack(0x80);
		BufferPack result = new BufferPack(0x80);
		
		L0_PICC picc = (L0_PICC) h.m_picc;
		RL8600_APL_ISO15693 apl = (RL8600_APL_ISO15693) picc.m_apl;
		SpecGetRandom p = (SpecGetRandom)tagAccess;
		
		
		int iret = apl.Transceive(h,TAG_CMD_CODING.ICODE_SLIX_ACC_GETRANDOM_NUM,params,result);
		if(iret != 0)
		{
			return iret;
		}
		
		if (result.readable_length() < 2) {
			return -12;
		}
		
		UINT16 random = new UINT16('\0');
		 result.ReadData(random);
		 
		 p.m_respRandom = random.getValue();
		 
		return 0;
		
		
	}
	 
	/**
	 * Layout is a 1 or 0 security-status flag, then the start address and the block count, each
	 * cast to char.
	 */
	private static void EncodeSpecReadMultipleBlocksReq( SpecReadMultipleBlocks p, BufferPack  params) {
		
		params.WriteData((byte) (p.m_reqReadSecSta ? 1 : 0));
		
		
		params.WriteData((char) p.m_reqStartAddr);
		params.WriteData((char) p.m_reqNumBlkToRead);
		
	}
	/**
	 * The response starts with a 16-bit count of blocks read, followed by count * block_s bytes of
	 * data. The 2-byte minimum guards that count read.
	 */
	private static int CmdReadMultipleBlocks(L0_PICC_HANDLE h, SpecTagAccess tagAccess) {
		if((h == null)||(tagAccess == null) ){
			return -3;
		}
		
		
		L0_PICC picc = (L0_PICC) h.m_picc;
		L0_APL apl = (L0_APL) picc.m_apl;
		
		BufferPack params = new BufferPack(256);
		BufferPack result = new BufferPack(256);
		
		 SpecReadMultipleBlocks  p =  (SpecReadMultipleBlocks  )tagAccess;
		
		EncodeSpecReadMultipleBlocksReq( p, params);
		
		int iret = apl.Transceive(h,TAG_CMD_CODING.ISO15693_ACC_READ_MULTI_BLKS,params,result);
		if(iret != 0)
		{
			return iret;
		}
		
		if (result.readable_length() < 2) {
			return -12;
		}
		
		long block_s = BLOCK_SIZE;
		
		// each block carries one extra security status byte when requested
		if(p.m_reqReadSecSta)
		{
			block_s += 1;
		}
		
		UINT16 numBlkRead = new UINT16('\0');
		 result.ReadData(numBlkRead);
		 
		 // Rejects a response shorter than the count claims. For example, 3 blocks with security
		 // status need 3 * 5 = 15 bytes after the count.
		 if(result.GetReadtableBuffer().length < numBlkRead.getValue() * block_s)
		 {
			 return -12;
		 }
		 
		 p.m_respNumRead = numBlkRead.getValue();
		 
		 
		 // Exactly count * block_s bytes are written into m_respBlocksData. Any security-status
		 // bytes stay interleaved with the data, one per block.
		 p.m_respBlocksData.WriteData(result.GetReadtableBuffer(),0,(int)(numBlkRead.getValue()*block_s));
		 
		
		return 0;
		
	}
	
	/**
	 * Layout is the start block and the block count as chars, then count * BLOCK_SIZE data bytes
	 * taken from m_reqBlocksData. For example, writing 2 blocks reads and sends 8 bytes.
	 */
	private static void EncodeSpecWriteMultipleBlocksReq( SpecWriteMultipleBlocks p, BufferPack  params) {
		
		params.WriteData((char) p.m_reqStartBlock);
		params.WriteData((char)p.m_reqNumOfBlockToWrite);
		
		byte[] q = new byte[p.m_reqNumOfBlockToWrite * BLOCK_SIZE];
		
		p.m_reqBlocksData.ReadData(q, p.m_reqNumOfBlockToWrite * BLOCK_SIZE);
		
		params.WriteData(q,0,p.m_reqNumOfBlockToWrite * BLOCK_SIZE);
		
	}
	
	
	/**
	 * Only the status matters; no response data is parsed.
	 */
	private static int CmdWriteMultipleBlocks(L0_PICC_HANDLE h, SpecTagAccess tagAccess) {
		if((h == null)||(tagAccess == null) ){
			return -3;
		}
		
		
		L0_PICC picc = (L0_PICC) h.m_picc;
		L0_APL apl = (L0_APL) picc.m_apl;
		
		BufferPack params = new BufferPack(256);
		BufferPack result = new BufferPack(256);
		
		 SpecWriteMultipleBlocks p =  (SpecWriteMultipleBlocks )tagAccess;
		
		EncodeSpecWriteMultipleBlocksReq(  p, params);
		
		int iret = apl.Transceive(h,TAG_CMD_CODING.ISO15693_ACC_WRITE_MULTI_BLKS,params,result);
		if(iret != 0)
		{
			return iret;
		}
		
		
		return 0;
		
	}
	
	/**
	 * Sends the start block and the number of blocks to lock, each cast to char.
	 */
	private static void EncodeSpecLockMultipleBlocksReq( SpecLockMultipleBlocks p, BufferPack  params) {
		
		params.WriteData((char) p.m_reqStartBlock);
		params.WriteData((char) p.m_reqNumOfBlock);
		
		
	}
	/**
	 * Returns the Transceive status directly, with no response parsing.
	 */
	private static int CmdLockMultipleBlocks( L0_PICC_HANDLE h, SpecTagAccess tagAccess) {
		
		if((h == null)||(tagAccess == null) ){
			return -3;
		}
		
		
		L0_PICC picc = (L0_PICC) h.m_picc;
		L0_APL apl = (L0_APL) picc.m_apl;
		
		BufferPack params = new BufferPack(256);
		BufferPack result = new BufferPack(256);
		
		 SpecLockMultipleBlocks p =  (SpecLockMultipleBlocks )tagAccess;
		
		 EncodeSpecLockMultipleBlocksReq(  p, params);
		
		int iret = apl.Transceive(h,TAG_CMD_CODING.ISO15693_ACC_LOCK_MULTI_BLKS,params,result);
		
		
		return iret;
		
	}
	
	/**
	 * Sends the DSFID via the encoder below and returns 0 or the Transceive error.
	 */
	private static int CmdWriteDSFID(L0_PICC_HANDLE h, SpecTagAccess tagAccess) {
		

		
		if((h == null)||(tagAccess == null) )
		{			
			return -3;			
		}
		
		
		L0_PICC picc = (L0_PICC) h.m_picc;
		L0_APL apl = (L0_APL) picc.m_apl;
		
		BufferPack params = new BufferPack(256);
		BufferPack result = new BufferPack(256);
		
		 SpecWriteDSFID p =  (SpecWriteDSFID)tagAccess;
		
		EncodeSpecWriteDSFIDReq(  p, params  );
		
		int iret = apl.Transceive(h,TAG_CMD_CODING.ISO15693_ACC_WRITE_DSFID,params,result);
		if(iret != 0)
		{
			return iret;
		}
		
		
		return 0;
		
	}
	
	private static void EncodeSpecWriteDSFIDReq( SpecWriteDSFID p, BufferPack  params  ) {
		
		params.WriteData(p.m_DSFID);
		
		
	}
	/**
	 * Lock DSFID needs no parameters, so params stays empty.
	 */
	private static int CmdLockDSFID( L0_PICC_HANDLE h, SpecTagAccess tagAccess) {
		
		if((h == null)||(tagAccess == null) ){
			return -3;
		}
		
		
		L0_PICC picc = (L0_PICC) h.m_picc;
		L0_APL apl = (L0_APL) picc.m_apl;
		
		BufferPack params = new BufferPack(256);
		BufferPack result = new BufferPack(256);
		
		
		
		int iret = apl.Transceive(h,TAG_CMD_CODING.ISO15693_ACC_LOCK_DSFID,params,result);
		
		
		return iret;
		
	}
	
	/**
	 * Same flow as the DSFID write, carrying the AFI instead.
	 */
	private static int CmdWriteAFI(L0_PICC_HANDLE h, SpecTagAccess tagAccess) {
		

		
		if((h == null)||(tagAccess == null) )
		{			
			return -3;			
		}
		
		
		L0_PICC picc = (L0_PICC) h.m_picc;
		L0_APL apl = (L0_APL) picc.m_apl;
		
		BufferPack params = new BufferPack(256);
		BufferPack result = new BufferPack(256);
		
		
		SpecWriteAFI p =  (SpecWriteAFI)tagAccess;
		
		EncodeSpecWriteAFIReq(  p, params  );
		
		int iret = apl.Transceive(h,TAG_CMD_CODING.ISO15693_ACC_WRITE_AFI,params,result);
		if(iret != 0)
		{
			return iret;
		}
		
		
		return 0;
		
	}
	
	private static void EncodeSpecWriteAFIReq( SpecWriteAFI p, BufferPack  params  ) {
		
		params.WriteData(p.m_AFI);
		
		
	}
	
	/**
	 * Lock AFI needs no parameters, so params stays empty.
	 */
	private static int CmdLockAFI(L0_PICC_HANDLE h, SpecTagAccess tagAccess) {
		

		
		if((h == null)||(tagAccess == null) )
		{
			
			return -3;
			
		}
		
		
		L0_PICC picc = (L0_PICC) h.m_picc;
		L0_APL apl = (L0_APL) picc.m_apl;
		
		BufferPack params = new BufferPack(256);
		BufferPack result = new BufferPack(256);
		
		
		int iret = apl.Transceive(h,TAG_CMD_CODING.ISO15693_ACC_LOCK_AFI,params,result);
		if(iret != 0)
		{
			return iret;
		}
		
		
		return 0;
		
	}
	
	/**
	 * The enable, disable and lock EAS handlers send empty params and differ only in the command
	 * code.
	 */
	private static int CmdEnableEAS(L0_PICC_HANDLE h, SpecTagAccess tagAccess) {
		

		
		if((h == null)||(tagAccess == null) )
		{
			
			return -3;			
		}
		
		
		L0_PICC picc = (L0_PICC) h.m_picc;
		L0_APL apl = (L0_APL) picc.m_apl;
		
		BufferPack params = new BufferPack(256);
		BufferPack result = new BufferPack(256);
		
		
		int iret = apl.Transceive(h,TAG_CMD_CODING.ICODE_SLI_ACC_ENABLE_EAS,params,result);
		if(iret != 0)
		{
			return iret;
		}
		
		
		return 0;
		
	}
	
	private static int CmdDisableEAS( L0_PICC_HANDLE h, SpecTagAccess tagAccess) {
		

		
		if((h == null)||(tagAccess == null) )
		{
			
			return -3;			
		}
		
		
		L0_PICC picc = (L0_PICC) h.m_picc;
		L0_APL apl = (L0_APL) picc.m_apl;
		
		BufferPack params = new BufferPack(256);
		BufferPack result = new BufferPack(256);
		
		int iret = apl.Transceive(h,TAG_CMD_CODING.ICODE_SLI_ACC_DISABLE_EAS,params,result);
		if(iret != 0)
		{
			return iret;
		}
		
		return 0;
		
	}
	
	private static int CmdLockEAS(L0_PICC_HANDLE h, SpecTagAccess tagAccess) {
		

		
		if((h == null)||(tagAccess == null) )
		{
			
			return -3;
			
		}
		
		
		L0_PICC picc = (L0_PICC) h.m_picc;
		L0_APL apl = (L0_APL) picc.m_apl;
		
		BufferPack params = new BufferPack(256);
		BufferPack result = new BufferPack(256);
		
		
		
		int iret = apl.Transceive(h,TAG_CMD_CODING.ICODE_SLI_ACC_LOCK_EAS,params,result);
		if(iret != 0)
		{
			return iret;
		}
		
		
		return 0;
		
	}
	
	/**
	 * Turns the outcome into m_respFlag. A success status gives 1 and status -17 gives 0, and both
	 * of these return 0. Any other error is returned with m_respFlag left untouched.
	 */
	private static int CmdEASCheck( L0_PICC_HANDLE h, SpecTagAccess tagAccess) {
		

		
		if((h == null)||(tagAccess == null) )
		{
			
			return -3;			
		}
		
		
		L0_PICC picc = (L0_PICC) h.m_picc;
		L0_APL apl = (L0_APL) picc.m_apl;
		
		BufferPack params = new BufferPack(256);
		BufferPack result = new BufferPack(256);
		
		SpecEASCheck p =  (SpecEASCheck)tagAccess;
		
		
		int iret = apl.Transceive(h,TAG_CMD_CODING.ICODE_SLI_ACC_EAS_DETECT,params,result);
		byte EASFlag;
		if(iret != 0)
		{
			// no tag answered the EAS check: EAS is not set
			if(iret == -17)
			{
				EASFlag = 0;
			}
			else
			{
				return iret;
			}
		}
		else
		{
			EASFlag = 1;
		}
		
		p.m_respFlag = EASFlag;
		
		return 0;
	}

}
