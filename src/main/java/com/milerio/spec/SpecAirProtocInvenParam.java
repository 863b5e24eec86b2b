package com.milerio.spec;

/**
 * Inventory parameters of one air protocol. m_aipType picks the L0_APL (1 ISO15693, 2 ISO14443A,
 * 3 ISO14443B, 4 ISO18000-6C), m_antID the antenna, m_accessSet the tag accesses run during the
 * inventory.
 */
public class SpecAirProtocInvenParam extends Spec {
    public long m_aipType;
    public byte m_antID;
    public SpecTagAccessSet m_accessSet;

    public SpecAirProtocInvenParam() {
        m_aipType = 0;
        m_antID = 0;
        m_accessSet = new SpecTagAccessSet();
    }
}
