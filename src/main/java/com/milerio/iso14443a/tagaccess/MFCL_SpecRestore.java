package com.milerio.iso14443a.tagaccess;

import com.milerio.spec.SpecTagAccess;

/**
 * MIFARE Classic restore of value block m_reqBlkAddr. Access code 6.
 */
public class MFCL_SpecRestore extends SpecTagAccess {
    public byte m_reqBlkAddr;

    MFCL_SpecRestore() {
        m_AccessCode = 6L;
    }

    public static MFCL_SpecRestore Create_2() {
        return new MFCL_SpecRestore();
    }
}
