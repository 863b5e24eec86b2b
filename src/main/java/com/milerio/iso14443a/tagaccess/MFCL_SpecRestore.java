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

    /** The copy keeps the access and error codes; its request fields start empty. */
    @Override
    public SpecTagAccess CreateInstance() {
        SpecTagAccess pThis = Create_2();
        pThis.m_AccessCode = m_AccessCode;
        pThis.m_ErrorCode = m_ErrorCode;
        return pThis;
    }
}
