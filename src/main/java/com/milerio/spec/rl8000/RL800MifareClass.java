/*
 * Turns MIFARE Classic access requests into RL8000-family reader commands. It also connects and
 * disconnects ISO14443A tags. Each public block method casts the generic access to its MFCL
 * request type. It then packs that request into a parameter buffer with a private encoder and
 * sends it through the PICC's application-layer Transceive under one MFCL command code. Only
 * read_block looks at the response. Every other method returns 0 on success or passes on the
 * Transceive status unchanged.
 */
package com.milerio.spec.rl8000;

import com.milerio.andef.MIFARE_CLASSIC;
import com.milerio.andef.TAG_CMD_CODING;
import com.milerio.iso14443a.tagaccess.MFCL_SpecAuthenticate;
import com.milerio.iso14443a.tagaccess.MFCL_SpecDecrement;
import com.milerio.iso14443a.tagaccess.MFCL_SpecFormatValueBlock;
import com.milerio.iso14443a.tagaccess.MFCL_SpecIncrement;
import com.milerio.iso14443a.tagaccess.MFCL_SpecReadBlock;
import com.milerio.iso14443a.tagaccess.MFCL_SpecRestore;
import com.milerio.iso14443a.tagaccess.MFCL_SpecWriteBlock;
import com.milerio.l0.L0_APL;
import com.milerio.l0.L0_PICC;
import com.milerio.l0.L0_PICC_HANDLE;
import com.milerio.reader.DriverRL8000;
import com.milerio.spec.SpecConnPrmsISO114443a;
import com.milerio.spec.SpecConnectParams;
import com.milerio.spec.SpecTagAccess;
import com.milerio.transport.BufferPack;
import com.milerio.utility.TagOperateHandle;

public class RL800MifareClass {
	/**
	 * Key-type bytes placed in the authenticate request. They are chosen from the request's
	 * m_reqKeyType.
	 */
	private static byte MFCL_KEY_TYPE_A = (byte)0x60;
	private static byte MFCL_KEY_TYPE_B = (byte)0x61;
	/**
	 * Params must be a SpecConnPrmsISO114443a and the PICC's reader a DriverRL8000, or the casts
	 * throw.
	 */
	public static int picc_connect(L0_PICC picc,SpecConnectParams Params,TagOperateHandle hOut)		
	{
		DriverRL8000 prdr = (DriverRL8000)picc.m_reader;
		return prdr.CmdISO14443AConnect(picc,(SpecConnPrmsISO114443a)Params,hOut);
	}
	/**
	 * The handle must be an RL8600ISO14443aPiccConnHandle. Its m_conn_id tells the reader which
	 * connection to drop.
	 */
	public static int picc_disconnect(L0_PICC_HANDLE h)
	{
		L0_PICC picc = (L0_PICC)h.m_picc;
		DriverRL8000 prdr = (DriverRL8000)picc.m_reader;
		RL8600ISO14443aPiccConnHandle hTagConn = (RL8600ISO14443aPiccConnHandle)h;
		return prdr.CmdTagDisconnect(hTagConn.m_conn_id);
	}
	/**
	 * Request layout: block address, key-type byte, key number, then the key.
	 */
	private static void EncodeSpecAuthenticateReq(MFCL_SpecAuthenticate p, BufferPack reqdata)
	{
		// If m_reqKeyType is neither 0 nor 1, keyType stays 0 and that byte is sent as is.
		byte keyType = 0;
		if (p.m_reqKeyType == 0)
		{
			keyType = MFCL_KEY_TYPE_A;
		}
		else if(p.m_reqKeyType == 1)
		{
			keyType = RL800MifareClass.MFCL_KEY_TYPE_B;
		}
		reqdata.WriteData(p.m_reqBlkAddr);
		reqdata.WriteData(keyType);
		reqdata.WriteData((byte)0);	// Key number 
		// Only the first 6 bytes of the key buffer are sent, so that buffer must hold at least 6.
		reqdata.WriteData(p.m_reqKey.GetBuffer(),0,6);
	}
	/**
	 * The response buffer is never read. Both branches amount to returning the Transceive status.
	 */
	public static int auth_block(L0_PICC_HANDLE h,SpecTagAccess tagAccess)
	{
		L0_PICC picc = (L0_PICC)h.m_picc;
		// Every call allocates two fresh 51,200-byte buffers (50 * 1024), one for the request and
		// one for the reply.
		BufferPack params = new BufferPack(50 * 1024);
		BufferPack result = new BufferPack(50 * 1024);
		L0_APL apl = (L0_APL)picc.m_apl;
		MFCL_SpecAuthenticate p = (MFCL_SpecAuthenticate)tagAccess;
		RL800MifareClass.EncodeSpecAuthenticateReq(p, params);
		int iret = apl.Transceive(h, TAG_CMD_CODING.MFCL_ACC_AUTHEN, params, result);
		if(iret != 0)
		{
			return iret;
		}
		else
		{
			return 0;
		}
	}
	/**
	 * Reads one 16-byte block and appends it to the request's m_respBlkData.
	 */
	public static int read_block(L0_PICC_HANDLE h,SpecTagAccess tagAccess)
	{
		L0_PICC picc = (L0_PICC)h.m_picc;
		BufferPack params = new BufferPack(50 * 1024);
		BufferPack result = new BufferPack(50 * 1024);
		L0_APL apl = (L0_APL)picc.m_apl;
		MFCL_SpecReadBlock p = (MFCL_SpecReadBlock)tagAccess;
		RL800MifareClass.EncodeSpecReadBlockReq(p, params);
		int iret = apl.Transceive(h, TAG_CMD_CODING.MFCL_ACC_READ, params, result);
		if(iret != 0)
		{
			return iret;
		}
		else
		{
			// A reply shorter than 16 bytes gives -12. A longer reply is cut to its first 16
			// bytes.
			if(result.GetReadtableBuffer().length < 16)
			{
				return -12;
			}
			else
			{
				p.m_respBlkData.WriteData(result.GetReadtableBuffer(),0,16);
				return 0;
			}
		}
	}
	/**
	 * Request layout: block address, a length byte of 1, then a zero byte.
	 */
	private static void EncodeSpecReadBlockReq(MFCL_SpecReadBlock p, BufferPack data)
	{
		data.WriteData(p.m_reqBlkAddr);
		data.WriteData((byte)1);	// length
		data.WriteData((byte)0);
	}
	public static int write_block(L0_PICC_HANDLE h, SpecTagAccess tagAccess)
	{
		L0_PICC picc = (L0_PICC)h.m_picc;
		BufferPack params = new BufferPack(50 * 1024);
		BufferPack result = new BufferPack(50 * 1024);
		L0_APL apl = (L0_APL)picc.m_apl;
		MFCL_SpecWriteBlock p = (MFCL_SpecWriteBlock)tagAccess;
		// Java picks the MFCL_SpecWriteBlock overload because p is declared with that type. So the
		// 16 data bytes follow the address header.
		RL800MifareClass.EncodeSpecReadBlockReq(p, params);
		int iret = apl.Transceive(h, TAG_CMD_CODING.MFCL_ACC_WRITE, params, result);
		if(iret != 0)
		{
			return iret;
		}
		else
		{
			return 0;
		}
	}
	/**
	 * Same header as a read request, followed by the first 16 bytes of m_reqBlkData.
	 */
	private static void EncodeSpecReadBlockReq(MFCL_SpecWriteBlock p, BufferPack reqdata)
	{
		reqdata.WriteData(p.m_reqBlkAddr);
		reqdata.WriteData((byte)1);	// length
		reqdata.WriteData((byte)0);
		reqdata.WriteData(p.m_reqBlkData.GetBuffer(),0,16);
	}
	/**
	 * Sends the formatted block with the ordinary write command code. The reader receives a normal
	 * 16-byte block write.
	 */
	public static int format_value_block(L0_PICC_HANDLE h,SpecTagAccess tagAccess)
	{
		L0_PICC picc = (L0_PICC)h.m_picc;
		BufferPack params = new BufferPack(50 * 1024);
		BufferPack result = new BufferPack(50 * 1024);
		L0_APL apl = (L0_APL)picc.m_apl;
		MFCL_SpecFormatValueBlock p = (MFCL_SpecFormatValueBlock)tagAccess;
		RL800MifareClass.EncodeSpecFormatValueBlockReq(p,params);
		int iret = apl.Transceive(h, TAG_CMD_CODING.MFCL_ACC_WRITE, params, result);
		if(iret != 0)
		{
			return iret;
		}
		else
		{
			return 0;
		}
	}
	/**
	 * create_value_block fills the 16-byte block from the block address and the initial value. It
	 * is sent with the same header as a block write.
	 */
	private static void EncodeSpecFormatValueBlockReq(MFCL_SpecFormatValueBlock p, BufferPack params)
	{
		byte[] block = new byte[16];
		MIFARE_CLASSIC.create_value_block(p.m_reqBlkAddr, p.m_reqInitValue, block);
		params.WriteData(p.m_reqBlkAddr);
		params.WriteData((byte)1);	// length
		params.WriteData((byte)0);
		params.WriteData(block,0,16);
	}
	public static int restore_block(L0_PICC_HANDLE h, SpecTagAccess tagAccess)
	{
		L0_PICC picc = (L0_PICC)h.m_picc;
		BufferPack params = new BufferPack(50 * 1024);
		BufferPack result = new BufferPack(50 * 1024);
		L0_APL apl = (L0_APL)picc.m_apl;
		MFCL_SpecRestore p = (MFCL_SpecRestore)tagAccess;
		RL800MifareClass.EncodeSpecRestoreReq(p,params);
		int iret = apl.Transceive(h, TAG_CMD_CODING.MFCL_ACC_RESTORE, params, result);
		if(iret != 0)
		{
			return iret;
		}
		else
		{
			return 0;
		}
	}
	/**
	 * Layout: block address, a zero int where increment and decrement put their value, then a
	 * trailing byte of 1.
	 */
	private static void EncodeSpecRestoreReq(MFCL_SpecRestore p, BufferPack params)
	{
		params.WriteData(p.m_reqBlkAddr);
		params.WriteData((int)0);
		params.WriteData((byte)1);	
	}
	public static int increment_block(L0_PICC_HANDLE h, SpecTagAccess tagAccess)
	{
		L0_PICC picc = (L0_PICC)h.m_picc;
		BufferPack params = new BufferPack(50 * 1024);
		BufferPack result = new BufferPack(50 * 1024);
		L0_APL apl = (L0_APL)picc.m_apl;
		MFCL_SpecIncrement p = (MFCL_SpecIncrement)tagAccess;
		RL800MifareClass.EncodeSpecIncrementReq(p, params);
		int iret = apl.Transceive(h, TAG_CMD_CODING.MFCL_ACC_INCREMENT, params, result);
		if(iret != 0)
		{
			return iret;
		}
		else
		{
			return 0;
		}
	}
	private static void EncodeSpecIncrementReq(MFCL_SpecIncrement p, BufferPack reqdata)
	{
		reqdata.WriteData(p.m_reqBlkAddr);
		// m_reqVal is cast to int before it is written into the request.
		reqdata.WriteData((int)p.m_reqVal);
		reqdata.WriteData((byte)1);
	}
	public static int decrement_block(L0_PICC_HANDLE h, SpecTagAccess tagAccess)
	{
		L0_PICC picc = (L0_PICC)h.m_picc;
		BufferPack params = new BufferPack(50 * 1024);
		BufferPack result = new BufferPack(50 * 1024);
		L0_APL apl = (L0_APL)picc.m_apl;
		MFCL_SpecDecrement p = (MFCL_SpecDecrement)tagAccess;
		RL800MifareClass.EncodeSpecDecrementReq(p, params);
		int iret = apl.Transceive(h, TAG_CMD_CODING.MFCL_ACC_DECREMENT, params, result);
		if(iret != 0)
		{
			return iret;
		}
		else
		{
			return 0;
		}
	}
	private static void EncodeSpecDecrementReq(MFCL_SpecDecrement p, BufferPack reqdata)
	{
		reqdata.WriteData(p.m_reqBlkAddr);
		reqdata.WriteData((int)p.m_reqVal);
		reqdata.WriteData((byte)1);
	}
}
