package com.milerio.spec.tagaccess;

import com.milerio.spec.SpecTagAccess;
import com.milerio.transport.BufferPack;

/**
 * NTAG21x write of m_reqPageNum pages from m_reqPageStart, 4 bytes each from m_reqPageDataToWrite.
 * Access code 1.
 */
public class NTAG21x_SpecWriteMultiplePages extends SpecTagAccess {
    public long m_reqPageStart;
    public long m_reqPageNum;
    public BufferPack m_reqPageDataToWrite;

    NTAG21x_SpecWriteMultiplePages() {
        m_AccessCode = 1L;
        m_reqPageDataToWrite = new BufferPack(1024);
    }

    public static NTAG21x_SpecWriteMultiplePages Create_2() {
        return new NTAG21x_SpecWriteMultiplePages();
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
