package com.milerio.iso15693.tagaccess;

import com.milerio.spec.SpecTagAccess;

/**
 * ICODE SLIX Password Protect EAS/AFI; m_reqBandType above 0 sets the option flag. Access code
 * 171.
 */
public class SpecPasswordProtect extends SpecTagAccess {
    public byte m_reqBandType;

    SpecPasswordProtect() {
        m_AccessCode = 171L;
    }

    public static SpecPasswordProtect Create_2() {
        return new SpecPasswordProtect();
    }
}
