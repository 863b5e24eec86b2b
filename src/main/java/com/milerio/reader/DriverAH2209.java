/*
 * Drives the AH2209 as an M201 reader. OpenCom runs three native power-up steps before opening the
 * serial link, and Close runs the three matching power-down steps before disconnecting.
 */
package com.milerio.reader;

import android.util.Log;

import com.milerio.transport.NdkSupport;

public class DriverAH2209 extends DriverM201 {
	private static final String TAG = "DriverAH2209";

	@Override
	public int OpenCom(String sPath, int m_baud, String sFrame, byte addr) {
		int rtn;
		rtn = NdkSupport.AH2209Boostup();
		// The first negative step result is returned at once; later steps are skipped, and earlier
		// ones are left as they are.
		if (rtn < 0) {
			Log.i(TAG, "AH2209Boostup Failed");
			return rtn;
		}
		rtn = NdkSupport.AH2209Apintup();
		if (rtn < 0) {
			Log.i(TAG, "AH2209Apintup Failed");
			return rtn;
		}
		rtn = NdkSupport.AH2209Multiup();
		if (rtn < 0) {
			Log.i(TAG, "AH2209Multiup Failed");
			return rtn;
		}
		int iret = m_transport.connectCom(sPath, m_baud, sFrame, addr);
		// The pause happens only after a successful connect, so failures return without delay.
		if (iret == 0) {
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
			}
		}
		return iret;
	}

	@Override
	public int Close() {
		int rtn;
		rtn = NdkSupport.AH2209Boostdown();
		// Power-down failures are only logged; every step and the disconnect still run, and only
		// the disconnect result is returned.
		if (rtn < 0) {
			Log.i(TAG, "AH2209Boostdown Failed");
		}
		rtn = NdkSupport.AH2209Apintdown();
		if (rtn < 0) {
			Log.i(TAG, "AH2209Apintdown Failed");
		}
		rtn = NdkSupport.AH2209Multidown();
		if (rtn < 0) {
			Log.i(TAG, "AH2209Multidown Failed");
		}
		int iret = m_transport.disConnect();
		return iret;
	}
}
