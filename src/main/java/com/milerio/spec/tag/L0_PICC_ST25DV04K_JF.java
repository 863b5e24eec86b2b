/*
 * Describes a concrete ISO 15693 tag type: 128 blocks of 4 bytes, id 20, and a UID test on the
 * first three UID bytes. Unlike its abstract sibling tag classes, it can be instantiated directly.
 */
package com.milerio.spec.tag;

import com.milerio.spec.L0_ISO15693_PICC;
import com.milerio.spec.L0_IdentifyData;
import com.milerio.spec.L0_IdentifyDataIso15693;
import com.milerio.spec.L0_PICC_HANDLE;
import com.milerio.spec.SpecConnectParams;
import com.milerio.spec.SpecTagAccess;
import com.milerio.spec.TagOperateHandle;

public class L0_PICC_ST25DV04K_JF extends L0_ISO15693_PICC {

    @Override
    public int Connect(SpecConnectParams Params, TagOperateHandle hOut) {
        return 0;
    }

    @Override
    public int Disconnect(L0_PICC_HANDLE hIn)
    {
        return 0;
    }

    @Override
    public int Access(L0_PICC_HANDLE hIn, SpecTagAccess tagAccess)
    {
        return 0;
    }

    // 获取块大小
    @Override
    public long GetBlockSize(){ return 4; }


    // 获取块容量
    @Override
    public long GetBlocksCapacity() {
        // Blocks 0..127 of 4 bytes each, 512 bytes addressed.
        return 128;
    }

    @Override
    public long GetId() {
        return 20;
    }

    @Override
    public String GetName() {
        return "ST25DV04K-JF";
    }

    @Override
    public String GetDesc() {
        return "ST25DV04K-JF";
    }

    /**
     * Only UID bytes 0 to 2 are checked, and they must be E0, 02 and 25 in that order; byte 2 is
     * read into tagtype first. The cast requires an ISO 15693 identify record, and the UID array
     * must hold at least three bytes.
     */
    @Override
    public boolean Identify(L0_IdentifyData pIdfData) {
        L0_IdentifyDataIso15693 p = (L0_IdentifyDataIso15693) pIdfData;
        if(p == null)
            return false;

        byte tagtype = p.m_uid[2];
        return p.m_uid[0] == (byte)0xe0 && p.m_uid[1] == 0x02 && tagtype == 0x25;
    }
}
