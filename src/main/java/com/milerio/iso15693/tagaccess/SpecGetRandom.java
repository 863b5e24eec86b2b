package com.milerio.iso15693.tagaccess;

import com.milerio.spec.SpecTagAccess;

/**
 * ICODE SLIX Get Random Number into m_respRandom. Access code 167.
 */
public class SpecGetRandom extends SpecTagAccess {
    public int m_respRandom;

    SpecGetRandom() {
        m_AccessCode = 167L;
    }

    public static SpecGetRandom Create_2() {
        return new SpecGetRandom();
    }
}
