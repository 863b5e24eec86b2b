package com.milerio.iso14443a.tagaccess;

import com.milerio.spec.SpecTagAccess;

/**
 * MIFARE Classic increment of value block m_reqBlkAddr by m_reqVal. Access code 4.
 */
public class MFCL_SpecIncrement extends SpecTagAccess {
    public byte m_reqBlkAddr;
    public long m_reqVal;

    MFCL_SpecIncrement() {
        m_AccessCode = 4L;
    }

    public static MFCL_SpecIncrement Create_2() {
        return new MFCL_SpecIncrement();
    }

    /** The copy keeps the access and error codes; its request fields start empty. */
    @Override
    public SpecTagAccess CreateInstance() {
        SpecTagAccess pThis = Create_2();
        pThis.m_AccessCode = m_AccessCode;
        pThis.m_ErrorCode = m_ErrorCode;
        return pThis;
    }
}
