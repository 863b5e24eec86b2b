package com.milerio.iso15693.tagaccess;

import com.milerio.spec.SpecTagAccess;

/**
 * ICODE SLIX Set Password number m_reqPwdNo: m_reqPwd is sent XORed with the random number
 * m_reqRandom. Access code 168.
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
}
