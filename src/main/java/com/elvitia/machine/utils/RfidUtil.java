/*
 * Builds byte command frames and decodes six-bit codes into characters. sendCmdPower writes a
 * power value into a fixed frame and seals it with the checksum from CalcCRC. getMap supplies a
 * lookup table from six-character binary strings to letters and digits. All methods are static and
 * keep no state between calls.
 */
package com.elvitia.machine.utils;

import java.util.HashMap;

public class RfidUtil {
    private static final String TAG = RfidUtil.class.getName();
    public static final byte[] CMD_MODE = {(byte) 0xff, (byte) 0x00, (byte) 0x04, (byte) 0x1d, (byte) 0x0b};
    public static final byte[] CMD_CODE = {(byte) 0xff, (byte) 0x02, (byte) 0x10, (byte) 0x00, (byte) 0x00, (byte) 0xf0, (byte) 0x93};
    public static final byte[] CMD_FIXED_FREQUENCY = {(byte) 0xff, (byte) 0x00, (byte) 0x04, (byte) 0x1d, (byte) 0x0b}; // TODO 频率设置

    /**
     * Computes a 16-bit CRC with polynomial 0x1021 and start value 0xFFFF over every byte except
     * the first, taking each byte's bits from most significant to least. Each step shifts the
     * register left, ORs the next message bit into bit 0, and XORs the polynomial when the bit
     * shifted out was 1. No zero bits are fed in after the message. An array of length 0 or 1
     * returns 0xFFFF unchanged.
     */
    public static int CalcCRC(byte[] msgbuf) {
        int crc = 0xFFFF;
        int polynomial = 0x1021;

        for (int index = 1; index < msgbuf.length; index++) {
            // The byte is sign-extended here, but the shift and mask below pick out only bits 7 to
            // 0, so negative bytes yield the same bits as unsigned ones.
            int b = msgbuf[index];
            for (int k = 7; k >= 0; k--) {
                // The 0xFFFF mask applied after every shift keeps the register within 16 bits, so
                // shifting right by 15 leaves just the top bit.
                boolean bit = ((crc >> 15 == 1));
                crc <<= 1;
                crc &= 0xFFFF;
                crc |= (b >> k) & 0x01;
                if (bit) {
                    // Example: from 0xFFFF with a message bit of 0, the top bit is 1, the shift
                    // gives 0xFFFE, and the XOR gives 0xEFDF.
                    crc ^= polynomial;
                }
            }
        }
        return crc;
    }

    /**
     * 功率配置
     */
    public static byte[] sendCmdPower(int power) {
        // Nine-byte template; only indices 5 to 8 are overwritten, and the rest go out as written.
        byte[] cmd_power = {(byte) 0xff, (byte) 0x06, (byte) 0x91, (byte) 0x03, (byte) 0x01, (byte) 0x0a, (byte) 0xf0, (byte) 0x0a, (byte) 0xf0};
        // The high byte of power goes to 5 and 7 and the low byte to 6 and 8, so both pairs hold
        // the same value. Example: 2500 is 0x09C4, giving 0x09 at 5 and 7 and 0xC4 at 6 and 8.
        // Only the low 16 bits of power are kept.
        cmd_power[5] = (byte) (0xFF & (byte) (power>>8));
        cmd_power[7] = (byte) (0xFF & (byte) (power>>8));
        cmd_power[6] = (byte) (0xff & (byte) power);
        cmd_power[8] = (byte) (0xff & (byte) power);
        // The CRC must be taken after the power bytes are written. Because CalcCRC starts at index
        // 1, the leading 0xff is not covered.
        int CRC16 = CalcCRC(cmd_power);
        // High byte first, then low byte; both are handed with the frame to Util.appendByteArray,
        // whose result is returned.
        byte[] CRC = {(byte) (CRC16 >> 8 & 0xFF), (byte) (CRC16 & 0xFF)};
        return Util.appendByteArray(cmd_power, CRC);
    }

    /**
     * 6位编码转换成字母
     */
    public static HashMap<String, String> getMap() {
        // A new map is built on every call, so one caller's changes never reach another caller's
        // map.
        HashMap<String, String> map = new HashMap<>();
        // Keys are six-character strings of '0' and '1' with leading zeros kept, so a lookup must
        // pad to six digits. The trailing numbers count letters, not key values: "100001" is 33.
        map.put("000001", "A");//1
        map.put("000010", "B");//2
        map.put("000011", "C");//3
        map.put("000100", "D");//4
        map.put("000101", "E");//5
        map.put("000110", "F");//6
        map.put("000111", "G");//7
        map.put("001000", "H");//8
        map.put("001001", "I");//9
        map.put("001010", "J");//10
        map.put("001011", "K");//11
        map.put("001100", "L");//12
        map.put("001101", "M");//13
        map.put("001110", "N");//14
        map.put("001111", "O");//15
        map.put("010000", "P");//16
        map.put("010001", "Q");//17
        map.put("010010", "R");//18
        map.put("010011", "S");//19
        map.put("010100", "T");//20
        map.put("010101", "U");//21
        map.put("010110", "V");//22
        map.put("010111", "W");//23
        map.put("011000", "X");//24
        map.put("011001", "Y");//25
        map.put("011010", "Z");//26
        map.put("100001", "a");//27
        map.put("100010", "b");//28
        map.put("100011", "c");//29
        map.put("100100", "d");//30
        map.put("100101", "e");//31
        map.put("100110", "f");//32
        map.put("100111", "g");//33
        map.put("101000", "h");//34
        map.put("101001", "i");//35
        map.put("101010", "j");//36
        map.put("101011", "k");//37
        map.put("101100", "l");//38
        map.put("101101", "m");//39
        map.put("101110", "n");//40
        map.put("101111", "o");//41
        map.put("110000", "p");//42
        map.put("110001", "q");//43
        map.put("110010", "r");//44
        map.put("110011", "s");//45
        map.put("110100", "t");//46
        map.put("110101", "u");//47
        map.put("110110", "v");//48
        map.put("110111", "w");//49
        map.put("111000", "x");//50
        map.put("111001", "y");//51
        map.put("111010", "z");//52
        // Digits take the codes around the letters: 27 to 31 for 0 to 4, 32 for 5, and 59 to 62
        // for 6 to 9. 000000 and 111111 have no entry, so get returns null for them.
        map.put("011011", "0");
        map.put("011100", "1");
        map.put("011101", "2");
        map.put("011110", "3");
        map.put("011111", "4");
        map.put("100000", "5");
        map.put("111011", "6");
        map.put("111100", "7");
        map.put("111101", "8");
        map.put("111110", "9");

        return map;
    }
}
