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
}
