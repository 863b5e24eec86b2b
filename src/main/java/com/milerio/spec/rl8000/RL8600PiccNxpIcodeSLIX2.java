/*
 * Adapts NXP ICODE SLIX2 tags to an RL8000-family reader. Connect goes through the
 * RL8600_APL_ISO15693 layer, Disconnect sends nothing, and Access reuses
 * RL8600IcodeClassic.ICODESLI_Access, with 10 reported for both identifiers.
 */
package com.milerio.spec.rl8000;

import com.milerio.l0.L0_PICC_HANDLE;
import com.milerio.l0.L0_PICC_ICODESLIX2;
import com.milerio.reader.DriverRL8000;
import com.milerio.spec.SpecConnectParams;
import com.milerio.spec.SpecTagAccess;
import com.milerio.utility.TagOperateHandle;

public class RL8600PiccNxpIcodeSLIX2 extends L0_PICC_ICODESLIX2 {
	static public RL8600PiccNxpIcodeSLIX2 create(){
		return new RL8600PiccNxpIcodeSLIX2();
	}
	@Override
	public int Connect(SpecConnectParams Params, TagOperateHandle hOut) {
		DriverRL8000 pT = (DriverRL8000)super.m_reader;
		// A missing reader yields -1 before the protocol layer is asked to connect.
		if (pT == null){
			return -1;			
		}
		
		RL8600_APL_ISO15693  apl = (RL8600_APL_ISO15693)super.m_apl;
		int retVal = apl.Connect(this,Params, hOut);
		return retVal;
	}

	@Override
	public int Disconnect(L0_PICC_HANDLE h) {
		// Returns 0 with no reader traffic.
		return 0;
	}

	@Override
	public long GetId() {
		return 10;
	}

	@Override
	public long GetHardId() {
		return 10;
	}

	@Override
	public int Access(L0_PICC_HANDLE h, SpecTagAccess tagAccess) {
		return RL8600IcodeClassic.ICODESLI_Access(h, tagAccess);
	}
	
}
