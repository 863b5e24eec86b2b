/*
 * Carries the request and response of access code 1: a start address, a block count and a
 * security-status flag go in, and a count read and the block bytes come back.
 */
package com.milerio.iso15693.tagaccess;

import com.milerio.spec.SpecTagAccess;
import com.milerio.transport.BufferPack;

public class SpecReadMultipleBlocks extends SpecTagAccess {
    public int m_reqStartAddr;
    public int m_reqNumBlkToRead;
    public boolean m_reqReadSecSta;//false/true: no security status returned/security status returned

    //resp:
    public int m_respNumRead;
    public BufferPack m_respBlocksData;//data of the blocks that were read

    public static SpecTagAccess Create(){
        return Create_2();
    }

    SpecReadMultipleBlocks()
    {
        // Each object gets its own 1024-byte BufferPack for the returned block data.
        m_respBlocksData = new BufferPack(1024);
        this.m_AccessCode = 1L;
    }
    public static SpecReadMultipleBlocks Create_2()
    {
        return new SpecReadMultipleBlocks();
    }

    @Override
    public SpecTagAccess CreateInstance() {
        // Only access and error codes carry over; the request fields start at their defaults and
        // the response buffer is new.
        SpecTagAccess pThis = SpecReadMultipleBlocks.Create_2();
        pThis.m_AccessCode = this.m_AccessCode;
        pThis.m_ErrorCode = this.m_ErrorCode;
        return pThis;
    }
}
