/*
 * Adapts the generic ST25DV04K tag type to the RD5100NET reader by passing every operation on to
 * static RD5100NETISO15693TagCommands routines. Connect delegates directly. Access selects one
 * routine per numeric access code. Disconnect does no work. Each method returns that routine's int
 * status unchanged.
 */
package com.milerio.spec.rd5100net;

import com.milerio.l0.L0_PICC_HANDLE;
import com.milerio.l0.L0_PICC_ST25DV04K_JF;
import com.milerio.spec.SpecConnectParams;
import com.milerio.spec.SpecTagAccess;
import com.milerio.utility.TagOperateHandle;

public class AN_5100NET_PICC_ST25DV04K_JF extends L0_PICC_ST25DV04K_JF {

    /**
     * Factory that returns a new instance with no extra setup; nothing here caches or reuses
     * instances.
     */
    public static AN_5100NET_PICC_ST25DV04K_JF create()
	{
		return new AN_5100NET_PICC_ST25DV04K_JF();
	}
	
	@Override
    public int Connect(SpecConnectParams Params, TagOperateHandle hOut)
	{
		// The shared ISO 15693 connect routine gets this object as the tag and fills hOut, so the
		// handle later passed to Access comes from here.
		int iret= RD5100NETISO15693TagCommands.Connect(this, Params, hOut);
		return iret;
	}
	@Override
    public int Disconnect(L0_PICC_HANDLE h)
	{
		// Always reports success without sending anything to the reader, so no per-tag state is
		// released here.
		return 0;
	}
	@Override
    public int Access(L0_PICC_HANDLE h, SpecTagAccess tagAccess)
	{
		// -22: access code not supported
		int iret= -22;
		// Exactly one branch runs per call, and the order of the tests has no effect because each
		// code appears only once. For example, code 10 goes to single-block read and code 1 goes
		// to multi-block read.
		if(tagAccess.m_AccessCode==0L)
		{
			iret= RD5100NETISO15693TagCommands.CmdReset(h,tagAccess);
		}
		else if(tagAccess.m_AccessCode==10L)
		{
			iret= RD5100NETISO15693TagCommands.ST25DV_ReadSingleBlks(h, tagAccess);
		}
		else if(tagAccess.m_AccessCode==11L)
		{
			iret= RD5100NETISO15693TagCommands.STDV25_WriteSingleBlks(h, tagAccess);
		}
		else if(tagAccess.m_AccessCode==1L)
		{
			iret= RD5100NETISO15693TagCommands.ST25DV_ReadMultiBlks(h, tagAccess);
		}
		else if(tagAccess.m_AccessCode==2L)
		{
			iret=RD5100NETISO15693TagCommands.ST25DV_WriteMultipleBlks(h, tagAccess);
		}
		else if(tagAccess.m_AccessCode==9L)
		{
			iret=RD5100NETISO15693TagCommands.ST25DV_LockMutiBlks(h, tagAccess);
		}
		else if(tagAccess.m_AccessCode==3L ||tagAccess.m_AccessCode==4L	
    			|| tagAccess.m_AccessCode == 5L|| tagAccess.m_AccessCode == 6L
    			|| tagAccess.m_AccessCode == 7L|| tagAccess.m_AccessCode == 8L)
		{
			// Codes 3 through 8 share one generic ISO 15693 routine, which must tell them apart
			// from m_AccessCode itself.
			iret= RD5100NETISO15693TagCommands.TagAccess(h, tagAccess);
		}
		else if(tagAccess.m_AccessCode==160L)
		{
			// Codes 160 to 164 and 169 reach ST25DV04K-specific routines; 165 to 168 fall through
			// to -22.
			iret= RD5100NETISO15693TagCommands.ST25DV04K_ReadConfiguration(h, tagAccess);
		}
		else if(tagAccess.m_AccessCode==161L)
		{
			iret= RD5100NETISO15693TagCommands.ST25DV04K_WriteConfiguration(h, tagAccess);
		}
		else if(tagAccess.m_AccessCode==162L)
		{
			iret= RD5100NETISO15693TagCommands.ST25DV04K_ReadDynamicConfiguration(h, tagAccess);
		}
		else if(tagAccess.m_AccessCode==163L)
		{
			iret= RD5100NETISO15693TagCommands.ST25DV04K_WriteDynamicConfiguration(h, tagAccess);
		}
		else if(tagAccess.m_AccessCode==164L)
		{
			iret= RD5100NETISO15693TagCommands.ST25DV04K_ManageGPO(h, tagAccess);
		}
		else if(tagAccess.m_AccessCode==169L)
		{
			iret= RD5100NETISO15693TagCommands.ST25DV04K_PresentPassword(h, tagAccess);
		}
		return iret;
	}
}
