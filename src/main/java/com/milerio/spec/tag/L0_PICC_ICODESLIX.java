/*
 * Describes an ISO 15693 tag type with the same geometry as its sibling tag classes, 28 blocks of
 * 4 bytes, plus id 7 and its own UID rule.
 */
package com.milerio.spec.tag;

import com.milerio.spec.L0_ISO15693_PICC;
import com.milerio.spec.L0_IdentifyData;
import com.milerio.spec.L0_IdentifyDataIso15693;

public abstract class L0_PICC_ICODESLIX extends L0_ISO15693_PICC {

    @Override
    public long GetBlockSize(){
        return 4;
    }

    @Override
    public long GetBlocksCapacity() {

        return 28;
    }

    @Override
    public long GetId() {
        return 7;
    }

    @Override
    public String GetName() {
        return "NXP ICODE SLIX";
    }

    @Override
    public String GetDesc() {
        return "NXP ICODE SLIX";
    }

    @Override
    public boolean Identify(L0_IdentifyData pIdfData) {
        L0_IdentifyDataIso15693 p = (L0_IdentifyDataIso15693) pIdfData;
        if(p == null)
            return false;

        // Matches UID bytes E0 04 01 when bits 3 and 4 of byte 3 equal 2. Byte 3 = 0x10 gives
        // (0x10 >> 3) & 3 = 2 and matches; 0x08 gives 1 and fails.
        return p.m_uid[0] == (byte)0xe0 && p.m_uid[1] == 0x04 && p.m_uid[2] == 0x01 && ((p.m_uid[3] >> 3) & 3) == 2;
    }
}
