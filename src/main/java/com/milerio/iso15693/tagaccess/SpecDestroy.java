package com.milerio.iso15693.tagaccess;

import com.milerio.spec.SpecTagAccess;

/**
 * ICODE SLIX2 Destroy with the destroy password m_reqPwd. Access code 179.
 */
public class SpecDestroy extends SpecTagAccess {
    public long m_reqPwd;

    SpecDestroy() {
        m_AccessCode = 179L;
    }

    public static SpecDestroy Create_2() {
        return new SpecDestroy();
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
