/*
 * Drives the AH2208 as an M201 reader. OpenCom first powers up the RFID module through a
 * SerialPort helper and a native init, waits, and then opens the link; Close reverses the power
 * steps before disconnecting the transport.
 */
package com.milerio.reader;

import cn.pda.serialport.SerialPort;

import com.milerio.transport.NdkSupport;

import java.io.IOException;

public class DriverAH2208 extends DriverM201 {

	@Override
	public int OpenCom(String sPath, int m_baud, String sFrame, byte addr) {
		SerialPort m_port = null;
		try {
			// Exceptions from this block are ignored; only IsDevOK returning false aborts with -2.
			m_port = new SerialPort( 12, 38400, 0);
			if(!m_port.IsDevOK()){
				m_port.close(12);
				return -2;
			}
			m_port.rfidPoweron();
			m_port.setGPIOhigh(91);
            m_port.close(12);
		} catch (SecurityException e) {
		} catch (IOException e) {
		}

		
		// A non-zero native init result returns -2 without opening the serial link.
		int rtn = NdkSupport.AH2208Init();
		if (rtn != 0) {
			return -2;
		}
		try {
			// Pause before connecting; an interrupt only shortens the wait.
			Thread.sleep(500);
		} catch (InterruptedException e) {
		}
		return m_transport.connectCom(sPath, m_baud, sFrame, addr);
	}
	
	@Override
	public int Close() {
		SerialPort m_port = null;
		try {
			m_port = new SerialPort(12, 38400, 0);
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
        // Power-down order: GPIO low, RFID power off, helper port closed, and only then the
        // transport disconnected.
        if (m_port != null) {
            m_port.setGPIOlow(91);
            m_port.rfidPoweroff();
            m_port.close(12);
        }

		return m_transport.disConnect();
	}
}
