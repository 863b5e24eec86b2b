/*
 * Adapts NXP ICODE SLI tags to an RL8000-family reader on the ISO 15693 path. Connect hands off to
 * the RL8600_APL_ISO15693 layer, and every access request goes to the shared
 * RL8600IcodeClassic.ICODESLI_Access.
 */
package com.milerio.spec.rl8000;

import com.milerio.l0.L0_PICC_HANDLE;
import com.milerio.l0.L0_PICC_ICODESLI;
import com.milerio.reader.DriverRL8000;
import com.milerio.spec.SpecConnectParams;
import com.milerio.spec.SpecTagAccess;
import com.milerio.utility.TagOperateHandle;

public class RL8600PiccNxpIcodeSLI extends L0_PICC_ICODESLI{

	@Override
	public long GetId() {
		return 1;
	}
	
	@Override
	public long GetHardId() {
		return 1;
	}
	static public RL8600PiccNxpIcodeSLI create(){
		return new RL8600PiccNxpIcodeSLI();
	}
	@Override
	public int Connect(SpecConnectParams Params, TagOperateHandle hOut)  {

		DriverRL8000 pT = (DriverRL8000)super.m_reader;
		// Returns -1 if no reader or protocol layer is attached, before any connect is attempted.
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

		// Returns 0 without contacting the reader.
		return 0;
	}

	@Override
	public int Access(L0_PICC_HANDLE h, SpecTagAccess tagAccess) {
		
		return RL8600IcodeClassic.ICODESLI_Access(h, tagAccess);
	}

}
