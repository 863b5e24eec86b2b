package com.milerio.spec;

/**
 * ST25DV read of the dynamic configuration register at Pointer into Data. Access code 162.
 */
public class SpecReadDynamicConfiguration extends SpecTagAccess {
    public byte Pointer;
    public byte Data;

    SpecReadDynamicConfiguration() {
        m_AccessCode = 162L;
    }

    public static SpecReadDynamicConfiguration Create_2() {
        return new SpecReadDynamicConfiguration();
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
