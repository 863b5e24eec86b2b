package com.milerio.iso15693.tagaccess;

import com.milerio.spec.SpecTagAccess;

/**
 * ICODE SLIX2 Enable Privacy with the privacy password m_reqPwd. Access code 180.
 */
public class SpecEnablePrivacy extends SpecTagAccess {
    public long m_reqPwd;

    SpecEnablePrivacy() {
        m_AccessCode = 180L;
    }

    public static SpecEnablePrivacy Create_2() {
        return new SpecEnablePrivacy();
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
