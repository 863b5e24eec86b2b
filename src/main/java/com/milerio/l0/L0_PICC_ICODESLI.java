/*
 * Tag type with 28 blocks of 4 bytes, 112 bytes in all, recognised from the first four UID bytes.
 */
package com.milerio.l0;

import com.milerio.reader.ADReader;

public abstract class L0_PICC_ICODESLI extends L0_ISO15693_PICC
{
    /** 获取每块数据大小 */
    public long GetBlockSize()
    {
        return 4;
    }

    /** 获取块数目 */
    public long GetBlocksCapacity()
    {
        return 28;
    }


    /** 获取电子标签实现标识 */
    public long GetId(){
        return 1;
    }
    /** 获取电子标签实现名称 */
    public String GetName()
    {
        return "NXP ICODE SLI";
    }
    /** 获取电子标签实现描述 */
    public String GetDesc()
    {
        return "NXP ICODE SLI";
    }
    /** 探测电子标签 */
    public boolean Identify(L0_IdentifyData pIdfData)
    {
        L0_IdentifyDataIso15693 p = (L0_IdentifyDataIso15693)pIdfData;
        if (p==null) return false;
        // Bits 3 and 4 of byte 3 must be 0, where the sibling types expect 2 and 1. The mask
        // removes sign extension: for byte 0x90 the shift gives -14, and -14 & 3 is 2.
        return (p.m_uid[0] == (byte)0xE0 && p.m_uid[1] == (byte)0x04 &&
                p.m_uid[2] == (byte)0x01 && (((p.m_uid[3] >> 3) & 0x03) == 0));
    }

    // 写块数据
    public static int WriteBlock(ADReader reader, L0_PICC_ICODESLI picc, long blkAddr, long numOfBlks, byte[] newBlksData, long bytesToWrite)
    {
        return -1;
    }
}
