package com.milerio.spec;

/**
 * ISO14443A inventory parameters; the air protocol needs nothing beyond the common fields.
 */
public class SpecAIPInvenParamISO14443A extends SpecAirProtocInvenParam {
    public SpecAIPInvenParamISO14443A() {
        m_aipType = 2;
    }

    public static SpecAIPInvenParamISO14443A create() {
        return new SpecAIPInvenParamISO14443A();
    }
}
