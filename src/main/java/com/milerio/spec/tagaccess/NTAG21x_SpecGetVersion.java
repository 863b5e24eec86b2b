package com.milerio.spec.tagaccess;

import com.milerio.spec.SpecTagAccess;

/**
 * NTAG21x GET_VERSION; the 8 version bytes land in m_respVer. Access code 3.
 */
public class NTAG21x_SpecGetVersion extends SpecTagAccess {
    public byte[] m_respVer;

    NTAG21x_SpecGetVersion() {
        m_AccessCode = 3L;
        m_respVer = new byte[8];
    }

    public static NTAG21x_SpecGetVersion Create_2() {
        return new NTAG21x_SpecGetVersion();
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
