/*
 * Builds the enabling counterpart with access code 160 and no extra fields; Create and Create_2
 * both return a new object, and CreateInstance copies the access and error codes into another.
 */
package com.milerio.iso15693.tagaccess;

import com.milerio.spec.SpecTagAccess;

//use to represent ISO15693 enable EAS operation parameter, no more parameters needed
public class SpecEnableEAS extends SpecTagAccess {
    public static SpecTagAccess Create(){
        return Create_2();
    }
    SpecEnableEAS()
    {
        this.m_AccessCode = 160L;
    }
    public static SpecEnableEAS Create_2()
    {
        return new SpecEnableEAS();
    }

    @Override
    public SpecTagAccess CreateInstance() {
        SpecTagAccess pThis = SpecEnableEAS.Create_2();
        pThis.m_AccessCode = this.m_AccessCode;
        pThis.m_ErrorCode = this.m_ErrorCode;
        return pThis;
    }
}
