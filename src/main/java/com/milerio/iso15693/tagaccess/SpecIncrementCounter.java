package com.milerio.iso15693.tagaccess;

import com.milerio.spec.SpecTagAccess;

/**
 * ICODE SLIX2 Increment Counter. Access code 182.
 */
public class SpecIncrementCounter extends SpecTagAccess {
    SpecIncrementCounter() {
        m_AccessCode = 182L;
    }

    public static SpecIncrementCounter Create_2() {
        return new SpecIncrementCounter();
    }
}
