package com.milerio.basetype;

/**
 * Holds one unsigned value as byte, so a BufferPack read can hand it back through the argument.
 */
public class UINT8 {
    private byte m_value;

    public UINT8(byte value) {
        m_value = value;
    }

    public byte getValue() {
        return m_value;
    }

    public void setValue(byte value) {
        m_value = value;
    }
}
