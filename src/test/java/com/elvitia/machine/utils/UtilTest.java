/*
 * Pins the Util conversions with fixed inputs: byte-to-hex text and back, refusal of odd-length or
 * non-hex text, hex-to-binary digits and MD5 text.
 */
package com.elvitia.machine.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The hex, bit and MD5 rules the reader frames, tag codes and face keys rest on.
 */
public class UtilTest {

    @Test
    public void hexTextIsLowerCaseWithoutSeparatorsAndReadsBackInEitherCase() {
        byte[] frame = {(byte) 0xFF, 0x0C, (byte) 0xAA, 0x00, 0x4D};
        assertEquals("ff0caa004d", Util.toHexString(frame));
        assertArrayEquals(frame, Util.toHex("Ff0CaA004d"));
        // Null and empty arrays both give empty text rather than an error.
        assertEquals("", Util.toHexString(null));
        assertEquals("", Util.toHexString(new byte[0]));
    }

    @Test(expected = IllegalArgumentException.class)
    public void oddHexIsRefused() {
        Util.toHex("FF0");
    }

    @Test(expected = IllegalArgumentException.class)
    public void nonHexIsRefused() {
        Util.toHex("FG");
    }

    @Test
    public void binaryKeepsFourBitsPerDigitIncludingLeadingZeros() {
        // 0, 9 and C become 0000, 1001 and 1100, so three digits give twelve characters with the
        // leading zeros kept.
        assertEquals("000010011100", Util.convertHexToBinary("09C"));
        assertEquals("1010", Util.convertHexToBinary("a"));
    }

    @Test
    public void md5IsThirtyTwoLowerCaseHexDigits() throws Exception {
        // These are the standard MD5 digests of "abc" and of the empty string, given as 32
        // lower-case hex digits.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Util.getMD5("abc"));
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", Util.getMD5(""));
    }
}
