/*
 * Talks to one USB device over bulk endpoints, framing data in reports whose first byte gives the
 * payload length. ListUsbDevice fills a static list with devices of vendor id 0xFFFE and product
 * id 0x91, and stores the Context and UsbManager. It must therefore run before
 * requestUsbPermission, hasUsbPermission or Connect, each of which picks a device by a decimal
 * index string, or the first device for an empty string. Connect needs permission already granted,
 * claims interface 0 and takes its endpoints. Send and Receive then split and rejoin payloads
 * through SendRaw and ReadRaw.
 */
package com.milerio.transport;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

/**
 * HID Interface
 * <p>
 * 	Standard USBRequest Class=0x00
 * 	Hub Class=0x9
 * 	Audio Class=0x01
 * 	Communications AND CDC Mobile Direct Line Control Class=0x2
 * 	Printer Class=0x7
 * 	Still Imaging Class=0x6
 * 	Mass Storage Class=0x8
 * 	HID Class=0x03
 * 	CDC-Data Class=0xA
 * 	Smart Card Class=0xB
 * 	CCID Class=0xB
 * 	Content Security Class=0xD
 * 	Video Class=0xE
 * 	Personal Healthcare Class=0xF
 * 	Vendor Specific Class=0xFF
 *
 */

public class Transport_Hid implements IComm {

    static final String HIDTAG = "HIDTAG";

    private static UsbManager manager = null;

    private UsbDeviceConnection mDeviceConnection = null;
    private UsbEndpoint epOut = null;
    private UsbEndpoint epIn = null;

    private int mMaxInSize = 64;
    private int mMaxOutSize = 64;
    private UsbInterface mInterface = null;

    /**
     * Filled by ListUsbDevice and shared by all instances; the indexes given to the other methods
     * refer to its order.
     */
    private static Vector<UsbDevice> theUsbList = new Vector<UsbDevice>();

    public static int ListUsbDevice(Context ctx) {
        theUsbList.clear();
        mContext = ctx;
        manager = (UsbManager) ctx.getSystemService(Context.USB_SERVICE);
        if (manager == null) {
            return 0;
        }

        HashMap<String, UsbDevice> deviceList = manager.getDeviceList();
        Iterator<UsbDevice> deviceIterator = deviceList.values().iterator();
        ArrayList<String> USBDeviceList = new ArrayList<String>();

        while (deviceIterator.hasNext()) {
            UsbDevice device = deviceIterator.next();
            USBDeviceList.add(String.valueOf(device.getVendorId())); // 供应商ID
            USBDeviceList.add(String.valueOf(device.getProductId()));//产品ID
            if (device.getVendorId() == 0xFFFE && device.getProductId() == 0x91) {
                theUsbList.add(device);
            }
        }
        return theUsbList.size();
    }

    public static String GetUsbDescription(int idx) {
        if (idx < 0) {
            return "";
        }
        if (idx >= theUsbList.size()) {
            return "";
        }
        return theUsbList.get(idx).toString();
    }

    private static Context mContext = null;
    private static final String ACTION_USB_PERMISSION = "com.android.example.USB_PERMISSION";

    public static boolean requestUsbPermission(String usbDes) {
        if (theUsbList.size() <= 0) {
            return false;
        }
        UsbDevice device = null;
        if (usbDes.equals("")) {
            device = theUsbList.get(0);
        } else {
            // A non-numeric usbDes makes Integer.parseInt throw NumberFormatException.
            int idx = Integer.parseInt(usbDes);
            if (idx >= theUsbList.size()) {
                return false;
            }
            device = theUsbList.get(idx);
        }

        if (device == null) {
            return false;
        }
        // The user's answer arrives later as a broadcast with ACTION_USB_PERMISSION, so true only
        // means the request was made. hasUsbPermission tells whether it was granted.
        PendingIntent mPendingIntent = PendingIntent.getBroadcast(mContext, 0, new Intent(ACTION_USB_PERMISSION), 0);
        manager.requestPermission(device, mPendingIntent);
        return true;
    }


    /**
     * Takes endpoint 1 for output and endpoint 0 for input, and uses each one's maximum packet
     * size as the report size, replacing any values set by setReportSize.
     */
    private void getEndpoint(UsbDeviceConnection connection, UsbInterface intf) {
        if (intf.getEndpoint(1) != null) {
            epOut = intf.getEndpoint(1);
            mMaxOutSize = epOut.getMaxPacketSize();
        }
        if (intf.getEndpoint(0) != null) {
            epIn = intf.getEndpoint(0);
            mMaxInSize = epIn.getMaxPacketSize();
        }
    }

    /**
     * Overrides the report sizes. Connect resets them from the endpoints, so call this after
     * Connect for the values to hold.
     */
    public void setReportSize(int inSize, int outSize) {
        mMaxOutSize = outSize;
        mMaxInSize = inSize;
    }

    public static boolean hasUsbPermission(String usbDes) {
        if (theUsbList.size() <= 0) {
            return false;
        }
        UsbDevice device = null;
        if (usbDes.equals("")) {
            device = theUsbList.get(0);
        } else {
            int idx = Integer.parseInt(usbDes);
            if (idx >= theUsbList.size()) {
                return false;
            }
            device = theUsbList.get(idx);
        }
        if (device == null) {
            return false;
        }
        return manager.hasPermission(device);
    }


    public int Connect(String usbDes) {
        /**
         * 打开设备
         */
        if (theUsbList.size() <= 0) {
            return -3;
        }
        UsbDevice device = null;
        if (usbDes.equals("")) {
            device = theUsbList.get(0);
        } else {
            int idx = Integer.parseInt(usbDes);
            if (idx >= theUsbList.size()) {
                return -3;
            }
            device = theUsbList.get(idx);
        }
        if (device == null) {
            return -3;
        }
        if (device.getInterfaceCount() <= 0) {
            return -2;
        }
        UsbInterface intf = device.getInterface(0);

        DisConnect();
        if (manager.hasPermission(device)) {
            UsbDeviceConnection connection = manager.openDevice(device);
            if (connection == null) {
                return -2;
            }
            // claimInterface with force true detaches any kernel driver bound to the interface. On
            // failure the connection is closed and -2 returned.
            if (connection.claimInterface(intf, true)) {
                mDeviceConnection = connection;
                mInterface = intf;
                getEndpoint(connection, intf);
                return 0;
            }
            connection.close();
            mDeviceConnection = null;
            mInterface = null;
            return -2;
        }
        // Without granted permission nothing is opened, so requestUsbPermission must have been
        // called and granted first.
        mDeviceConnection = null;
        return -2;

    }

    /**
     * 关闭设备
     */
    public int DisConnect() {
        if (mDeviceConnection != null) {
            mDeviceConnection.releaseInterface(mInterface);
            mDeviceConnection.close();
            mDeviceConnection = null;
        }
        return 0;
    }

    /**
     * 发送原始数据到设备
     */
    private int SendRaw(byte[] buffer, int bufferLen, int mTimeout) {
        // Repeats bulk transfers from offset mSnd until bufferLen bytes are out. Each transfer
        // that moves nothing uses one of three tries after a 5 ms pause, and the third such
        // failure returns -1; otherwise the result is the byte count sent.
        int mTryCnt = 3;
        int mSnd = 0;
        int mSendLeave = bufferLen;
        // do sending
        while (mSendLeave > 0 && mTryCnt > 0) {
            int res = mDeviceConnection.bulkTransfer(epOut, buffer, mSnd, mSendLeave, mTimeout);
            if (res > 0) {
                mSnd += res;
                mSendLeave -= res;
            } else {
                mTryCnt--;
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                }
                if (mTryCnt <= 0) {
                    return -1;
                }
            }
        }
        return mSnd;
    }

    /**
     * 从设备读取一个报文
     */
    private byte[] ReadRaw(int mTimeout) {
        // One bulk read of at most mMaxInSize bytes. A timeout, an error or an empty transfer
        // gives null; otherwise the result is a copy trimmed to the received length.
        byte[] Receiveytes = new byte[mMaxInSize];
        int len = mDeviceConnection.bulkTransfer(epIn, Receiveytes, Receiveytes.length, mTimeout);
        if (len <= 0) {
            return null;
        }
        logOut("recv", Receiveytes);
        return Arrays.copyOf(Receiveytes, len);
    }

    /**
     * Splits the payload into reports, each a length byte plus up to mMaxOutSize - 1 data bytes,
     * sent with a 500 ms timeout. With mMaxOutSize 64, 100 bytes go out as a 64-byte report
     * carrying 63 and then a 38-byte report carrying 37. Returns 0 on success, -3 when offset plus
     * length passes the end of buffer, and -2 when not connected or a report fails.
     */
    public int Send(byte[] buffer, int offset, int bytesToWrite) {
        if (offset + bytesToWrite > buffer.length) {
            return -3;
        }
        if (mDeviceConnection == null) {
            return -2;
        }
        int dwWritten = 0;
        int mSent = 0;
        while ((bytesToWrite > 0)) {
            // limit the batch to one report payload
            int BatchesLen = Math.min(bytesToWrite, mMaxOutSize - 1);

            // allocate buffer
            byte[] m_HIDOutReport = new byte[mMaxOutSize];
            // first byte holds the payload length
            m_HIDOutReport[0] = (byte) BatchesLen;

            // load buffer
            System.arraycopy(buffer, offset + mSent, m_HIDOutReport, 1, BatchesLen);

            // Only the length byte and the payload are sent, not the unused rest of the array.
            dwWritten = SendRaw(m_HIDOutReport, 1 + BatchesLen, 500);

            // error occur?
            if (dwWritten <= 0) {
                return -2;
            }

            // increment counter
            mSent += BatchesLen;

            bytesToWrite -= BatchesLen;
            logOut("SendToBoard", buffer);
        }
        return 0;
    }

    /**
     * Returns the number of payload bytes taken from one report read with a 4 s timeout, or 0 when
     * none arrives. It returns -2 when bufferRead is shorter than LenToRecv or nothing is
     * connected.
     */
    public int Receive(byte[] bufferRead, int LenToRecv) {
        if (bufferRead.length < LenToRecv) {
            return -2;
        }
        if (mDeviceConnection == null) {
            return -2;
        }

        // readed counter
        int mReaded = 0;
        // up buffer index
        int mBufferLen = 0;
        // readed size
        int RecvReportLen;
        byte[] m_HIDInReport;
        // walk the length-prefixed chunks of one input report
        m_HIDInReport = ReadRaw(4000);
        // Each chunk is a length byte followed by that many payload bytes. For the report
        // 3,a,b,c,2,d,e,0,0 this copies a,b,c,d,e. The zero bytes are then consumed one at a time
        // as empty chunks, and the walk stops once fewer than two bytes remain.
        while (m_HIDInReport != null && m_HIDInReport.length - mReaded >= 2) {
            RecvReportLen = m_HIDInReport[mReaded];

            // A length above 127 reads as a negative byte; that, or a payload running past the
            // report end, stops the walk.
            if (RecvReportLen < 0 || (RecvReportLen + (mReaded + 1) > m_HIDInReport.length)) {
                break;
            }
            mReaded++;
            // set lenght
            if (RecvReportLen > LenToRecv - mBufferLen) {
                // Payload beyond LenToRecv is cut off so bufferRead is never overrun.
                RecvReportLen = LenToRecv - mBufferLen;
            }
            // copy the payload following the length byte
            System.arraycopy(m_HIDInReport, mReaded, bufferRead, mBufferLen, RecvReportLen);
            // rescale up buffer index
            mBufferLen += RecvReportLen;
            // skip past the payload
            mReaded += RecvReportLen;
        }
        return mBufferLen;
    }

    /**
     * Discards reports read with a 2 ms timeout until a read comes back empty.
     */
    public void ResetInputStream() {
        while (ReadRaw(2) != null) ;
    }

    void logOut(String tag, byte[] data) {
    }

}
