package com.milerio.iso15693.tagaccess;

import com.milerio.spec.SpecTagAccess;
import com.milerio.transport.BufferPack;

/**
 * ISO15693 Get Multiple Block Security Status of m_reqNumBlocks blocks from m_reqStartAddr; the
 * status bytes land in m_respSecStaData. Access code 8.
 */
public class SpecGetBlockSecureSta extends SpecTagAccess {
    public int m_reqStartAddr;
    public int m_reqNumBlocks;
    public BufferPack m_respSecStaData;

    SpecGetBlockSecureSta() {
        m_AccessCode = 8L;
        m_respSecStaData = new BufferPack(256);
    }

    public static SpecGetBlockSecureSta Create_2() {
        return new SpecGetBlockSecureSta();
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
