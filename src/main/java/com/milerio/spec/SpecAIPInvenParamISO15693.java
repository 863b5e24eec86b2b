/*
 * Builds ISO15693 inventory settings with AFI filtering and inventory read both off until a caller
 * enables them.
 */
package com.milerio.spec;

/**
 * ISO15693 inventory parameters: AFI filter, slot type and the inventory-read areas.
 */
public class SpecAIPInvenParamISO15693 extends SpecAirProtocInvenParam {
    public boolean m_enableAFI;
    public byte m_AFI;
    public byte m_slotType;
    public boolean m_enInventoryRead;
    public InvenReadParam m_readParam;

    public SpecAIPInvenParamISO15693() {
        // Type 1 matches the ISO15693 air protocol id in L0_APL_ISO15693.
        m_aipType = 1;
        m_enableAFI = false;
        m_AFI = 0;
        m_slotType = 0;
        m_enInventoryRead = false;
        // Created even while inventory read is off, so m_readParam is never null after
        // construction.
        m_readParam = new InvenReadParam();
    }

    public static SpecAIPInvenParamISO15693 create() {
        return new SpecAIPInvenParamISO15693();
    }
}
