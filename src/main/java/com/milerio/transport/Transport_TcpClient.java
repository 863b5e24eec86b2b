/*
 * Wraps a native TCP client. Connect passes the one-element handle array to
 * NdkSupport.TCPClientOpen. The send, receive, close and flush methods hand handle[0] to the
 * matching native call and return its result, so they rely on the handle set up through Connect.
 */
package com.milerio.transport;

public class Transport_TcpClient implements IComm {
    private long[] handle = new long[1];

    public int Connect(String remoteIp, int remotePort ) {
        int iret=NdkSupport.TCPClientOpen(remoteIp, remotePort, handle);

        return iret;
    }

    @Override
    public int Send(byte[] buffer, int offset, int m_count) {
        int iret=NdkSupport.TCPClientSendBuffer(handle[0], buffer, offset,m_count);
        return iret;
    }

    @Override
    public int Receive(byte[] bufferRead, int LenToRecv) {

        int iret=NdkSupport.TCPClientRecvBuffer(handle[0], bufferRead, LenToRecv);

        return iret;
    }

    @Override
    public int DisConnect() {
        int iret=NdkSupport.TCPClientClose(handle[0]);
        return iret;
    }

    @Override
    public void ResetInputStream() {
        NdkSupport.TCPClientIoflush(handle[0]);
    }

}
