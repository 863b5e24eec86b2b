package com.milerio.iso15693.tagaccess;

import com.milerio.spec.SpecTagAccess;

/**
 * ICODE SLIX Lock Password number m_reqPwdNo. Access code 170.
 */
public class SpecLockPassword extends SpecTagAccess {
    public byte m_reqPwdNo;

    SpecLockPassword() {
        m_AccessCode = 170L;
    }

    public static SpecLockPassword Create_2() {
        return new SpecLockPassword();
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
