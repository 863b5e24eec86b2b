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
}
