package com.milerio.iso14443a.tagaccess;

import com.milerio.spec.SpecTagAccess;

/**
 * MIFARE Classic decrement of value block m_reqBlkAddr by m_reqVal. Access code 5.
 */
public class MFCL_SpecDecrement extends SpecTagAccess {
    public byte m_reqBlkAddr;
    public long m_reqVal;

    MFCL_SpecDecrement() {
        m_AccessCode = 5L;
    }

    public static MFCL_SpecDecrement Create_2() {
        return new MFCL_SpecDecrement();
    }
}
