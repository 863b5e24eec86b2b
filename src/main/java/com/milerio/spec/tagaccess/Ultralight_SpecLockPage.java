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
}
