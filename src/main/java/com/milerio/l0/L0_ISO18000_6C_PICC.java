package com.milerio.l0;

/**
 * The ISO18000-6C (EPC Gen2) tag type. Gen2 tags carry no type in what an inventory reports, so
 * Identify never claims one.
 */
public abstract class L0_ISO18000_6C_PICC extends L0_PICC {
    @Override
    public long GetId() {
        return 1;
    }

    @Override
    public String GetName() {
        return "ISO18000-6C";
    }

    @Override
    public String GetDesc() {
        return "ISO18000-6C (EPC Gen2) tag";
    }

    @Override
    public boolean Identify(L0_IdentifyData pIdfData) {
        return false;
    }
}
