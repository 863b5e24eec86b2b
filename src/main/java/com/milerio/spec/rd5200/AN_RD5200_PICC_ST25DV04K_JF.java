/*
 * Connects the RD5200 reader to an ST25DV04K tag and sends each access request to the matching
 * routine in the ISO15693 access helper. Connect uses the ISO15693 application layer in m_apl,
 * like the ICODE classes. Access picks its routine only from m_AccessCode. Block reads, writes and
 * locks use chip-specific routines. The standard ISO15693 codes reuse the generic TagAccess.
 * Configuration, GPO and password codes call dedicated routines.
 */
package com.milerio.spec.rd5200;

import com.milerio.l0.L0_PICC_HANDLE;
import com.milerio.l0.L0_PICC_ST25DV04K_JF;
import com.milerio.reader.DriverM201;
import com.milerio.spec.SpecConnectParams;
import com.milerio.spec.SpecTagAccess;
import com.milerio.utility.TagOperateHandle;

public class AN_RD5200_PICC_ST25DV04K_JF  extends L0_PICC_ST25DV04K_JF{
	public AN_RD5200_PICC_ST25DV04K_JF(){}
	public static AN_RD5200_PICC_ST25DV04K_JF create()
	{
		return new AN_RD5200_PICC_ST25DV04K_JF();
	}
	
	/**
	 * Gives -1 if no reader or application layer is attached. Otherwise returns the ISO15693
	 * layer's connect status.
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
	/**
	 * The branches share no state, and each code reaches exactly one routine. A code not listed
	 * returns -22 and nothing is sent.
	 */
	public int Access(L0_PICC_HANDLE h,SpecTagAccess tagAccess)
	{
		int iret = 0;
		// Code 0 resets through the application layer itself and does not use the handle h.
		if(tagAccess.m_AccessCode == 0L)
		{
			AN_RD5200_APL_ISO15693 apl = (AN_RD5200_APL_ISO15693)this.m_apl;
			iret = apl.CmdReset();
		}
		else if(tagAccess.m_AccessCode == 10L)
		{
			// Codes 10 and 11 handle one block at a time. Codes 1 and 2 handle several blocks per
			// request.
			iret = AN_RD5200_ISO15693PICCAccess.ST25DV_ReadSingleBlks(h, tagAccess);
		}
		else if(tagAccess.m_AccessCode == 11L)
		{
			iret = AN_RD5200_ISO15693PICCAccess.STDV25_WriteSingleBlks(h, tagAccess);
		}
		else if(tagAccess.m_AccessCode == 1L)
		{
			iret = AN_RD5200_ISO15693PICCAccess.ST25DV_ReadMultiBlks(h, tagAccess);
		}
		else if(tagAccess.m_AccessCode == 2L)
		{
			iret = AN_RD5200_ISO15693PICCAccess.ST25DV_WriteMultipleBlks(h, tagAccess);
		}
		else if(tagAccess.m_AccessCode == 9L)
		{
			iret = AN_RD5200_ISO15693PICCAccess.ST25DV_LockMutiBlks(h, tagAccess);
		}
		// Standard ISO15693 commands go through the generic access
		else if(tagAccess.m_AccessCode == 3L 
			 || tagAccess.m_AccessCode == 4L
			 || tagAccess.m_AccessCode == 5L
			 || tagAccess.m_AccessCode == 6L
			 || tagAccess.m_AccessCode == 7L
			 || tagAccess.m_AccessCode == 8L
			 )
		{
			iret = AN_RD5200_ISO15693PICCAccess.TagAccess(h, tagAccess);
		}
		else if(tagAccess.m_AccessCode == 160L)
		{
			// Codes 160 to 164 and 169 are ST25DV04K-specific operations. Codes 165 to 168 are not
			// handled and end at -22.
			iret = AN_RD5200_ISO15693PICCAccess.ST25DV04K_ReadConfiguration(h, tagAccess);
		}
		else if(tagAccess.m_AccessCode == 161L)
		{
			iret = AN_RD5200_ISO15693PICCAccess.ST25DV04K_WriteConfiguration(h, tagAccess);
		}
		else if(tagAccess.m_AccessCode == 162L)
		{
			iret = AN_RD5200_ISO15693PICCAccess.ST25DV04K_ReadDynamicConfiguration(h, tagAccess);
		}
		else if(tagAccess.m_AccessCode == 163L)
		{
			iret = AN_RD5200_ISO15693PICCAccess.ST25DV04K_WriteDynamicConfiguration(h, tagAccess);
		}
		else if(tagAccess.m_AccessCode == 164L)
		{
			iret = AN_RD5200_ISO15693PICCAccess.ST25DV04K_ManageGPO(h, tagAccess);
		}
		else if(tagAccess.m_AccessCode == 169L)
		{
			iret = AN_RD5200_ISO15693PICCAccess.ST25DV04K_PresentPassword(h, tagAccess);
		}
		else
		{
			iret = -22;
		}
		return iret;
	}
}
