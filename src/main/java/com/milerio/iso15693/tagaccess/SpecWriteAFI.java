/*
 * Carries one byte, the AFI to write, for access code 3; it starts at 0.
 */
package com.milerio.iso15693.tagaccess;

import com.milerio.spec.SpecTagAccess;

public class SpecWriteAFI extends SpecTagAccess {
    public byte m_AFI;//the new afi value to write
    public static SpecTagAccess Create(){
        return Create_2();
    }

    SpecWriteAFI()
    {
        m_AFI = 0;
        this.m_AccessCode = 3L;
    }
    public static SpecWriteAFI Create_2()
    {
        return new SpecWriteAFI();
    }

    @Override
    public SpecTagAccess CreateInstance() {
        // The copy keeps the access and error codes but not m_AFI, which goes back to 0.
        SpecTagAccess pThis = SpecWriteAFI.Create_2();
        pThis.m_AccessCode = this.m_AccessCode;
        pThis.m_ErrorCode = this.m_ErrorCode;
        return pThis;
    }
}
