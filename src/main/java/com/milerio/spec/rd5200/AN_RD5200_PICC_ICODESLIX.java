/*
 * Connects the RD5200 reader to an ICODE SLIX tag and runs commands on it through the ISO15693
 * application layer in m_apl. The code matches the ICODE SLI variant except for the hard id it
 * reports. SLIX requests use the same two codecs in the same order: generic ISO15693 first, then
 * ICODE SLI.
 */
package com.milerio.spec.rd5200;

import com.milerio.l0.L0_PICC_HANDLE;
import com.milerio.l0.L0_PICC_ICODESLIX;
import com.milerio.reader.DriverM201;
import com.milerio.spec.SpecConnectParams;
import com.milerio.spec.SpecTagAccess;
import com.milerio.transport.BufferPack;
import com.milerio.utility.TagOperateHandle;

public class AN_RD5200_PICC_ICODESLIX extends L0_PICC_ICODESLIX{
	public AN_RD5200_PICC_ICODESLIX(){}
	public static AN_RD5200_PICC_ICODESLIX create()
	{
		return new AN_RD5200_PICC_ICODESLIX();
	}
	/**
	 * A missing reader or application layer gives -1. Otherwise the ISO15693 layer connects the
	 * tag and its status is returned.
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
	public int Disconnect(L0_PICC_HANDLE h)
	{
		return 0;
	}
	public int Access(L0_PICC_HANDLE h,SpecTagAccess tagAccess)
	{
		return AN_RD5200_ISO15693PICCAccess.TagAccess(h, tagAccess);
	}
	/**
	 * A fixed identifier for this tag class. Unlike the ICODE SLI class, this returns 7.
	 */
	public long GetHardId()
	{
		return 0x07;
	}
	/**
	 * No null check on m_apl here, so the layer must be attached before encoding. False means
	 * neither codec accepted the request.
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
