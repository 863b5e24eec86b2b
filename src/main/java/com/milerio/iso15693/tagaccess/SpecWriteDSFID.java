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
}
