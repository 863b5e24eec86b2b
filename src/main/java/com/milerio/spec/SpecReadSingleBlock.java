package com.milerio.spec;

import com.milerio.transport.BufferPack;

/**
 * ISO15693 read of one block at m_reqStartAddr, with its security status when m_reqReadSecSta is
 * set; the reply lands in m_respBlocksData. Access code 10.
 */
public class SpecReadSingleBlock extends SpecTagAccess {
    public boolean m_reqReadSecSta;
    public int m_reqStartAddr;
    public BufferPack m_respBlocksData;

    SpecReadSingleBlock() {
        m_AccessCode = 10L;
        m_respBlocksData = new BufferPack(256);
    }

    public static SpecReadSingleBlock Create_2() {
        return new SpecReadSingleBlock();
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
