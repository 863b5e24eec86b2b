/*
 * Names the MIFARE S50 tag type, with tag id 2.
 */
package com.milerio.l0;

public abstract class L0_PICC_MFCLS50 extends L0_PICC {

    @Override
    public long GetId() {
        return 2;
    }

    @Override
    public String GetName() {
        return "Mifare S50";
    }

    @Override
    public String GetDesc() {
        return "Mifare S50";
    }

    @Override
    public boolean Identify(L0_IdentifyData pIdfData) {
        // Returns false for any input, so it never claims a tag.
        return false;
    }
}
