/*
 * Tag type with id 10 and 28 blocks of 4 bytes. It also reports a hardware id, 0x000a, so
 * GetPiccByHardId can find it.
 */
package com.milerio.l0;

public abstract class L0_PICC_ICODESLIX2 extends L0_ISO15693_PICC
{
    public long GetBlockSize()
    {
        return 4;
    }


    public long GetBlocksCapacity()
    {
        return 28;
    }


    public long GetHardId()
    {
        // ICODESLIX2硬件ID
        return 0x000a;
    }

    public long GetId()
    {
        return 10;
    }


    public String GetName()
    {
        return "NXP ICODE SLIX2";
    }


    public String GetDesc()
    {
        return "NXP ICODE SLIX2";
    }


    public boolean Identify(L0_IdentifyData pIdfData)
    {
        L0_IdentifyDataIso15693 p = (L0_IdentifyDataIso15693)pIdfData;
        if (p==null) return false;
        // Shift binds tighter than &, so this tests bits 3 and 4 of byte 3 for the value 1, as in
        // the byte 0x08.
        return (p.m_uid[0] == (byte)0xE0 && p.m_uid[1] == (byte)0x04 &&
                p.m_uid[2] == (byte)0x01 && (p.m_uid[3] >> 3 & 0x03 )== 1);
    }
}
