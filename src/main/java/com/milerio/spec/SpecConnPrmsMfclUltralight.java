package com.milerio.spec;

/**
 * MIFARE Ultralight connect parameters: tag type 1, the UID goes in m_UID/m_UIDLen. The RL8000 tag
 * classes connect them as ISO14443A parameters.
 */
public class SpecConnPrmsMfclUltralight extends SpecConnPrmsISO114443a {
    public SpecConnPrmsMfclUltralight() {
        m_TagId = 1;
    }

    public static SpecConnPrmsMfclUltralight Create_2() {
        return new SpecConnPrmsMfclUltralight();
    }
}
