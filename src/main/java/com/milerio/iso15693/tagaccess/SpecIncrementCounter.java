package com.milerio.iso15693.tagaccess;

import com.milerio.spec.SpecTagAccess;

/**
 * ICODE SLIX2 Increment Counter. Access code 182.
 */
public class SpecIncrementCounter extends SpecTagAccess {
    SpecIncrementCounter() {
        m_AccessCode = 182L;
    }

    public static SpecIncrementCounter Create_2() {
        return new SpecIncrementCounter();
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
