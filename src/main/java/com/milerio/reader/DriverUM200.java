/*
 * Drives a UM200 reader through the request path inherited from DriverM60, adding per-antenna RF
 * output switching and an antenna check. Each command locks m_syncLock, flushes the send and
 * receive buffers, writes a one-character command code and its arguments, calls transceive and
 * unlocks before every return. Opening and closing the transmitter first ask the reader for its
 * antenna count, then switch antennas 1 up to that count one at a time.
 */
package com.milerio.reader;

import java.util.HashMap;
import java.util.Map;

public class DriverUM200 extends DriverM60 {

	public DriverUM200() {
		defaultInventoryTimeout = 15000;
	}
	
	@Override
	public String GetDeviceName(){
		return "UM200";
	}

	// 每条命令单独定义
	char UM200_CMD_RFOUTPUT = '1';
	char UM200_CMD_GETANTENNACNT = '2';
	char UM200_CMD_ANTCHECK = '3';
	char UM200_CMD_DETECT_TEMPERATURE = '4';

	@Override
	public int OpenRFTransmitter() {
		int iret;

		int[] mCount = { 0 };
		iret = DetectAntennaCount(mCount);
		if (iret != 0)
			return iret;

		// Antennas are numbered from 1, and the loop stops at the first failure, leaving the
		// antennas already switched in their new state.
		for (int i = 1; i <= mCount[0]; i++) {
			iret = RFTransmitterOperate((byte) 1, (byte) i);
			if (iret != 0)
				return iret;
		}
		return 0;
	}

	@Override
	public int CloseRFTransmitter() {
		int iret;

		int[] mCount = { 0 };
		iret = DetectAntennaCount(mCount);
		if (iret != 0)
			return iret;

		for (int i = 1; i <= mCount[0]; i++) {
			iret = RFTransmitterOperate((byte) 0, (byte) i);
			if (iret != 0)
				return iret;
		}
		return 0;
	}

	@Override
	public int DetectAntennaCount(int[] mCount) {
		int iret = 0;

		m_syncLock.lock();
		pbSnd.flush();
		pbRecv.flush();
		pbSnd.WriteData(UM200_CMD_GETANTENNACNT);


		iret = transceive(UM200_CMD_GETANTENNACNT, pbSnd, pbRecv, 1000, false);

		if (iret != 0) {
			m_syncLock.unlock();
			return iret;
		}
		if (pbRecv.readable_length() < 1) {
			iret = -12;
			m_syncLock.unlock();
			return iret;
		}

		// The first reply byte is taken as the antenna count.
		mCount[0] = pbRecv.ReadData();

		iret = 0;
		m_syncLock.unlock();
		return iret;
	}

	@Override
	public int RFTransmitterOperate(byte opt, byte ant) {
		int iret = 0;

		m_syncLock.lock();
		pbSnd.flush();
		pbRecv.flush();
		pbSnd.WriteData(UM200_CMD_RFOUTPUT);
		// The callers pass opt 1 to switch the output on and 0 to switch it off.
		pbSnd.WriteData(opt);
		pbSnd.WriteData(ant);

		iret = transceive(UM200_CMD_RFOUTPUT, pbSnd, pbRecv, 1000, false);

		if (iret != 0) {
			m_syncLock.unlock();
			return iret;
		}
		

		iret = 0;
		m_syncLock.unlock();
		return iret;
	}
	
	@Override
	public int DetectAntenna(byte option, int AntennaCount,
			byte[] AntennaID, byte[] rst, byte[] sta, int[]imp, int[]swr) {
		int iret = 0;

		Map<Byte, Byte> m_antenna_sta = new HashMap<Byte, Byte>();
		byte AntID;
		byte status;
		// rst and sta must hold at least AntennaCount entries, and they are cleared first so that
		// any failure leaves them zeroed.
		for (int i = 0; i < AntennaCount; i++) {
			rst[i] = 0x00;
			sta[i] = 0x00;
		}

		m_syncLock.lock();
		pbSnd.flush();
		pbRecv.flush();
		pbSnd.WriteData(UM200_CMD_ANTCHECK);
		pbSnd.WriteData((byte) AntennaCount);
		pbSnd.WriteData(AntennaID, 0, AntennaCount);

		iret = transceive(UM200_CMD_ANTCHECK, pbSnd, pbRecv, 10000, false);

		if (iret != 0) {
			m_syncLock.unlock();
			return iret;
		}

		if (pbRecv.readable_length() < 1) {
			iret = -12;
			m_syncLock.unlock();
			return iret;
		}
		int AntennaReadCount = pbRecv.ReadData();
		if (AntennaReadCount < 0)
			AntennaReadCount = 256 + AntennaReadCount;

		// After the count byte, the reply holds one antenna ID byte and one status byte per
		// antenna.
		if (pbRecv.readable_length() < AntennaReadCount * 2) {
			iret = -12;
			m_syncLock.unlock();
			return iret;
		}

		for (int i = 0; i < AntennaReadCount; i++) {
			AntID = pbRecv.ReadData();
			status = pbRecv.ReadData();
			// If an ID appears more than once, only its first status is kept.
			if (!m_antenna_sta.containsKey(AntID))
				m_antenna_sta.put(AntID, status);
		}

		// rst[i] is 1 only when AntennaID[i] appears in the reply, and sta[i] is then 0 for status
		// 0x01 and 1 for any other status.
		for (int i = 0; i < AntennaCount; i++) {
			if (m_antenna_sta.containsKey(AntennaID[i])) {
				sta[i] = (byte) ((m_antenna_sta.get(AntennaID[i]) == 0x01) ? 0x00
						: 0x01);
				rst[i] = 0x01;
			} else {
				rst[i] = 0x00;
			}
		}

		iret = 0;
		m_syncLock.unlock();
		return iret;
	}
}
