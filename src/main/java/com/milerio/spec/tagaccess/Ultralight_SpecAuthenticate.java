package com.milerio.spec.tagaccess;

import com.milerio.spec.SpecTagAccess;
import com.milerio.transport.BufferPack;

/**
 * Ultralight C authentication with the 16-byte key in m_reqKey. Access code 4.
 */
public class Ultralight_SpecAuthenticate extends SpecTagAccess {
    public BufferPack m_reqKey;

    Ultralight_SpecAuthenticate() {
        m_AccessCode = 4L;
        m_reqKey = new BufferPack(16);
    }

    public static Ultralight_SpecAuthenticate Create_2() {
        return new Ultralight_SpecAuthenticate();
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
