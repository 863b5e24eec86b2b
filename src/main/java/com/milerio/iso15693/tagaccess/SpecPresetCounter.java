package com.milerio.iso15693.tagaccess;

import com.milerio.spec.SpecTagAccess;

/**
 * ICODE SLIX2 preset of the 16-bit counter to m_reqInitCnt, read-protected by password when
 * m_reqReadPwdProtect. Access code 181.
 */
public class SpecPresetCounter extends SpecTagAccess {
    public int m_reqInitCnt;
    public boolean m_reqReadPwdProtect;

    SpecPresetCounter() {
        m_AccessCode = 181L;
    }

    public static SpecPresetCounter Create_2() {
        return new SpecPresetCounter();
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
