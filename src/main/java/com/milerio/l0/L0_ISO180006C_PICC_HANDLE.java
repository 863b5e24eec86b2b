package com.milerio.l0;

/**
 * A connected ISO18000-6C tag: the first m_epc_len bytes of m_epc (PC word included) and the access
 * password used when the tag is accessed.
 */
public class L0_ISO180006C_PICC_HANDLE extends L0_PICC_HANDLE {
    public int m_epc_len;
    public byte[] m_epc = new byte[255];
    public long m_accessPwb;
}
