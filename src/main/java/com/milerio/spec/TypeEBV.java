/*
 * Encodes and decodes 32-bit values in a variable-length form of up to five bytes, lowest seven
 * bits first. The 0x80 bit of a byte says another byte follows. FromDWord and ToDWord convert
 * between a number and m_value/m_len, and ParseDWordEBV fills the same fields by reading bytes
 * from a BufferPack.
 */
package com.milerio.spec;

import com.milerio.transport.BufferPack;

public class TypeEBV
{
    public byte[] m_value;	// chars
    public long 	 m_len;		// length

    public TypeEBV() {
        m_value = new byte[0x09];
        m_len	= 0;
    }

    /**
     * Example: 300 (0x12C) gives m_value[0] = 0x2C | 0x80 = 0xAC; dw then becomes 2, so m_value[1]
     * = 0x02 and m_len = 2. A value at or below 0x7F, including any negative value, takes one
     * byte.
     */
    public void FromDWord(long dw) {
        m_len = 1;
        m_value[0] = (byte) (dw & 0x7F);
        if (dw > 0x7F) {
            m_value[0] |= (byte) 0x80;
            m_len = 2;
            dw >>= 0x07;

            m_value[1] = (byte) (dw & 0x7F);
            if (dw > 0x7F) {
                m_value[1] |= (byte) 0x80;
                m_len = 3;
                dw >>= 0x07;

                m_value[2] = (byte) (dw & 0x7F);
                if (dw > 0x7F) {
                    m_value[2] |= (byte) 0x80;
                    m_len = 4;
                    dw >>= 0x07;

                    m_value[3] = (byte) (dw & 0x7F);
                    if (dw > 0x7F) {
                        m_value[3] |= (byte) 0x80;
                        m_len = 5;
                        dw >>= 0x07;

                        // The fifth byte holds only four bits (4 x 7 + 4 = 32), so bits above 31
                        // are dropped.
                        m_value[4] = (byte) (dw & 0x0F);
                    }
                }
            }
        }
    }

    public long ToDWord() {
        long dw = 0;
        dw  =  (long)(m_value[0] & 0x7F);
        if ((m_value[0] & 0x80) == 0) return dw;

        // Each group is shifted into its 7-bit slot and masked to it; decoding 0xAC 0x02 gives
        // 0x2C | (2 << 7) = 300.
        dw |= ((long)(m_value[1] & 0x7F) << 0x07) & 0x00003F80L;
        if ((m_value[1] & 0x80) == 0) return dw;

        dw |= ((long)(m_value[2] & 0x7F) << 0x0E) & 0x001FC000L;
        if ((m_value[2] & 0x80) == 0) return dw;

        dw |= ((long)(m_value[3] & 0x7F) << 0x15) & 0x0FE00000L;
        if ((m_value[3] & 0x80) == 0) return dw;

        dw |= ((long) (0x000f & m_value[4]) << 0x1C) & 0xF0000000L;
        return dw;
    }

    static public boolean ParseDWordEBV(BufferPack pck, TypeEBV ebv) {
        if(pck.readable_length() < 1)
            return false;
        ebv.m_value[0] = pck.ReadData();
        ebv.m_len = 1;
        // Stops at the first byte without 0x80. If the buffer ends earlier it returns false, after
        // the bytes already consumed, with m_len counting them.
        if (0 == (ebv.m_value[0] & 0x80)) return true;

        if(pck.readable_length() < 1)
            return false;
        ebv.m_value[1] = pck.ReadData();
        ebv.m_len = 2;
        if (0 == (ebv.m_value[1] & 0x80)) return true;

        if(pck.readable_length() < 1)
            return false;
        ebv.m_value[2] = pck.ReadData();
        ebv.m_len = 3;
        if (0 == (ebv.m_value[2] & 0x80)) return true;

        if(pck.readable_length() < 1)
            return false;
        ebv.m_value[3] = pck.ReadData();
        ebv.m_len = 4;
        if (0 == (ebv.m_value[3] & 0x80)) return true;

        if(pck.readable_length() < 1)
            return false;
        ebv.m_value[4] = pck.ReadData();
        ebv.m_len = 5;

        return true;
    }
}
