package com.milerio.iso15693.tagaccess;

import com.milerio.spec.SpecTagAccess;

/**
 * ICODE SLIX2 Enable 64-bit Password. Access code 176.
 */
public class SpecEnable64BitsPwd extends SpecTagAccess {
    SpecEnable64BitsPwd() {
        m_AccessCode = 176L;
    }

    public static SpecEnable64BitsPwd Create_2() {
        return new SpecEnable64BitsPwd();
    }
}
