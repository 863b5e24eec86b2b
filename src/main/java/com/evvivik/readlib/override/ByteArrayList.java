/*
 * Collects bytes in a list so binary frames can be built up piece by piece and read back. Bytes
 * are appended singly, from whole or partial arrays, or as little-endian 16-bit values, then
 * copied out as primitive arrays. A CRC-16 can be taken over any range that fits.
 */
package com.evvivik.readlib.override;

import java.util.ArrayList;

public class ByteArrayList extends ArrayList<Byte> {
    public byte[] toByteArray() {
        Byte[] bytesTmp = toArray(new Byte[0]);
        // An empty list yields null, not a zero-length array.
        if (bytesTmp.length == 0) {
            return null;
        }
        byte[] bytes = new byte[bytesTmp.length];
        for (int i = 0; i < bytesTmp.length; i++) {
            bytes[i] = bytesTmp[i];
        }
        return bytes;
    }

    public byte[] toByteArray(int beginIndex, int length) {
        // Any range that does not fit yields null; for example size 5, beginIndex 3, length 3
        // fails because only 2 bytes remain. A length of 0 gives an empty array.
        if (beginIndex > size()) {
            return null;
        }
        if (length > size()) {
            return null;
        }
        if ((size() - beginIndex) < length) {
            return null;
        }

        byte[] ret = new byte[length];
        for (int i = 0; i < length; i++) {
            ret[i] = get(beginIndex + i);
        }
        return ret;
    }

    public int getCrc16(int beginIndex, int length) {
        if (size() < length) {
            return 0;
        }
        if (size() < beginIndex) {
            return 0;
        }
        if ((size() - beginIndex) < length) {
            return 0;
        }

        byte[] bytes = new byte[length];
        for (int i = 0; i < length; i++) {
            bytes[i] = get(beginIndex + i);
        }

        // A zero length, like an out-of-range request above, returns 0, which callers cannot tell
        // apart from a real checksum of 0.
        if (bytes.length == 0) {
            return 0;
        }
        // Reflected CRC-16 with polynomial 0x8408 (0x1021 bit-reversed), start value 0xffff and no
        // final XOR; each byte is XORed into the low 8 bits, which are then shifted out one bit at
        // a time.
        int tmpCrc16 = 0xffff;
        for (final byte b : bytes) {
            tmpCrc16 = tmpCrc16 ^ (b & 0xff);
            tmpCrc16 = tmpCrc16 & 0xffff;
            for (int i = 0; i < 8; i++) {
                final boolean carry = (tmpCrc16 & 0x0001) > 0;
                if (carry) {
                    tmpCrc16 = ((tmpCrc16 >> 1) ^ 0x8408) & 0xffff;
                    continue;
                }
                tmpCrc16 >>= 1;
            }
        }
        return tmpCrc16;
    }

    public void addBytes(byte[] bytes) {
        if (bytes == null) {
            return;
        }
        for (byte i : bytes) {
            add(i);
        }
    }

    public void addBytes(byte[] bytes, int beginIndex, int length) {
        if (bytes == null) {
            return;
        }
        // A range that does not fit the source adds nothing at all.
        if (bytes.length < beginIndex) {
            return;
        }
        if ((bytes.length - beginIndex) < length) {
            return;
        }

        for (int i = 0; i < length; i++) {
            add(bytes[beginIndex + i]);
        }
    }

    public void addIntToByte(int i) {
        add((byte) i);
    }

    /**
     * Low byte first, and only 16 bits are kept: 0x1234 adds 0x34 then 0x12.
     */
    public void addIntToBytes(int i) {
        add((byte) (i >> 0 & 255));
        add((byte) (i >> 8 & 255));
    }
}
