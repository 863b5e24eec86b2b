package com.milerio.iso15693.tagaccess;

import com.milerio.spec.SpecTagAccess;

/**
 * ICODE SLI EAS check; m_respFlag is 1 when EAS is enabled, 0 when not. Access code 166.
 */
public class SpecEASCheck extends SpecTagAccess {
    public byte m_respFlag;

    SpecEASCheck() {
        m_AccessCode = 166L;
    }

    public static SpecEASCheck Create_2() {
        return new SpecEASCheck();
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
