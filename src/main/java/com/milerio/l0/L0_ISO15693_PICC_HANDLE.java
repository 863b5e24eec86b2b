package com.milerio.l0;

/**
 * A connected ISO15693 tag: the address mode (0 none, 1 addressed, 2 selected) and the 8-byte UID
 * in the order the reader sends it.
 */
public class L0_ISO15693_PICC_HANDLE extends L0_PICC_HANDLE {
    public byte m_AddressMode;
    public byte[] m_uid = new byte[8];

    public static L0_ISO15693_PICC_HANDLE Create_2() {
        return new L0_ISO15693_PICC_HANDLE();
    }
}
