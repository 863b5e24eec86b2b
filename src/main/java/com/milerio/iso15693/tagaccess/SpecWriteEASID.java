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

    /** The copy keeps the access and error codes; its request fields start empty. */
    @Override
    public SpecTagAccess CreateInstance() {
        SpecTagAccess pThis = Create_2();
        pThis.m_AccessCode = m_AccessCode;
        pThis.m_ErrorCode = m_ErrorCode;
        return pThis;
    }
}
