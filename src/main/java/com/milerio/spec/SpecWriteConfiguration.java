package com.milerio.spec;

/**
 * ST25DV write of RegisterValue into the static configuration register at Pointer. Access code
 * 161.
 */
public class SpecWriteConfiguration extends SpecTagAccess {
    public byte Pointer;
    public byte RegisterValue;

    SpecWriteConfiguration() {
        m_AccessCode = 161L;
    }

    public static SpecWriteConfiguration Create_2() {
        return new SpecWriteConfiguration();
    }
}
