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
}
