package com.milerio.spec.tagaccess;

import com.milerio.spec.SpecTagAccess;
import com.milerio.transport.BufferPack;

/**
 * NTAG21x read of m_reqPageNum pages from m_reqPageStart; the page data lands in m_respPageData.
 * Access code 0.
 */
public class NTAG21x_SpecReadMultiplePages extends SpecTagAccess {
    public long m_reqPageStart;
    public long m_reqPageNum;
    public BufferPack m_respPageData;

    NTAG21x_SpecReadMultiplePages() {
        m_AccessCode = 0L;
        m_respPageData = new BufferPack(1024);
    }

    public static NTAG21x_SpecReadMultiplePages Create_2() {
        return new NTAG21x_SpecReadMultiplePages();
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
