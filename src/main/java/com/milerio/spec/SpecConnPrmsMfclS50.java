package com.milerio.spec;

/**
 * MIFARE Classic connect parameters; the caller sets m_TagId (2 S50, 3 S70). The RL8000 tag
 * classes connect them as ISO14443A parameters.
 */
public class SpecConnPrmsMfclS50 extends SpecConnPrmsISO114443a {
    public static SpecConnPrmsMfclS50 Create_2() {
        return new SpecConnPrmsMfclS50();
    }
}
