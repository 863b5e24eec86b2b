package com.milerio.spec;

/**
 * ISO14443A connect parameters: a UID of m_UIDLen bytes (4, 7 or 10).
 */
public class SpecConnPrmsISO114443a extends SpecConnectParams {
    public byte[] m_UID = new byte[10];
    public byte m_UIDLen;

    public SpecConnPrmsISO114443a() {
        m_AIPId = 2;
    }

    public static SpecConnPrmsISO114443a Create() {
        return new SpecConnPrmsISO114443a();
    }
}
