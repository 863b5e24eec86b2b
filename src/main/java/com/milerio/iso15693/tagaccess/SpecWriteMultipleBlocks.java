/*
 * Request-only parameters for access code 2: the start block, the number of blocks and the block
 * bytes, held in a 1024-byte BufferPack made per object.
 */
package com.milerio.iso15693.tagaccess;

import com.milerio.spec.SpecTagAccess;
import com.milerio.transport.BufferPack;

public class SpecWriteMultipleBlocks extends SpecTagAccess {
    //req:
    public BufferPack m_reqBlocksData;

    public int m_reqStartBlock;
    public int m_reqNumOfBlockToWrite;

    //for this access, nothing returned in response

    public static SpecTagAccess Create(){
        return Create_2();
    }

    SpecWriteMultipleBlocks()
    {
        m_reqBlocksData = new BufferPack(1024);
        this.m_AccessCode = 2L;
    }
    public static SpecWriteMultipleBlocks Create_2()
    {
        return new SpecWriteMultipleBlocks();
    }

    @Override
    public SpecTagAccess CreateInstance() {
        // The copy takes only the access and error codes; the start, count and buffer contents are
        // not carried over.
        SpecTagAccess pThis = SpecWriteMultipleBlocks.Create_2();
        pThis.m_AccessCode = this.m_AccessCode;
        pThis.m_ErrorCode = this.m_ErrorCode;
        return pThis;

    }
}
