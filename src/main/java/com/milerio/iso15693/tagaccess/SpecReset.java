package com.milerio.iso15693.tagaccess;

import com.milerio.spec.SpecTagAccess;

/**
 * ISO15693 Reset to Ready. Access code 0.
 */
public class SpecReset extends SpecTagAccess {
    SpecReset() {
        m_AccessCode = 0L;
    }

    public static SpecReset Create_2() {
        return new SpecReset();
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
