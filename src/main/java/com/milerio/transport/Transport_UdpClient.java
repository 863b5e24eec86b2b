/*
 * Wraps a native UDP socket through NdkSupport. Connect clears handle[0] and passes the array to
 * UDPOpen. The other four methods hand handle[0] to the matching native call and return its
 * result.
 */
package com.milerio.transport;

public class Transport_UdpClient implements IComm {
    private long[] handle = new long[1];

    public int Connect(String remoteIp, int remotePort) {
        handle[0] = 0;
        int iret = NdkSupport.UDPOpen(remoteIp, remotePort, handle);

        return iret;
    }


    public int Send(byte[] buffer, int offset, int m_count) {
        int iret = NdkSupport.UDPSendBuffer(handle[0], buffer, offset, m_count);
        return iret;
    }

  
    public int Receive(byte[] bufferRead, int LenToRecv) {
        int iret = NdkSupport.UDPRecvBuffer(handle[0], bufferRead, LenToRecv);

        return iret;
    }

   
    public int DisConnect() {
        int iret = NdkSupport.UDPClose(handle[0]);
        return iret;
    }

  
    public void ResetInputStream() {
        NdkSupport.UDPIoflush(handle[0]);
    }

}
