package com.milerio.transport;

/**
 * Reader address (NAD) carried in the third byte of every frame; 0xff means any reader.
 */
public class SockaddrAnSer {
    private byte m_nad = (byte) 0xff;

    public void setNad(byte nad) {
        m_nad = nad;
    }

    public byte getNad() {
        return m_nad;
    }
}
