package com.milerio.l0;

/**
 * The ISO14443B air protocol: air protocol id 3, the m_AIPType of its tag reports.
 */
public abstract class L0_APL_ISO14443B extends L0_APL {
    @Override
    public long GetId() {
        return 3;
    }

    @Override
    public String GetName() {
        return "ISO14443B";
    }

    @Override
    public String GetDesc() {
        return "Air protocol for ISO14443B";
    }
}
