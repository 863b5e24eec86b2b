package com.milerio.iso15693.tagaccess;

import com.milerio.spec.SpecTagAccess;

/**
 * ICODE SLI Lock EAS. Access code 162.
 */
public class SpecLockEAS extends SpecTagAccess {
    SpecLockEAS() {
        m_AccessCode = 162L;
    }

    public static SpecLockEAS Create_2() {
        return new SpecLockEAS();
    }
}
