package com.milerio.transport;

/**
 * One link to a reader. Send returns 0 when every byte went out. Receive returns the number of
 * bytes read (&gt;0), 0 when nothing is waiting, or a negative code when the link failed.
 */
public interface IComm {
    int Send(byte[] buffer, int offset, int m_count);

    int Receive(byte[] bufferRead, int LenToRecv);

    int DisConnect();

    void ResetInputStream();
}
