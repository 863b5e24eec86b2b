package com.milerio.iso14443a.tagaccess;

import com.milerio.spec.SpecTagAccess;
import com.milerio.transport.BufferPack;

/**
 * Ultralight read of m_reqPageNum pages from m_reqPageStart; the page data lands in
 * m_respPageData. Access code 2.
 */
public class Ultralight_SpecReadMultiplePages extends SpecTagAccess {
    public long m_reqPageStart;
    public long m_reqPageNum;
    public BufferPack m_respPageData;

    Ultralight_SpecReadMultiplePages() {
        m_AccessCode = 2L;
        m_respPageData = new BufferPack(1024);
    }

    public static Ultralight_SpecReadMultiplePages Create_2() {
        return new Ultralight_SpecReadMultiplePages();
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
