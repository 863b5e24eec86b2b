package com.milerio.iso15693.tagaccess;

import com.milerio.spec.SpecTagAccess;

/**
 * ISO15693 Get System Information: UID, DSFID, AFI, block size, number of blocks and IC reference
 * come back in the m_resp fields. Access code 7.
 */
public class SpecGetSysInfor extends SpecTagAccess {
    public byte[] m_respUID;
    public byte m_respDSFID;
    public byte m_respAFI;
    public byte m_respSizeOfBlock;
    public int m_respTotalBlockNum;
    public byte m_respICRef;

    SpecGetSysInfor() {
        m_AccessCode = 7L;
        m_respUID = new byte[8];
    }

    public static SpecGetSysInfor Create_2() {
        return new SpecGetSysInfor();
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
