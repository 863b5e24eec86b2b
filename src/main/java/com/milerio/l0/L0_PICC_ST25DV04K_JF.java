/*
 * Tag type with id 20 and 128 blocks of 4 bytes. Connect, Disconnect and Access return 0 without
 * talking to the reader.
 */
package com.milerio.l0;

import com.milerio.spec.SpecConnectParams;
import com.milerio.spec.SpecTagAccess;
import com.milerio.utility.TagOperateHandle;

public class L0_PICC_ST25DV04K_JF extends L0_ISO15693_PICC
{
    @Override
    public long GetBlockSize()
    {
        return 4;
    }

    @Override
    public long GetBlocksCapacity()
    {
        // 128 blocks of 4 bytes make 512 bytes.
        return 128;
    }

    @Override
    public long GetId() { return 20; }

    @Override
    public String GetName()
    {
        return "ST25DV04K-JF";
    }

    @Override
    public String GetDesc()
    {
        return "ST25DV04K-JF";
    }

    @Override
    public boolean Identify(L0_IdentifyData pIdfData)
    {
        L0_IdentifyDataIso15693 p = (L0_IdentifyDataIso15693)pIdfData;
        if (p==null) return false;
        // Only the first three UID bytes are tested, with byte 2 as the type code. Unlike the
        // sibling types, no bits of byte 3 are checked, so any UID beginning E0 02 25 matches
        // whatever follows.
        byte tagtype = p.m_uid[2];
        return (p.m_uid[0] == (byte)0xE0 && p.m_uid[1] == (byte)0x02 && tagtype == (byte)0x25);
    }

    @Override
    public int Connect(SpecConnectParams Params, TagOperateHandle hOut)
    {
        return 0;
    }

    @Override
    public int Disconnect(L0_PICC_HANDLE h)
    {
        return 0;
    }

    @Override
    public int Access(L0_PICC_HANDLE h, SpecTagAccess tagAccess)
    {
        return 0;
    }
}
