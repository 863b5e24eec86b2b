package com.milerio.iso15693.tagaccess;

import com.milerio.spec.SpecTagAccess;

/**
 * ICODE SLIX2 Destroy with the destroy password m_reqPwd. Access code 179.
 */
public class SpecDestroy extends SpecTagAccess {
    public long m_reqPwd;

    SpecDestroy() {
        m_AccessCode = 179L;
    }

    public static SpecDestroy Create_2() {
        return new SpecDestroy();
    }
}
