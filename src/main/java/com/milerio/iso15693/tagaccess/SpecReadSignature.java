package com.milerio.iso15693.tagaccess;

import com.milerio.spec.SpecTagAccess;

/**
 * ICODE SLIX2 Read Signature; the 32-byte signature lands in m_respSignature. Access code 175.
 */
public class SpecReadSignature extends SpecTagAccess {
    public byte[] m_respSignature;

    SpecReadSignature() {
        m_AccessCode = 175L;
        m_respSignature = new byte[32];
    }

    public static SpecReadSignature Create_2() {
        return new SpecReadSignature();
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
