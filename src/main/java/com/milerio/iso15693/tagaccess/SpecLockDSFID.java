package com.milerio.iso15693.tagaccess;

import com.milerio.spec.SpecTagAccess;

/**
 * ISO15693 Lock DSFID. Access code 6.
 */
public class SpecLockDSFID extends SpecTagAccess {
    SpecLockDSFID() {
        m_AccessCode = 6L;
    }

    public static SpecLockDSFID Create_2() {
        return new SpecLockDSFID();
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
