package com.milerio.basetype;

/**
 * Holds one unsigned value as char, so a BufferPack read can hand it back through the argument.
 */
public class UINT16 {
    private char m_value;

    public UINT16(char value) {
        m_value = value;
    }

    public char getValue() {
        return m_value;
    }

    public void setValue(char value) {
        m_value = value;
    }
}
