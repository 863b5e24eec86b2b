/*
 * Drives a serial device through native NdkSupport calls that share the handle object hCom.
 * Connect opens the device only when the file at path is readable and writable, and returns -2
 * otherwise. Send, Receive, DisConnect and ResetInputStream pass hCom on and return the native
 * results.
 */
package com.milerio.transport;

import java.io.File;

public class Transport_SerialPort implements IComm {
    private Long hCom = new Long(0);

    /**
     * Counts the entries in /proc/<pid>/fd, that is, the open file descriptors of this process, or
     * returns 0 when the directory cannot be listed.
     */
    public static int getFdCount() {
        String SYMBOLIC_LINK = "/proc/" + android.os.Process.myPid() + "/fd";
        File folder = new File(SYMBOLIC_LINK);
        File[] fileList = folder.listFiles();
        return fileList == null ? 0 : fileList.length;

    }

    public int Connect(String path, int m_band, String frame) {
        File device = new File(path);

        if (device.canRead() && device.canWrite()) {
            int iret = NdkSupport.COMOpen(path, m_band, frame, hCom);

            return iret;
        } else
            return -2;
    }

    @Override
    public int Send(byte[] buffer, int offset, int m_count) {
        int iret = NdkSupport.COMSendBuffer(hCom, buffer, offset, m_count);
        return iret;
    }

    @Override
    public int Receive(byte[] bufferRead, int LenToRecv) {
        int iret = NdkSupport.COMRecvBuffer(hCom, bufferRead, LenToRecv);
        return iret;
    }

    @Override
    public int DisConnect() {
        int iret = NdkSupport.COMClose(hCom);
        return iret;
    }

    @Override
    public void ResetInputStream() {

        NdkSupport.COMIoflush(hCom);
    }

}
