package com.milerio.iso14443a.tagaccess;

import com.milerio.spec.SpecTagAccess;
import com.milerio.transport.BufferPack;

/**
 * Ultralight write of m_reqPageNum pages from m_reqPageStart, 4 bytes each from
 * m_reqPageDataToWrite. Access code 3.
 */
public class Ultralight_SpecWriteMultiplePages extends SpecTagAccess {
    public long m_reqPageStart;
    public long m_reqPageNum;
    public BufferPack m_reqPageDataToWrite;

    Ultralight_SpecWriteMultiplePages() {
        m_AccessCode = 3L;
        m_reqPageDataToWrite = new BufferPack(1024);
    }

    public static Ultralight_SpecWriteMultiplePages Create_2() {
        return new Ultralight_SpecWriteMultiplePages();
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
