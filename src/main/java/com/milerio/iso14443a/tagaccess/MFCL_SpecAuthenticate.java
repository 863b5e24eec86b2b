package com.milerio.iso14443a.tagaccess;

import com.milerio.spec.SpecTagAccess;
import com.milerio.transport.BufferPack;

/**
 * MIFARE Classic authentication of block m_reqBlkAddr with key A (m_reqKeyType 0) or key B (1);
 * the 6-byte key is in m_reqKey. Access code 1.
 */
public class MFCL_SpecAuthenticate extends SpecTagAccess {
    public byte m_reqKeyType;
    public byte m_reqBlkAddr;
    public BufferPack m_reqKey;

    MFCL_SpecAuthenticate() {
        m_AccessCode = 1L;
        m_reqKey = new BufferPack(16);
    }

    public static MFCL_SpecAuthenticate Create_2() {
        return new MFCL_SpecAuthenticate();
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
