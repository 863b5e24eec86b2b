/*
 * Describes one ISO 15693 tag type: 28 blocks of 4 bytes (112 bytes), id 1, a fixed name and
 * description, and a UID test that decides whether identify data belongs to this type.
 */
package com.milerio.spec.tag;

import com.milerio.reader.ADReader;
import com.milerio.spec.L0_ISO15693_PICC;
import com.milerio.spec.L0_IdentifyData;
import com.milerio.spec.L0_IdentifyDataIso15693;

public abstract class L0_PICC_ICODESLI extends L0_ISO15693_PICC {

    // 获取块大小
    @Override
    public long GetBlockSize(){
        return 4;
    }

    // 获取块容量
    @Override
    public long GetBlocksCapacity()
    {
        return 28;
    }

    public static int WriteBlock(ADReader pReader, L0_PICC_ICODESLI pTag, long nStartBlock, long nBlocksCount,
                                 byte[] pData, long block_size)
    {
        return -1;
    }


    @Override
    public long GetId() {
        return 1;
    }
    @Override
    public String GetName() {
        return "NXP ICODE SLI";
    }
    @Override
    public String GetDesc() {
        return "NXP ICODE SLI";
    }

    /**
     * Needs an ISO 15693 identify record, since any other subtype makes the cast throw
     * ClassCastException. It matches UID bytes E0 04 01 with bits 3 and 4 of byte 3 both clear;
     * byte 3 = 0x10 gives (0x10 >> 3) & 3 = 2 and fails.
     */
    @Override
    public boolean Identify(L0_IdentifyData pIdfData) {
        L0_IdentifyDataIso15693 p = (L0_IdentifyDataIso15693)pIdfData;
        if(p == null)
            return false;

        return p.m_uid[0] == (byte)0xe0 && p.m_uid[1] == 0x04 && p.m_uid[2] == 0x01 && ((p.m_uid[3] >> 3) & 3) == 0;
    }

}
