package com.milerio.iso15693.tagaccess;

import com.milerio.spec.SpecTagAccess;

/**
 * ICODE SLIX2 Write EAS ID m_reqEASID (16 bits). Access code 173.
 */
public class SpecWriteEASID extends SpecTagAccess {
    public int m_reqEASID;

    SpecWriteEASID() {
        m_AccessCode = 173L;
    }

    public static SpecWriteEASID Create_2() {
        return new SpecWriteEASID();
    }
}
