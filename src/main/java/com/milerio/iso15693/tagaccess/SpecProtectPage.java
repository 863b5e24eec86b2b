package com.milerio.iso15693.tagaccess;

import com.milerio.spec.SpecTagAccess;

/**
 * ICODE SLIX2 Protect Page with pointer m_reqPPPointer and conditions m_reqPPCondition. Access
 * code 177.
 */
public class SpecProtectPage extends SpecTagAccess {
    public byte m_reqPPPointer;
    public byte m_reqPPCondition;

    SpecProtectPage() {
        m_AccessCode = 177L;
    }

    public static SpecProtectPage Create_2() {
        return new SpecProtectPage();
    }
}
