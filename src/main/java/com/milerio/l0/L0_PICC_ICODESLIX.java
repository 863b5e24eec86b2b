/*
 * Tag type with id 7 and 28 blocks of 4 bytes, told apart from its siblings by a bit field in the
 * UID.
 */
package com.milerio.l0;

public abstract class L0_PICC_ICODESLIX extends L0_ISO15693_PICC
{
    public long GetBlockSize()
    {
        return 4;
    }


    public long GetBlocksCapacity()
    {
        return 28;
    }


    public long GetId()
    {
        return 7;
    }


    public String GetName()
    {
        return "NXP ICODE SLIX";
    }
    public String GetDesc()
    {
        return "NXP ICODE SLIX";
    }
    public boolean Identify(L0_IdentifyData pIdfData)
    {
        L0_IdentifyDataIso15693 p = (L0_IdentifyDataIso15693)pIdfData;
        if (p==null) return false;
        // Bits 3 and 4 of byte 3 must equal 2, so a byte of 0x10 passes, since 0x10 >> 3 is 2.
        return (p.m_uid[0] == (byte)0xE0 && p.m_uid[1] == (byte)0x04 &&
                p.m_uid[2] == (byte)0x01 && (((p.m_uid[3] >> 3) & 0x03) == 2));
    }
}
