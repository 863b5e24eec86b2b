/*
 * Drives the RD201 (product type 680201), which speaks the M201 protocol. It reports its own
 * model name, so the M201 power switching in anapi.ADReaderInterface is not applied to it.
 */
package com.milerio.reader;

public class DriverRD201 extends DriverM201 {

	@Override
	public String GetDeviceName() {
		return "RD201";
	}
}
