package com.milerio.iso15693.tagaccess;

import com.milerio.spec.SpecTagAccess;

/**
 * ICODE SLIX2 Enable 64-bit Password. Access code 176.
 */
public class SpecEnable64BitsPwd extends SpecTagAccess {
    SpecEnable64BitsPwd() {
        m_AccessCode = 176L;
    }

    public static SpecEnable64BitsPwd Create_2() {
        return new SpecEnable64BitsPwd();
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
