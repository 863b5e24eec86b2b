package com.milerio.spec;

import com.milerio.transport.BufferPack;

/**
 * ISO15693 write of the block data in m_reqBlocksData to block m_reqStartBlock. Access code 11.
 */
public class SpecWriteSingleBlock extends SpecTagAccess {
    public long m_reqStartBlock;
    public BufferPack m_reqBlocksData;

    SpecWriteSingleBlock() {
        m_AccessCode = 11L;
        m_reqBlocksData = new BufferPack(256);
    }

    public static SpecWriteSingleBlock Create_2() {
        return new SpecWriteSingleBlock();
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
