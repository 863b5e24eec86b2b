package com.milerio.iso14443a.tagaccess;

import com.milerio.spec.SpecTagAccess;
import com.milerio.transport.BufferPack;

/**
 * MIFARE Classic write of the 16 bytes in m_reqBlkData to block m_reqBlkAddr. Access code 3.
 */
public class MFCL_SpecWriteBlock extends SpecTagAccess {
    public byte m_reqBlkAddr;
    public BufferPack m_reqBlkData;

    MFCL_SpecWriteBlock() {
        m_AccessCode = 3L;
        m_reqBlkData = new BufferPack(16);
    }

    public static MFCL_SpecWriteBlock Create_2() {
        return new MFCL_SpecWriteBlock();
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
