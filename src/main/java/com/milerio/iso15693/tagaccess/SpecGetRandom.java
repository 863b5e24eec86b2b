package com.milerio.iso15693.tagaccess;

import com.milerio.spec.SpecTagAccess;

/**
 * ICODE SLIX Get Random Number into m_respRandom. Access code 167.
 */
public class SpecGetRandom extends SpecTagAccess {
    public int m_respRandom;

    SpecGetRandom() {
        m_AccessCode = 167L;
    }

    public static SpecGetRandom Create_2() {
        return new SpecGetRandom();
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
