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
}
