package com.milerio.spec;

/**
 * ST25DV write of Data into the dynamic configuration register at Pointer. Access code 163.
 */
public class SpecWriteDynamicConfiguration extends SpecTagAccess {
    public byte Pointer;
    public byte Data;

    SpecWriteDynamicConfiguration() {
        m_AccessCode = 163L;
    }

    public static SpecWriteDynamicConfiguration Create_2() {
        return new SpecWriteDynamicConfiguration();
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
