package com.milerio.spec.tagaccess;

import com.milerio.spec.SpecTagAccess;

/**
 * Ultralight lock of the page or page group named by m_reqPageType. Access code 0.
 */
public class Ultralight_SpecLockPage extends SpecTagAccess {
    public byte m_reqPageType;

    Ultralight_SpecLockPage() {
        m_AccessCode = 0L;
    }

    public static Ultralight_SpecLockPage Create_2() {
        return new Ultralight_SpecLockPage();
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
