/*
 * Drives NTAG21x tags through an RL8000-family reader. Connect and Disconnect go through the
 * driver's ISO 14443A commands, and Access routes each request by its access code to a private
 * command method. Each command casts the request to its concrete class and encodes its fields into
 * a fresh params buffer. It then calls Transceive on m_apl with a fixed command code and, only on
 * a zero return, decodes the result back into the request's response fields. Access therefore
 * needs a handle from a successful Connect.
 */
package com.milerio.spec.rl8000;

import com.milerio.andef.TAG_CMD_CODING;
import com.milerio.basetype.UINT16;
import com.milerio.l0.L0_APL;
import com.milerio.l0.L0_PICC_HANDLE;
import com.milerio.l0.L0_PICC_NTAG21x;
import com.milerio.reader.DriverRL8000;
import com.milerio.spec.SpecConnPrmsISO114443a;
import com.milerio.spec.SpecConnectParams;
import com.milerio.spec.SpecTagAccess;
import com.milerio.spec.tagaccess.NTAG21x_SpecAuthenticate;
import com.milerio.spec.tagaccess.NTAG21x_SpecGetVersion;
import com.milerio.spec.tagaccess.NTAG21x_SpecReadCnt;
import com.milerio.spec.tagaccess.NTAG21x_SpecReadMultiplePages;
import com.milerio.spec.tagaccess.NTAG21x_SpecReadSig;
import com.milerio.spec.tagaccess.NTAG21x_SpecWriteMultiplePages;
import com.milerio.transport.BufferPack;
import com.milerio.utility.TagOperateHandle;

public class RL8600PiccNTAG21x extends L0_PICC_NTAG21x {
	
	static public RL8600PiccNTAG21x create() {
		return new RL8600PiccNTAG21x();
	}

	@Override
	public int Connect(SpecConnectParams Params,
			TagOperateHandle hOut) {

		// m_reader must be a DriverRL8000 and Params a SpecConnPrmsISO114443a; any other type
		// throws ClassCastException instead of returning an error code.
		DriverRL8000  prdr = (DriverRL8000)super.m_reader;
		return prdr.CmdISO14443AConnect(this, (SpecConnPrmsISO114443a)Params, hOut);		
	}

	@Override
	public int Disconnect(L0_PICC_HANDLE h) {

		DriverRL8000  prdr = (DriverRL8000)super.m_reader;
		// h must be the RL8600ISO14443aPiccConnHandle produced through Connect, because its
		// m_conn_id tells the driver which connection to close.
		RL8600ISO14443aPiccConnHandle  hTagConn = (RL8600ISO14443aPiccConnHandle)h;
		return prdr.CmdTagDisconnect(hTagConn.m_conn_id);		
	}

	@Override
	public long GetHardId() {
		return 1;
	}

	@Override
	public int Access(L0_PICC_HANDLE h, SpecTagAccess tagAccess) {
		// Stays -3 when m_AccessCode matches no branch, so an unsupported request returns without
		// any reader traffic. Each branch casts tagAccess to the class its command expects, so the
		// code and the object's class must agree.
		int iret = -3;
		
		if (tagAccess.m_AccessCode == 2L)
		{
			iret = CmdAuthticate(h,tagAccess);
		}
		else if (tagAccess.m_AccessCode == 3L)
		{
			iret = CmdGetVersion(h,tagAccess);
		}
		else if (tagAccess.m_AccessCode == 4L)
		{
			iret = CmdReadCnt(h,tagAccess);
		} 
		else if (tagAccess.m_AccessCode == 0L)
		{
			iret = CmdReadMultiplePages(h,tagAccess);
		}
		else if (tagAccess.m_AccessCode == 5L)
		{
			iret = CmdReadSig(h,tagAccess);
		}
		else if (tagAccess.m_AccessCode == 1L)
		{
			iret = CmdWriteMultiplePages(h, tagAccess);
		}
		
		return iret;
	}
	
	private void EncodeSpecReadMultiplePagesReq(NTAG21x_SpecReadMultiplePages p, BufferPack params) 
	{
		params.WriteData((char)p.m_reqPageStart);
		params.WriteData((char)p.m_reqPageNum);
	}
	
	public void EncodeSpecWriteMultiplePagesReq(NTAG21x_SpecWriteMultiplePages p, BufferPack params) 
	{
		params.WriteData((char)p.m_reqPageStart);
		params.WriteData((char)p.m_reqPageNum);
		
		// Four bytes per page. For m_reqPageNum 3, 12 bytes are read from m_reqPageDataToWrite and
		// appended after the start page and count, so that buffer must already hold at least that
		// many readable bytes.
		byte q[]= new byte[(int)(p.m_reqPageNum*4L)];
		p.m_reqPageDataToWrite.ReadData(q, (int)(p.m_reqPageNum*4L));		
		params.WriteData(q,0,(int) (p.m_reqPageNum*4L));
	}
	
	// the password follows only when AuthKeySelect is 0
	public void EncodeSpecAuthenticationReq(byte AuthKeySelect, NTAG21x_SpecAuthenticate p, BufferPack params) 
	{
		params.WriteData(AuthKeySelect);
		// A non-zero selector is sent alone, with no password after it.
		if (AuthKeySelect == 0)
		{
			 params.WriteData((int)p.m_reqPwd);	
		}
	}
	
	private int CmdReadMultiplePages(L0_PICC_HANDLE h, SpecTagAccess tagAccess) {
		
		BufferPack params = new BufferPack(256);
		BufferPack result = new BufferPack(256);

		DriverRL8000  m_reader = (DriverRL8000)super.m_reader;
		L0_APL  apl = (L0_APL)this.m_apl;

		NTAG21x_SpecReadMultiplePages p = (NTAG21x_SpecReadMultiplePages)tagAccess;
		this.EncodeSpecReadMultiplePagesReq(p, params);
		
		int iret = apl.Transceive(h, TAG_CMD_CODING.ULTRALIGHT_ACC_FASTREAD, params, result);
		if (iret != 0)
		{			
			return iret;
		}
				
		// Copies every byte left in the result, with no check against the number of pages
		// requested.
		p.m_respPageData.WriteData(result.GetReadtableBuffer(),0, result.readable_length());
		
		return 0;
	}
	
	private int CmdWriteMultiplePages(L0_PICC_HANDLE h, SpecTagAccess tagAccess) {
		
		BufferPack params = new BufferPack(256);
		BufferPack result = new BufferPack(256);

		DriverRL8000  m_reader = (DriverRL8000)super.m_reader;
		L0_APL  apl = (L0_APL)this.m_apl;

		NTAG21x_SpecWriteMultiplePages p = (NTAG21x_SpecWriteMultiplePages)tagAccess;
		this.EncodeSpecWriteMultiplePagesReq(p, params);		
		int iret = apl.Transceive(h, TAG_CMD_CODING.MFULTRALIGHT_ACC_WRITE_MULTIPLE_PAGES, params, result);
		
		return iret;
	}
	
	private int CmdAuthticate(L0_PICC_HANDLE h, SpecTagAccess tagAccess) {
		
		BufferPack params = new BufferPack(256);
		BufferPack result = new BufferPack(256);

		DriverRL8000  prdr = (DriverRL8000)super.m_reader;
		L0_APL  apl = (L0_APL)m_apl;

		NTAG21x_SpecAuthenticate p = (NTAG21x_SpecAuthenticate)tagAccess;
		// The key selector comes from shared state on the driver, not from the request, so
		// m_AuthKeySelect must be set on the reader beforehand.
		this.EncodeSpecAuthenticationReq((byte)prdr.m_AuthKeySelect, p, params);		
		int iret = apl.Transceive(h, TAG_CMD_CODING.ULTRALIGHT_ACC_PWDAUTH, params, result);
		if (iret != 0)
		{			
			return iret;
		}
		
		// At least two bytes must come back; they are read as one UINT16 into m_respPack. A
		// shorter reply returns -12 and leaves m_respPack unchanged.
		if (result.readable_length() < 2)
		{			
			return -12;
		}
		
		UINT16 v = new UINT16((char)0);
		result.ReadData(v);
		p.m_respPack = v.getValue();
		
		return 0;
	}
	
	private int CmdGetVersion(L0_PICC_HANDLE h, SpecTagAccess tagAccess) {
		
		BufferPack params = new BufferPack(256);
		BufferPack result = new BufferPack(256);

		DriverRL8000  m_reader = (DriverRL8000)super.m_reader;
		L0_APL  apl = (L0_APL)m_apl;

		NTAG21x_SpecGetVersion p = (NTAG21x_SpecGetVersion)tagAccess;
		
		int iret = apl.Transceive(h, TAG_CMD_CODING.ULTRALIGHT_ACC_GETVERSION, params, result);
		if (iret != 0)
		{			
			return iret;
		}
		
		// Only the first 8 bytes go into m_respVer; a shorter reply returns -12, and bytes after
		// the eighth are ignored.
		if (result.readable_length() < 0x8 )
		{			
			return -12;
		}

		result.ReadData(p.m_respVer, 0x8);
				
		return 0;
	}
	
	private int CmdReadCnt(L0_PICC_HANDLE h, SpecTagAccess tagAccess) {
		
		BufferPack params = new BufferPack(256);
		BufferPack result = new BufferPack(256);

		DriverRL8000  m_reader = (DriverRL8000)super.m_reader;
		L0_APL  apl = (L0_APL)m_apl;

		NTAG21x_SpecReadCnt p = (NTAG21x_SpecReadCnt)tagAccess;
		
		int iret = apl.Transceive(h, TAG_CMD_CODING.ULTRALIGHT_ACC_READCNT, params, result);
		if (iret != 0)
		{			
			return iret;
		}
		
		if (result.readable_length() < 0x3 )
		{			
			return -12;
		}

		// 24-bit counter, least significant byte first
		p.m_respReadCnt = 0;
		byte[] byt = new byte[3];
		result.ReadData(byt,0x3);
		// Masking with 0xFF keeps a byte such as 0xFF from sign-extending to -1. For bytes 01 02
		// 03 the sum is 0x01 + 0x0200 + 0x030000 = 197121.
		p.m_respReadCnt += (byt[0] & 0xFF);
		p.m_respReadCnt += (byt[1] & 0xFF)<<8;
		p.m_respReadCnt += (byt[2] & 0xFF)<<16;
				
		return 0;
	}
	
	
	private int CmdReadSig(L0_PICC_HANDLE h, SpecTagAccess tagAccess) {
		
		BufferPack params = new BufferPack(256);
		BufferPack result = new BufferPack(256);

		DriverRL8000  m_reader = (DriverRL8000)super.m_reader;
		L0_APL  apl = (L0_APL)m_apl;

		NTAG21x_SpecReadSig p = (NTAG21x_SpecReadSig)tagAccess;
		
		int iret = apl.Transceive(h, TAG_CMD_CODING.ULTRALIGHT_ACC_READSIG, params, result);
		if (iret != 0)
		{			
			return iret;
		}
		
		// Exactly 32 bytes (0x20) are copied into m_respSignature; fewer return -12, and any extra
		// bytes stay unread.
		if (result.readable_length() < 0x20 )
		{			
			return -12;
		}

		result.ReadData(p.m_respSignature,0x20);
				
		return 0;
	}
}
