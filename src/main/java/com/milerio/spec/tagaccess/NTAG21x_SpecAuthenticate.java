package com.milerio.spec.tagaccess;

import com.milerio.spec.SpecTagAccess;

/**
 * NTAG21x password authentication with the 32-bit m_reqPwd; the 16-bit PACK comes back in
 * m_respPack. Access code 2.
 */
public class NTAG21x_SpecAuthenticate extends SpecTagAccess {
    public long m_reqPwd;
    public long m_respPack;

    NTAG21x_SpecAuthenticate() {
        m_AccessCode = 2L;
    }

    public static NTAG21x_SpecAuthenticate Create_2() {
        return new NTAG21x_SpecAuthenticate();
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
