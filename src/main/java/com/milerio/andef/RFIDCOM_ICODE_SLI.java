package com.milerio.andef;

/**
 * ICODE SLI constants.
 */
public class RFIDCOM_ICODE_SLI {
    /**
     * The 32 bytes (256 bits) an EAS Alarm answer holds. The RD5200 reports only that a tag
     * alarmed, so its decoder hands these bytes back instead. The chip's sequence is not known
     * here, so they stay zero.
     */
    public static byte[] EAS_DATA = new byte[32];
}
