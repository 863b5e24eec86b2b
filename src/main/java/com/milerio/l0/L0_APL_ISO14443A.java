package com.milerio.l0;

/**
 * The ISO14443A air protocol: air protocol id 2, the m_AIPType of its tag reports.
 */
public abstract class L0_APL_ISO14443A extends L0_APL {
    @Override
    public long GetId() {
        return 2;
    }

    @Override
    public String GetName() {
        return "ISO14443A";
    }

    @Override
    public String GetDesc() {
        return "Air protocol for ISO14443A";
    }
}
