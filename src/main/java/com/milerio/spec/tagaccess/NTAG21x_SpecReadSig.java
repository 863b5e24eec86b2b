package com.milerio.spec.tagaccess;

import com.milerio.spec.SpecTagAccess;

/**
 * NTAG21x READ_SIG; the 32-byte signature lands in m_respSignature. Access code 5.
 */
public class NTAG21x_SpecReadSig extends SpecTagAccess {
    public byte[] m_respSignature;

    NTAG21x_SpecReadSig() {
        m_AccessCode = 5L;
        m_respSignature = new byte[32];
    }

    public static NTAG21x_SpecReadSig Create_2() {
        return new NTAG21x_SpecReadSig();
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
