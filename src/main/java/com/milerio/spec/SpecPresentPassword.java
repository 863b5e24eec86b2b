package com.milerio.spec;

/**
 * ST25DV present of the 8-byte password pwb for password number mPasswordIdx. Access code 169.
 */
public class SpecPresentPassword extends SpecTagAccess {
    public byte mPasswordIdx;
    public byte[] pwb;

    SpecPresentPassword() {
        m_AccessCode = 169L;
        pwb = new byte[8];
    }

    public static SpecPresentPassword Create_2() {
        return new SpecPresentPassword();
    }
}
