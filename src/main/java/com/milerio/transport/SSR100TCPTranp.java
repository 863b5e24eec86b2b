/*
 * Fits into CommTransport without any connect support of its own: each of the four connect methods
 * returns -3. ll_send forwards bytes to m_if.Send. ll_recv zeroes m_recvbuf, fills it through
 * m_if.Receive, and passes any positive count of bytes to recvdata.WriteData.
 */
package com.milerio.transport;

import java.util.Arrays;

public class SSR100TCPTranp extends CommTransport {

    @Override
    public int connectCom(String sPath, int m_baud, String sFrame, byte m_SlaveAdr) {
        return -3;
    }

    @Override
    public int connectUsb(String usbPath) {
        return -3;
    }

    @Override
    public int connectBluetoolth(String BluetoolPath) {
        return -3;
    }

    @Override
    public int connectZTEK(int port, int baud, String frame, byte m_SlaveAdr){
        return -3;
    }

    @Override
    protected int ll_send(byte[] buffer, int offset, int m_Size) {
        return m_if.Send(buffer, offset, m_Size);
    }

    @Override
    protected int ll_recv(BufferPack recvdata) {
        Arrays.fill(m_recvbuf, (byte) 0);
        int ret = m_if.Receive(m_recvbuf, m_recvbuf.length);
        if (ret > 0) {
            recvdata.WriteData(m_recvbuf, 0, ret);
        }
        return ret;
    }

    byte[] m_recvbuf = new byte[1024];
}
