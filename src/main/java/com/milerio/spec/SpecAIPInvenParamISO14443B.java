package com.milerio.spec;

/**
 * ISO14443B inventory parameters: AFI and slot number, sent in that order.
 */
public class SpecAIPInvenParamISO14443B extends SpecAirProtocInvenParam {
    public byte m_AFI;
    public byte m_slotNum;

    public SpecAIPInvenParamISO14443B() {
        m_aipType = 3;
        m_AFI = 0;
        m_slotNum = 0;
    }

    public static SpecAIPInvenParamISO14443B create() {
        return new SpecAIPInvenParamISO14443B();
    }
}
