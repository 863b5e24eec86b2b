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

    /** The copy keeps the access and error codes; its request fields start empty. */
    @Override
    public SpecTagAccess CreateInstance() {
        SpecTagAccess pThis = Create_2();
        pThis.m_AccessCode = m_AccessCode;
        pThis.m_ErrorCode = m_ErrorCode;
        return pThis;
    }
}
