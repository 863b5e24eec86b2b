/*
 * Names the MIFARE Ultralight tag type, with tag id 1.
 */
package com.milerio.l0;

public abstract class L0_PICC_ULTRALIGHT extends L0_PICC {
    @Override
    public boolean Identify(L0_IdentifyData pIdfData) {
        // Returns false for any input, so this type never claims a tag.
        return false;
    }

    @Override
    public long GetId() {
        return 1;
    }

    @Override
    public String GetName() {
        return "Mifare Ultralight";
    }

    @Override
    public String GetDesc() {
        return "Mifare Ultralight";
    }
}
