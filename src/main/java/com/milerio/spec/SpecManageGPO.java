package com.milerio.spec;

/**
 * ST25DV GPO control with the value gpo. Access code 164.
 */
public class SpecManageGPO extends SpecTagAccess {
    public byte gpo;

    SpecManageGPO() {
        m_AccessCode = 164L;
    }

    public static SpecManageGPO Create_2() {
        return new SpecManageGPO();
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
