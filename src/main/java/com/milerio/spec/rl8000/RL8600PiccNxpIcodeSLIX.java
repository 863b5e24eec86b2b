/*
 * Adapts NXP ICODE SLIX tags to an RL8000-family reader just as the SLI class does. It reports 7
 * for both GetId and GetHardId and shares RL8600IcodeClassic.ICODESLI_Access for all tag commands.
 */
package com.milerio.spec.rl8000;

import com.milerio.l0.L0_PICC_HANDLE;
import com.milerio.l0.L0_PICC_ICODESLIX;
import com.milerio.reader.DriverRL8000;
import com.milerio.spec.SpecConnectParams;
import com.milerio.spec.SpecTagAccess;
import com.milerio.utility.TagOperateHandle;

public class RL8600PiccNxpIcodeSLIX extends L0_PICC_ICODESLIX {
	static public RL8600PiccNxpIcodeSLIX create(){
		return new RL8600PiccNxpIcodeSLIX();
	}
	@Override
	public int Connect(SpecConnectParams Params,TagOperateHandle hOut) {
		
		DriverRL8000 pT = (DriverRL8000)super.m_reader;
		// A missing reader or protocol layer yields -1 without contacting the tag.
		if (pT == null){
			return -1;			
		}
		
		RL8600_APL_ISO15693  apl = (RL8600_APL_ISO15693)super.m_apl;
		if (apl == null){
			return -1;			
		}
		
		int iret = apl.Connect(this,Params, hOut);
		
		return iret;
	}

	@Override
	public int Disconnect(L0_PICC_HANDLE h) {

		// Reports success without sending any command.
		return 0;
	}

	@Override
	public long GetId() {
		return 7;
	}

	@Override
	public long GetHardId() {
		return 7;
	}

	@Override
	public int Access(L0_PICC_HANDLE h, SpecTagAccess tagAccess) {
		return RL8600IcodeClassic.ICODESLI_Access(h, tagAccess);
	}
	
}
