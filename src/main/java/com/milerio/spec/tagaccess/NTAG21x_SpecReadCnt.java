package com.milerio.spec.tagaccess;

import com.milerio.spec.SpecTagAccess;

/**
 * NTAG21x READ_CNT; the 24-bit NFC counter lands in m_respReadCnt. Access code 4.
 */
public class NTAG21x_SpecReadCnt extends SpecTagAccess {
    public long m_respReadCnt;

    NTAG21x_SpecReadCnt() {
        m_AccessCode = 4L;
    }

    public static NTAG21x_SpecReadCnt Create_2() {
        return new NTAG21x_SpecReadCnt();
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
