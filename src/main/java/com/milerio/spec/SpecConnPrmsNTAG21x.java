package com.milerio.spec;

/**
 * NTAG21x connect parameters: tag type 5, the UID goes in m_UID/m_UIDLen. The RL8000 tag classes
 * connect them as ISO14443A parameters.
 */
public class SpecConnPrmsNTAG21x extends SpecConnPrmsISO114443a {
    public SpecConnPrmsNTAG21x() {
        m_TagId = 5;
    }

    public static SpecConnPrmsNTAG21x Create_2() {
        return new SpecConnPrmsNTAG21x();
    }
}
