package com.milerio.iso18000p6c.tagaccess;

import com.milerio.spec.SpecTagAccess;
import com.milerio.transport.BufferPack;

/**
 * ISO18000-6C read of m_WordCount words from word m_WordPtr of bank m_MemBank; the words land in
 * m_WordData. Access code 20.
 */
public class ISO180006C_TA_SpecRead extends SpecTagAccess {
    public byte m_MemBank;
    public long m_WordPtr;
    public long m_WordCount;
    public BufferPack m_WordData;

    ISO180006C_TA_SpecRead() {
        m_AccessCode = 20L;
        m_WordData = new BufferPack(1024);
    }

    public static ISO180006C_TA_SpecRead Create_2() {
        return new ISO180006C_TA_SpecRead();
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
