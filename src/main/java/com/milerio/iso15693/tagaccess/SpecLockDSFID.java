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
}
