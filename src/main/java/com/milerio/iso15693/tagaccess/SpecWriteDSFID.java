package com.milerio.iso15693.tagaccess;

import com.milerio.spec.SpecTagAccess;

/**
 * ISO15693 Write DSFID with m_DSFID. Access code 5.
 */
public class SpecWriteDSFID extends SpecTagAccess {
    public byte m_DSFID;

    SpecWriteDSFID() {
        m_AccessCode = 5L;
    }

    public static SpecWriteDSFID Create_2() {
        return new SpecWriteDSFID();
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
