/*
 * Drives the TPAD, which speaks the M201 protocol. It reports its own model name, so the M201
 * power switching in anapi.ADReaderInterface is not applied to it.
 */
package com.milerio.reader;

public class DriverTpad extends DriverM201 {

	@Override
	public String GetDeviceName() {
		return "TPAD";
	}
}
