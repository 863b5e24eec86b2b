package com.milerio.iso15693.tagaccess;

import com.milerio.spec.SpecTagAccess;

/**
 * ISO15693 Lock AFI. Access code 4.
 */
public class SpecLockAFI extends SpecTagAccess {
    SpecLockAFI() {
        m_AccessCode = 4L;
    }

    public static SpecLockAFI Create_2() {
        return new SpecLockAFI();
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
