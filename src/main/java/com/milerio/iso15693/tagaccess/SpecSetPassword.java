package com.milerio.iso15693.tagaccess;

import com.milerio.spec.SpecTagAccess;

/**
 * ICODE SLIX Set Password number m_reqPwdNo with m_reqPwd, after the random number m_reqRandom
 * was got from the tag. Access code 168.
 */
public class SpecSetPassword extends SpecTagAccess {
    public byte m_reqPwdNo;
    public int m_reqRandom;
    public long m_reqPwd;

    SpecSetPassword() {
        m_AccessCode = 168L;
    }

    public static SpecSetPassword Create_2() {
        return new SpecSetPassword();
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
