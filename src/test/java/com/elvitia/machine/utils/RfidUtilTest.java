/*
 * Checks the UHF pad frame helpers against fixed bytes: the last two bytes of each frame must
 * equal RfidUtil.CalcCRC over the bytes before them, the power frame is built from a power value
 * and checked the same way, and the six-bit map must pair binary strings one to one with letters
 * and digits.
 */
package com.elvitia.machine.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.Test;

/**
 * The UHF pad frames: their CRC, the power frame, and the 6-bit tag code map.
 */
public class RfidUtilTest {

    /**
     * Reads the last two bytes as one big-endian number, so a frame ending 63 2C gives 0x632C.
     */
    private static int trailingCrc(byte[] frame) {
        return (frame[frame.length - 2] & 0xFF) << 8 | frame[frame.length - 1] & 0xFF;
    }

    private static int crcOfBody(byte[] frame) {
        // Copying all but the last two bytes keeps the CRC out of its own input.
        return RfidUtil.CalcCRC(Arrays.copyOf(frame, frame.length - 2));
    }

    @Test
    public void calcCrcMatchesEveryFixedFrameTheAppSendsOrExpects() {
        // The first two frames are the app's own constants turned back into hex, so they face the
        // same rule as the literals; toHex reads either letter case.
        String[] frames = {
                Util.toHexString(RfidUtil.CMD_CODE),
                Util.toHexString(RfidUtil.CMD_MODE),
                "FF0EAA4D6F64756C6574656368AA49F3BB0391",          // stop inventory
                "FF1FAA4D6F64756C6574656368AA480080000004010928000000020000000006B0BBFC62", // inventory
                "ff0caa00004d6f64756c6574656368aa490f22",          // stop acknowledged
                "FF0C2303E800001111222233334444632C",              // tag write
        };
        for (String hex : frames) {
            byte[] frame = Util.toHex(hex);
            assertEquals(hex, trailingCrc(frame), crcOfBody(frame));
        }
    }

    @Test
    public void powerFrameCarriesThePowerTwiceAndAValidCrc() {
        // 3000 is 0x0BB8, which appears twice in the expected bytes; the 9 leading bytes are
        // followed by the 2-byte CRC.
        byte[] frame = RfidUtil.sendCmdPower(3000);
        assertEquals(11, frame.length);
        assertArrayEquals(Util.toHex("FF069103010BB80BB8"), Arrays.copyOf(frame, 9));
        assertEquals(trailingCrc(frame), crcOfBody(frame));
        // Only the low 16 bits are sent: 0x10BB8 goes out as 0BB8 too.
        assertArrayEquals(frame, RfidUtil.sendCmdPower(0x10BB8));
    }

    @Test
    public void sixBitMapIsOneToOneOverLettersAndDigits() {
        HashMap<String, String> map = RfidUtil.getMap();
        Set<String> values = new HashSet<>(map.values());
        // 62 keys and 62 distinct values mean no two codes share a character, and the removal
        // loops leaving nothing show that the values are exactly the letters and digits.
        assertEquals(62, map.size());
        assertEquals(62, values.size());
        for (char c = 'A'; c <= 'Z'; c++) values.remove(String.valueOf(c));
        for (char c = 'a'; c <= 'z'; c++) values.remove(String.valueOf(c));
        for (char c = '0'; c <= '9'; c++) values.remove(String.valueOf(c));
        assertEquals(0, values.size());
        for (Map.Entry<String, String> e : map.entrySet()) {
            assertEquals(e.getKey(), 6, e.getKey().length());
            assertFalse(e.getKey(), e.getKey().replace("0", "").replace("1", "").length() > 0);
        }
        assertEquals("A", map.get("000001"));
        assertEquals("a", map.get("100001"));
        assertEquals("0", map.get("011011"));
        assertEquals("9", map.get("111110"));
        // Six bits give 64 codes, and these are the two that the 62 entries leave out.
        assertNull(map.get("000000"));
        assertNull(map.get("111111"));
    }
}
