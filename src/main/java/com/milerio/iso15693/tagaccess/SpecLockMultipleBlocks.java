package com.milerio.iso15693.tagaccess;

import com.milerio.spec.SpecTagAccess;

/**
 * ISO15693 lock of m_reqNumOfBlock blocks from m_reqStartBlock. Access code 9.
 */
public class SpecLockMultipleBlocks extends SpecTagAccess {
    public int m_reqStartBlock;
    public int m_reqNumOfBlock;

    SpecLockMultipleBlocks() {
        m_AccessCode = 9L;
    }

    public static SpecLockMultipleBlocks Create_2() {
        return new SpecLockMultipleBlocks();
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
