package com.milerio.spec;

/**
 * ST25DV read of the static configuration register at Pointer into RegisterValue. Access code 160.
 */
public class SpecReadConfiguration extends SpecTagAccess {
    public byte Pointer;
    public byte RegisterValue;

    SpecReadConfiguration() {
        m_AccessCode = 160L;
    }

    public static SpecReadConfiguration Create_2() {
        return new SpecReadConfiguration();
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
