/*
 * Connects the RD5200 reader to an ICODE SLI tag and runs commands on it, handing all the work to
 * the ISO15693 application layer in the inherited m_apl. Connect goes through that layer. Access
 * goes through the shared ISO15693 access routine. Encoding and decoding try the generic ISO15693
 * codec first and the ICODE SLI codec second, so the generic one wins whenever both accept a
 * request.
 */
package com.milerio.spec.rd5200;

import com.milerio.l0.L0_PICC_HANDLE;
import com.milerio.l0.L0_PICC_ICODESLI;
import com.milerio.reader.DriverM201;
import com.milerio.spec.SpecConnectParams;
import com.milerio.spec.SpecTagAccess;
import com.milerio.transport.BufferPack;
import com.milerio.utility.TagOperateHandle;

public class AN_RD5200_PICC_ICODESLI extends L0_PICC_ICODESLI{
	public AN_RD5200_PICC_ICODESLI(){}
	public static AN_RD5200_PICC_ICODESLI create()
	{
		return new AN_RD5200_PICC_ICODESLI();
	}
	/**
	 * Returns -1 when the reader or the application layer is not attached. Otherwise returns the
	 * layer's own Connect result.
	 */
	public int Connect(SpecConnectParams Params,TagOperateHandle hOut)
	{
		DriverM201 reader = (DriverM201)this.m_reader;
		if(reader != null)
		{
			AN_RD5200_APL_ISO15693 apl = (AN_RD5200_APL_ISO15693)this.m_apl;
			if(apl != null)
			{
				int iret = apl.Connect(this,Params,hOut);
				return iret;
			}
		}
		return -1;
	}
	/**
	 * No command is sent to the tag; the call always returns 0.
	 */
	public int Disconnect(L0_PICC_HANDLE h)
	{
		return 0;
	}
	public int Access(L0_PICC_HANDLE h,SpecTagAccess tagAccess)
	{
		return AN_RD5200_ISO15693PICCAccess.TagAccess(h, tagAccess);
	}
	public long GetHardId()
	{
		return 0x01;
	}
	/**
	 * Assumes m_apl is already set. The first encoder that returns true has filled pbData and ends
	 * the search.
	 */
	public boolean EncodeTagAccessSpec(SpecTagAccess pAccess,BufferPack pbData)
	{
		AN_RD5200_APL_ISO15693 p = (AN_RD5200_APL_ISO15693)this.m_apl;
		if(p.ISO15693_EncodeTagAccessSpec(pAccess, pbData))
		{
			return true;
		}
		if(p.ICODESLI_EncodeTagAccessSpec(pAccess, pbData))
		{
			return true;
		}
		return false;
	}
	// -7 means the decoder does not handle this access; try the next one
	public int DecodeTagAccessSpec(BufferPack src,char opc,long sta,SpecTagAccess pAccess)
	{
		AN_RD5200_APL_ISO15693 p = (AN_RD5200_APL_ISO15693)this.m_apl;
		int iret = p.ISO15693_DecodeTagAccessSpec(src, opc, sta, pAccess);
		if(iret != -7)
		{
			return iret;
		}
		int iret1 = p.ICODESLI_DecodeTagAccessSpec(src, opc, sta, pAccess);
		if(iret1 != -7)
		{
			return iret1;
		}
		return -7;
	}
}
