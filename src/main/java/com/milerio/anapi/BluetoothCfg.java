package com.milerio.anapi;

/**
 * Name and address of one paired Bluetooth device.
 */
public class BluetoothCfg {
	private String m_name = "";
	private String m_addr = "";

	public String GetName() {
		return m_name;
	}

	public String GetAddr() {
		return m_addr;
	}

	public void SetName(String name) {
		m_name = name;
	}

	public void SetAddr(String addr) {
		m_addr = addr;
	}
}
