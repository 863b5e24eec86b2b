/*
 * Drives MIFARE Ultralight tags through an RL8000-family reader. Access maps each access code to a
 * private method that casts the request to its concrete class, encodes it into a params buffer and
 * calls Transceive on m_apl with a fixed command code. Connect and Disconnect use the driver's ISO
 * 14443A commands. Page locking reuses the multi-page write command, so lock bits travel as
 * ordinary page data, and authentication depends on m_AuthKeySelect held on the driver.
 */
package com.milerio.spec.rl8000;

import com.milerio.andef.TAG_CMD_CODING;
import com.milerio.iso14443a.tagaccess.Ultralight_SpecReadMultiplePages;
import com.milerio.iso14443a.tagaccess.Ultralight_SpecWriteMultiplePages;
import com.milerio.l0.L0_APL;
import com.milerio.l0.L0_PICC_HANDLE;
import com.milerio.l0.L0_PICC_ULTRALIGHT;
import com.milerio.reader.DriverRL8000;
import com.milerio.spec.SpecConnPrmsISO114443a;
import com.milerio.spec.SpecConnectParams;
import com.milerio.spec.SpecTagAccess;
import com.milerio.spec.tagaccess.Ultralight_SpecAuthenticate;
import com.milerio.spec.tagaccess.Ultralight_SpecLockPage;
import com.milerio.spec.tagaccess.Ultralight_SpecUpdatePassword;
import com.milerio.transport.BufferPack;
import com.milerio.utility.TagOperateHandle;

public class RL8600PiccUltralight extends L0_PICC_ULTRALIGHT {

	
	@Override
	public int Access(L0_PICC_HANDLE h, SpecTagAccess tagAccess) {
		
		// Unknown access codes return -3 and nothing is sent. The numbering differs from the
		// NTAG21x class, where for example 2 means authenticate instead of read, so codes are not
		// interchangeable between tag types.
		int iret = -3;
		if (tagAccess.m_AccessCode == 2L)
		{
			iret = UltralightReadMultiplePages(h,tagAccess);
		}
		else if (tagAccess.m_AccessCode == 3L)
		{
			iret = UltralightWriteMultiplePages(h,tagAccess);
		}
		else if (tagAccess.m_AccessCode == 4L)
		{
			iret = UltralightAuthticate(h,tagAccess);
		}
		else if (tagAccess.m_AccessCode == 5L)
		{
			iret = UltralightUpdatePassword(h,tagAccess);
		}
		else if (tagAccess.m_AccessCode == 0L)
		{
			iret = UltralightLock(h,tagAccess);
		}
		
		return iret;
	}

	@Override
	public long GetHardId() {
		return 1;
	}
	
	static public RL8600PiccUltralight create() {
		return new RL8600PiccUltralight();
	}

	@Override
	public int Connect(SpecConnectParams Params,
			TagOperateHandle hOut) {

		DriverRL8000  prdr = (DriverRL8000)super.m_reader;
		// Params must be a SpecConnPrmsISO114443a; any other type throws ClassCastException.
		return prdr.CmdISO14443AConnect(this, (SpecConnPrmsISO114443a)Params, hOut);		
	}

	@Override
	public int Disconnect(L0_PICC_HANDLE h) {

		DriverRL8000  prdr = (DriverRL8000)super.m_reader;
		// Closes the connection named by m_conn_id, so h must be the RL8600ISO14443aPiccConnHandle
		// obtained through Connect.
		RL8600ISO14443aPiccConnHandle  hTagConn = (RL8600ISO14443aPiccConnHandle)h;
		return prdr.CmdTagDisconnect(hTagConn.m_conn_id);		
	}
	
	private int UltralightReadMultiplePages(L0_PICC_HANDLE h, SpecTagAccess tagAccess) {
		
		BufferPack params = new BufferPack(256);
		BufferPack result = new BufferPack(256);

		L0_APL  apl = (L0_APL)this.m_apl;
		
		Ultralight_SpecReadMultiplePages p = (Ultralight_SpecReadMultiplePages)tagAccess;
		EncodeSpecReadMultiplePagesReq(p, params);
		
		int iret = apl.Transceive(h, TAG_CMD_CODING.MFULTRALIGHT_ACC_READ_MULTIPLE_PAGES, params, result);
        if (iret != 0)
        {        
            return iret;
        }
              
        p.m_respPageData.WriteData(result.GetReadtableBuffer(),0, result.GetReadtableBuffer().length);

		return 0;
	}
	
	static private void EncodeSpecReadMultiplePagesReq(Ultralight_SpecReadMultiplePages p, BufferPack params) 
	{
		params.WriteData((char)p.m_reqPageStart);
		params.WriteData((char)p.m_reqPageNum);
	}

	
	private int UltralightWriteMultiplePages(L0_PICC_HANDLE h, SpecTagAccess tagAccess) {
		BufferPack params = new BufferPack(256);
		BufferPack result = new BufferPack(256);

		L0_APL  apl = (L0_APL)this.m_apl;

		Ultralight_SpecWriteMultiplePages p = (Ultralight_SpecWriteMultiplePages)tagAccess;
		EncodeSpecWriteMultiplePagesReq(p, params);		
		int iret = apl.Transceive(h, TAG_CMD_CODING.MFULTRALIGHT_ACC_WRITE_MULTIPLE_PAGES, params, result);
		
		return iret;
	}

	/**
	 * If the request carries no key and the driver's selector is 0, this returns -3 without
	 * writing anything, since nothing would identify a key. With an empty key and a non-zero
	 * selector, only that selector byte is sent. With a key present, a 0 selector byte is followed
	 * by the first 16 key bytes, so m_reqKey must hold at least 16.
	 */
	private int EncodeSpecAuthenticationReq(byte AuthKeySelect,Ultralight_SpecAuthenticate p, BufferPack params) 
	{
		if (p.m_reqKey.readable_length() == 0)
		{
		    if (AuthKeySelect == 0)
		    {
		        return -3;
		    }
		    params.WriteData(AuthKeySelect);
		}
		else
		{
		    params.WriteData((byte)0);
		    params.WriteData(p.m_reqKey.GetReadtableBuffer(),0,16);
		}
		return 0;
	}
	
	private int UltralightAuthticate(L0_PICC_HANDLE h, SpecTagAccess tagAccess) {
		
		BufferPack params = new BufferPack(256);
		BufferPack result = new BufferPack(256);

		DriverRL8000  prdr = (DriverRL8000)super.m_reader;
		
		RL8600_APL_ISO14443a  apl = (RL8600_APL_ISO14443a)super.m_apl;

		Ultralight_SpecAuthenticate p = (Ultralight_SpecAuthenticate)tagAccess;
		// An encoding failure returns before any radio traffic. The result buffer is never read,
		// so success means only a zero Transceive return.
		int iret = EncodeSpecAuthenticationReq((byte)prdr.m_AuthKeySelect, p, params);
		if (iret != 0)
		{			
			return iret;
		}

		int iretTransceive = apl.Transceive(h, 
		        TAG_CMD_CODING.MFULTRALIGHT_ACC_AUTHENTICATE,
				params, 
				result);
		
		if(iretTransceive!=0){
			return iretTransceive;
		}
		
		return 0;
	}
	
	private void EncodeSpecUpdatePassword(Ultralight_SpecUpdatePassword p, BufferPack params) 
	{
		// Sends exactly 16 bytes from the start of m_reqKey's readable buffer with no prefix byte,
		// so m_reqKey must supply at least 16 readable bytes.
		params.WriteData(p.m_reqKey.GetReadtableBuffer(),0,16);
	}
	
	private int UltralightUpdatePassword(L0_PICC_HANDLE h, SpecTagAccess tagAccess) {
		BufferPack params = new BufferPack(256);
		BufferPack result = new BufferPack(256);

		DriverRL8000  m_reader = (DriverRL8000)super.m_reader;
		RL8600_APL_ISO14443a  apl = (RL8600_APL_ISO14443a)m_apl;
		
		Ultralight_SpecUpdatePassword p = (Ultralight_SpecUpdatePassword)tagAccess;
		EncodeSpecUpdatePassword(p, params);
		
		int iret = apl.Transceive(h, TAG_CMD_CODING.MFULTRALIGHT_ACC_UPDATE_PWD, params, result);
		if (iret != 0){
			return iret;
		}		
		return 0;
	}

	// sets a single lock bit in page 2 or page 40; unknown types encode nothing
	private void EncodeSpecLockPageReq(Ultralight_SpecLockPage p, BufferPack params) 
	{
		// pagedata starts all zero, so exactly one bit is set across the four bytes written. For
		// m_reqPageType 5 the request is page 2, count 1, data 00 00 01 00.
		byte pagedata[] = new byte[4];
		byte pageNo;
		
		// Types 0 to 4 set bits 3 to 7 of byte 2 of page 2, and types 5 to 12 set bits 0 to 7 of
		// byte 3 of page 2. Types 13 to 22 set single bits in bytes 0 and 1 of page 0x28 (40).
		// -128 is the signed byte form of 0x80.
		switch (p.m_reqPageType)
		{
		    case 0:
		        pageNo = 0x2;
		        pagedata[2] = 8;
		        break;
		    case 1:
		        pageNo = 0x2;
		        pagedata[2] = 16;
		        break;
		    case 2:
		        pageNo = 0x2;
		        pagedata[2] = 32;
		        break;
		    case 3:
		        pageNo = 0x2;
		        pagedata[2] = 64;
		        break;
		    case 4:
		        pageNo = 0x2;
		        pagedata[2] = -128;
		        break;
		    case 5:
		        pageNo = 0x2;
		        pagedata[3] = 1;
		        break;
		    case 6:
		        pageNo = 0x2;
		        pagedata[3] = 2;
		        break;
		    case 7:
		        pageNo = 0x2;
		        pagedata[3] = 4;
		        break;
		    case 8:
		        pageNo = 0x2;
		        pagedata[3] = 8;
		        break;
		    case 9:
		        pageNo = 0x2;
		        pagedata[3] = 16;
		        break;
		    case 10:
		        pageNo = 0x2;
		        pagedata[3] = 32;
		        break;
		    case 11:
		        pageNo = 0x2;
		        pagedata[3] = 64;
		        break;
		    case 12:
		        pageNo = 0x2;
		        pagedata[3] = -128;
		        break;
		    case 13:
		        pageNo = 0x28;
		        pagedata[0] = 2;
		        break;
		    case 14:
		        pageNo = 0x28;
		        pagedata[0] = 4;
		        break;
		    case 15:
		        pageNo = 0x28;
		        pagedata[0] = 8;
		        break;
		    case 16:
		        pageNo = 0x28;
		        pagedata[0] = 32;
		        break;
		    case 17:
		        pageNo = 0x28;
		        pagedata[0] = 64;
		        break;
		    case 18:
		        pageNo = 0x28;
		        pagedata[0] = -128;
		        break;
		    case 19:
		        pageNo = 0x28;
		        pagedata[1] = 16;
		        break;
		    case 20:
		        pageNo = 0x28;
		        pagedata[1] = 32;
		        break;
		    case 21:
		        pageNo = 0x28;
		        pagedata[1] = 64;
		        break;
		    case 22:
		        pageNo = 0x28;
		        pagedata[1] = -128;
		        break;
		    default:
		        return;
		}
		// Follows the write-multiple-pages layout: start page, page count 1, then four data bytes.
		params.WriteData((char)pageNo);
		params.WriteData((char)((byte)0x01));
		params.WriteData(pagedata, 0,4);
	}
	
	private int UltralightLock(L0_PICC_HANDLE h, SpecTagAccess tagAccess) {
		
		BufferPack params = new BufferPack(256);
		BufferPack result = new BufferPack(256);

		DriverRL8000  m_reader = (DriverRL8000)super.m_reader;
		RL8600_APL_ISO14443a  apl = (RL8600_APL_ISO14443a)m_apl;
		
		Ultralight_SpecLockPage p = (Ultralight_SpecLockPage)tagAccess;
		this.EncodeSpecLockPageReq(p, params);
		
		// Lock requests go out under the multi-page write command code, relying on the layout
		// built by EncodeSpecLockPageReq rather than a separate lock command.
		int iret = apl.Transceive(h, TAG_CMD_CODING.MFULTRALIGHT_ACC_WRITE_MULTIPLE_PAGES, params, result);
		if (iret != 0)
		{			
			return iret;
		}
		
		return 0;
	}
	
	static private void EncodeSpecWriteMultiplePagesReq(Ultralight_SpecWriteMultiplePages p, BufferPack params) {
		params.WriteData((char)p.m_reqPageStart);
		params.WriteData((char)p.m_reqPageNum);
		
		// Takes four bytes per page from m_reqPageDataToWrite; for example, 2 pages pull 8 bytes,
		// so that buffer must hold at least m_reqPageNum * 4 readable bytes.
		byte[] q = new byte[(int)(p.m_reqPageNum * 4L)];
		p.m_reqPageDataToWrite.ReadData(q, (int)(p.m_reqPageNum*4L));
		params.WriteData(q,0,(int)(p.m_reqPageNum*4L));
	}

}
