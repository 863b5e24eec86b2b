/*
 * Represents a MIFARE Classic 1K-class PICC on the RL8600 reader. Connect and Disconnect go to the
 * static helpers in RL800MifareClass. Access matches m_AccessCode against the MIFARE_CLASSIC
 * command constants and calls the helper for authenticate, read, write, value-block format,
 * restore, increment or decrement. A session therefore runs Connect, then Access calls, then
 * Disconnect on the handle that Connect filled.
 */
package com.milerio.spec.rl8000;

import com.milerio.andef.MIFARE_CLASSIC;
import com.milerio.l0.L0_PICC_HANDLE;
import com.milerio.l0.L0_PICC_MFCLS50;
import com.milerio.spec.SpecAirProtocInvenParam;
import com.milerio.spec.SpecConnectParams;
import com.milerio.spec.SpecInvenParamSet;
import com.milerio.spec.SpecTagAccess;
import com.milerio.utility.TagOperateHandle;

public class RL8600PiccMFCLS50 extends L0_PICC_MFCLS50{
	public RL8600PiccMFCLS50(){}
	public static RL8600PiccMFCLS50 create()
	{
		return new RL8600PiccMFCLS50();
	}
//===========================================================================
	public int Disconnect(L0_PICC_HANDLE h)
	{
		return RL800MifareClass.picc_disconnect(h);
	}
	public int Access(L0_PICC_HANDLE h,SpecTagAccess tagAccess)
	{
		// An access code that matches none of the MIFARE_CLASSIC constants returns this -3.
		int iret = -3;
		if (tagAccess.m_AccessCode == MIFARE_CLASSIC.CMD_AUTHEN)
		{
			iret = RL800MifareClass.auth_block(h, tagAccess);
		}
		else if(tagAccess.m_AccessCode == MIFARE_CLASSIC.CMD_READ)
		{
			iret = RL800MifareClass.read_block(h, tagAccess);
		}
		else if(tagAccess.m_AccessCode == MIFARE_CLASSIC.CMD_WRITE)
		{
			iret = RL800MifareClass.write_block(h, tagAccess);
		}
		else  if(tagAccess.m_AccessCode == MIFARE_CLASSIC.CMD_FORMATVALUEBLOCK)
		{
			iret = RL800MifareClass.format_value_block(h, tagAccess);
		}
		else  if(tagAccess.m_AccessCode == MIFARE_CLASSIC.CMD_RESTORE)
		{
			iret = RL800MifareClass.restore_block(h, tagAccess);
		}
		else  if(tagAccess.m_AccessCode == MIFARE_CLASSIC.CMD_INCREMENT)
		{
			iret = RL800MifareClass.increment_block(h, tagAccess);
		}
		else  if(tagAccess.m_AccessCode == MIFARE_CLASSIC.CMD_DECREMENT)
		{
			iret = RL800MifareClass.decrement_block(h, tagAccess);
		}
		return iret;
	}
	public long GetHardId()
	{
		return 2;
	}
	
	/**
	 * Performs no inventory and always reports 0.
	 */
	public int Inventory(byte AIType,int mTimeout,SpecAirProtocInvenParam AIPInvnParm,SpecInvenParamSet otherParams)
	{
		return 0;
	}
	public int Connect(SpecConnectParams Params,TagOperateHandle hOut)
	{
		return RL800MifareClass.picc_connect(this,Params,hOut);
	}
}
