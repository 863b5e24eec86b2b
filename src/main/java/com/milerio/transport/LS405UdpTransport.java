package com.milerio.transport;

/**
 * Link to an LS405/G302 over UDP. One datagram carries one request or reply payload as it is,
 * with no SOF, length, address or CRC (the datagram already bounds and checks it). Only the
 * network path exists: the other connect variants return -3.
 */
public class LS405UdpTransport extends CommTransport {

    @Override
    public int connectNetClent(String remoteIp, int remotePort) {
        m_if = new Transport_UdpClient();
        int iret = ((Transport_UdpClient) m_if).Connect(remoteIp, remotePort);
        if (iret == 0) {
            m_remoteAddr.setNad((byte) 0xff);
            m_recvedBuffer = new RingBuffer(INPU_RAW_BUF_SIZE);
            m_bufferForRead = new byte[INPU_RAW_BUF_SIZE];
        }
        return iret;
    }

    @Override
    public int connectCom(String sPath, int m_baud, String sFrame, byte addr) {
        return -3;
    }

    @Override
    public int connectUsb(String usbDes) {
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

    @Override
    protected int ll_send(byte[] buffer, int offset, int m_Size) {
        return m_if.Send(buffer, offset, m_Size) != 0 ? -2 : 0;
    }

    /** One datagram per call; a link error gives -2 as in CommTransport. */
    @Override
    protected int ll_recv(BufferPack recvdata) {
        int ret = m_if.Receive(m_bufferForRead, m_bufferForRead.length);
        if (ret < 0)
            return -2;
        if (ret > 0)
            recvdata.WriteData(m_bufferForRead, 0, ret);
        return ret;
    }
}
