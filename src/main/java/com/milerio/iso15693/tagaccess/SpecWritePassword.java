package com.milerio.iso15693.tagaccess;

import com.milerio.spec.SpecTagAccess;

/**
 * ICODE SLIX Write Password m_reqPwd as password number m_reqPwdNo. Access code 169.
 */
public class SpecWritePassword extends SpecTagAccess {
    public byte m_reqPwdNo;
    public long m_reqPwd;

    SpecWritePassword() {
        m_AccessCode = 169L;
    }

    public static SpecWritePassword Create_2() {
        return new SpecWritePassword();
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
