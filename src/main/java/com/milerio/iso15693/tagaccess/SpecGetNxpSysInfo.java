package com.milerio.iso15693.tagaccess;

import com.milerio.spec.SpecTagAccess;

/**
 * ICODE SLIX2 Get NXP System Info: protection pointer and conditions, lock bits and feature flags.
 * Access code 174.
 */
public class SpecGetNxpSysInfo extends SpecTagAccess {
    public byte m_respPPPointer;
    public byte m_respPPConditions;
    public byte m_respLockBits;
    public long m_respFeatureFlags;

    SpecGetNxpSysInfo() {
        m_AccessCode = 174L;
    }

    public static SpecGetNxpSysInfo Create_2() {
        return new SpecGetNxpSysInfo();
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
