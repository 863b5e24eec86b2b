package com.milerio.iso14443a.tagaccess;

import com.milerio.spec.SpecTagAccess;
import com.milerio.transport.BufferPack;

/**
 * MIFARE Classic read of block m_reqBlkAddr; the 16 bytes land in m_respBlkData. Access code 2.
 */
public class MFCL_SpecReadBlock extends SpecTagAccess {
    public byte m_reqBlkAddr;
    public BufferPack m_respBlkData;

    MFCL_SpecReadBlock() {
        m_AccessCode = 2L;
        m_respBlkData = new BufferPack(16);
    }

    public static MFCL_SpecReadBlock Create_2() {
        return new MFCL_SpecReadBlock();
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
