package com.milerio.iso15693.tagaccess;

import com.milerio.spec.SpecTagAccess;

/**
 * ICODE SLIX Get Random Number, then Set Password number m_reqPwdNo with m_reqPwd. Access code
 * 172.
 */
public class SpecGetRandomAndSetPwd extends SpecTagAccess {
    public byte m_reqPwdNo;
    public long m_reqPwd;

    SpecGetRandomAndSetPwd() {
        m_AccessCode = 172L;
    }

    public static SpecGetRandomAndSetPwd Create_2() {
        return new SpecGetRandomAndSetPwd();
    }
}
