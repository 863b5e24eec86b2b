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
}
