package com.milerio.iso14443a.tagaccess;

import com.milerio.spec.SpecTagAccess;

/**
 * MIFARE Classic format of block m_reqBlkAddr as a value block holding m_reqInitValue. Access code
 * 8.
 */
public class MFCL_SpecFormatValueBlock extends SpecTagAccess {
    public byte m_reqBlkAddr;
    public long m_reqInitValue;

    MFCL_SpecFormatValueBlock() {
        m_AccessCode = 8L;
    }

    public static MFCL_SpecFormatValueBlock Create_2() {
        return new MFCL_SpecFormatValueBlock();
    }
}
