package com.milerio.l0;

/**
 * The ISO15693 air protocol: air protocol id 1, the m_AIPType of its tag reports.
 */
public abstract class L0_APL_ISO15693 extends L0_APL {
    @Override
    public long GetId() {
        return 1;
    }

    @Override
    public String GetName() {
        return "ISO15693";
    }

    @Override
    public String GetDesc() {
        return "Air protocol for ISO15693";
    }
}
