package com.milerio.iso15693.tagaccess;

import com.milerio.spec.SpecTagAccess;

/**
 * ICODE SLIX2 Lock Page Protection Condition of page m_reqPageAddr. Access code 178.
 */
public class SpecLockPageProtection extends SpecTagAccess {
    public byte m_reqPageAddr;

    SpecLockPageProtection() {
        m_AccessCode = 178L;
    }

    public static SpecLockPageProtection Create_2() {
        return new SpecLockPageProtection();
    }
}
