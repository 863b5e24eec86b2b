package com.milerio.spec.tagaccess;

import com.milerio.spec.SpecTagAccess;
import com.milerio.transport.BufferPack;

/**
 * Ultralight C write of the new 16-byte key in m_reqKey. Access code 5.
 */
public class Ultralight_SpecUpdatePassword extends SpecTagAccess {
    public BufferPack m_reqKey;

    Ultralight_SpecUpdatePassword() {
        m_AccessCode = 5L;
        m_reqKey = new BufferPack(16);
    }

    public static Ultralight_SpecUpdatePassword Create_2() {
        return new Ultralight_SpecUpdatePassword();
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
