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

    /** The copy keeps the access and error codes; its request fields start empty. */
    @Override
    public SpecTagAccess CreateInstance() {
        SpecTagAccess pThis = Create_2();
        pThis.m_AccessCode = m_AccessCode;
        pThis.m_ErrorCode = m_ErrorCode;
        return pThis;
    }
}
