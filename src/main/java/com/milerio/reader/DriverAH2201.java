/*
 * Drives the AH2201 as an M201-protocol reader. It reports its own model name, so the M201
 * power switching in anapi.ADReaderInterface is not applied to it.
 */
package com.milerio.reader;

public class DriverAH2201 extends DriverM201 {

	@Override
	public String GetDeviceName() {
		return "AH2201";
	}
}
