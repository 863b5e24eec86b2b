/*
 * Drives a USB serial adapter through the FTDI D2xx library as an IComm transport. ListUsbDevice
 * must run first: it stores the manager, device count and context in static fields, which Connect
 * then uses to open a device by 1-based port number and set its baud rate and frame. Send and
 * Receive move bytes through the open device, and Receive blocks until its helper read thread
 * ends. DisConnect closes the device, and ResetInputStream discards queued input by receiving
 * until nothing comes back.
 */
package com.milerio.transport;

import android.content.Context;

import com.ftdi.j2xx.D2xxManager;
import com.ftdi.j2xx.FT_Device;

public class Transport_Ztek implements IComm {
	private static D2xxManager ftdid2xx = null;
	private static Context DeviceUARTContext = null;
	private static int DevCount = 0;
	private FT_Device ftDev = null;

	public static int ListUsbDevice(Context ctx, int vid, int pid) {
		int tempDevCount = -1;
		try {
			ftdid2xx = D2xxManager.getInstance(ctx);
		} catch (D2xxManager.D2xxException e) {
			return 0;
		}

		// A count of zero or less returns 0 and leaves the static state as it was.
		tempDevCount = ftdid2xx.createDeviceInfoList(ctx);

		if (tempDevCount <= 0)
			return 0;

		if (ftdid2xx.setVIDPID(vid, pid) == false) {
			return 0;
		}

		// The static fields change only after every check has passed, so a failed listing keeps
		// the previous count and context.
		DevCount = tempDevCount;
		DeviceUARTContext = ctx;
		return tempDevCount;
	}

	public int Connect(int port, int baud, String frame) {
		byte dataBit, parity, stopBit;

		// The frame is data bits, parity and stop bits: "8N1" gives dataBit 8, parity 0 and
		// stopBit 0, while anything else, such as "9N1", returns -3.
		if (frame.length() != 3)
			return -3;

		switch (frame.charAt(0)) {
		case '7':
			dataBit = 7;
			break;
		case '8':
			dataBit = 8;
			break;
		default:
			return -3;
		}

		switch (frame.charAt(1)) {
		case 'E':
			parity = 2;
			break;
		case 'O':
			parity = 1;
			break;
		case 'N':
			parity = 0;
			break;
		default:
			return -3;
		}

		switch (frame.charAt(2)) {
		case '1':
			stopBit = 0;
			break;
		case '2':
			stopBit = 2;
			break;
		default:
			return -3;
		}

		// Ports are numbered from 1 up to the listed count, so port 1 opens index 0.
		if (DevCount < port)
			return -3;
		ftDev = ftdid2xx.openByIndex(DeviceUARTContext, (port - 1));
		if (ftDev == null || ftDev.isOpen() == false) {
			return -2;
		}

		ftDev.setBitMode((byte) 0, (byte) 0);
		ftDev.setBaudRate(baud);
		ftDev.setDataCharacteristics(dataBit, stopBit, parity);
		ftDev.setFlowControl((short) 0, (byte) 0x0B, (byte) 0x0D);
		return 0;
	}

	@Override
	public int Send(byte[] buffer, int offset, int m_count) {
		int iret;

		// Only the m_count bytes starting at offset are written, and a short write is reported as
		// -2.
		byte bufferWrite[] = new byte[m_count];
		System.arraycopy(buffer, offset, bufferWrite, 0, m_count);
		iret = ftDev.write(bufferWrite, m_count);

		logOut("send", bufferWrite);
		return iret != m_count ? -2 : 0;
	}

	void logOut(String text, byte[] buffer) {
	}

	@Override
	public int Receive(final byte bufferRead[], int LenToRecv) {
		int iavailable;
		// The number of queued bytes is capped at the caller's length, so with 300 bytes queued
		// and LenToRecv 256, the read asks for 256.
		int lenTmp = ftDev.getQueueStatus();

		if (lenTmp < 0)
			return -2;

		if (lenTmp > LenToRecv)
			lenTmp = LenToRecv;

		iavailable = lenTmp;
		
		if (iavailable <= 0)
			return 0;
		
		
		final int iavailable1 = iavailable;
		final byte[] bufferRecv = new byte[iavailable];

		class ReadDataThrd extends Thread {
			public int mRecvLen = -1;

			public void run() {
				mRecvLen = ftDev.read(bufferRecv, iavailable1);
			}
		}
		
		ReadDataThrd readThrd = new ReadDataThrd();
		readThrd.start();
		
		// The join is retried after an interrupt so the read always finishes before its buffer is
		// used, and the interrupt flag is set again afterwards.
		boolean interrupted = false;
		while (true) {
			try {
				readThrd.join();
				break;
			} catch (InterruptedException e) {
				interrupted = true;
			}
		}
		if (interrupted)
			Thread.currentThread().interrupt();

		int recvLen = readThrd.mRecvLen;
		if (recvLen > 0) {
			System.arraycopy(bufferRecv, 0, bufferRead, 0, recvLen);
			logOut("recv", bufferRecv);
		}

		return recvLen;
	}

	@Override
	public int DisConnect() {
		if (ftDev != null && ftDev.isOpen())
			ftDev.close();
		ftDev = null;
		return 0;
	}

	@Override
	public void ResetInputStream() {
		byte readBuffer[] = null;
		int iret = 0;

		// Each pass reads up to 256 bytes, and the loop ends when Receive reports an empty queue
		// (0) or an error (negative).
		do {
			readBuffer = new byte[256];
			iret = this.Receive(readBuffer, readBuffer.length);
		} while (iret > 0);
	}
}
