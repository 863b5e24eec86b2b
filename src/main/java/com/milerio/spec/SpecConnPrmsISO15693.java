package com.milerio.spec;

/**
 * ISO15693 connect parameters: address mode (0 none, 1 addressed by m_UID, 2 selected) and the
 * 8-byte UID.
 */
public class SpecConnPrmsISO15693 extends SpecConnectParams {
    public byte m_AddrMode;
    public byte[] m_UID = new byte[8];

    public SpecConnPrmsISO15693() {
        m_AIPId = 1;
    }

    public static SpecConnPrmsISO15693 Create() {
        return new SpecConnPrmsISO15693();
    }
}
