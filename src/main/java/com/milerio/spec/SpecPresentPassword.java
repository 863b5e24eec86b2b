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

    /** The copy keeps the access and error codes; its request fields start empty. */
    @Override
    public SpecTagAccess CreateInstance() {
        SpecTagAccess pThis = Create_2();
        pThis.m_AccessCode = m_AccessCode;
        pThis.m_ErrorCode = m_ErrorCode;
        return pThis;
    }
}
