/*
 * Builds the parameter object for access code 161, which carries no request or response fields;
 * CreateInstance returns a fresh object holding this one's access and error codes.
 */
package com.milerio.iso15693.tagaccess;

import com.milerio.spec.SpecTagAccess;

//use to represent ISO15693 disable EAS operation parameter, no more parameters needed
public class SpecDisableEAS extends SpecTagAccess {
    public static SpecTagAccess Create(){
        return Create_2();
    }
    SpecDisableEAS()
    {
        this.m_AccessCode = 161L;
    }
    public static SpecDisableEAS Create_2()
    {
        return new SpecDisableEAS();
    }

    @Override
    public SpecTagAccess CreateInstance() {
        SpecTagAccess pThis = SpecDisableEAS.Create_2();
        pThis.m_AccessCode = this.m_AccessCode;
        pThis.m_ErrorCode = this.m_ErrorCode;
        return pThis;
    }
}
