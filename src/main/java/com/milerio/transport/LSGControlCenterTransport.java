package com.milerio.transport;

/**
 * Link to an LSG control center: framed as CommTransport frames (05 len addr data crc16) over
 * TCP or USB HID. The HID reports are 64 bytes each way. Serial, Bluetooth and Z-TEK links are not
 * offered by the device and return -3.
 */
public class LSGControlCenterTransport extends CommTransport {
    private static final int HID_REPORT_SIZE = 64;

    @Override
    public int connectUsb(String usbDes) {
        m_remoteAddr.setNad((byte) 0xff);
        return connectUsb(usbDes, HID_REPORT_SIZE);
    }

    @Override
    public int connectCom(String sPath, int m_baud, String sFrame, byte addr) {
        return -3;
    }

    @Override
    public int connectBluetoolth(String BluetoolAddr) {
        return -3;
    }

    @Override
    public int connectZTEK(int port, int baud, String frame, byte addr) {
        return -3;
    }
}
