package com.milerio.basetype;

/**
 * Holds one unsigned value as long, so a BufferPack read can hand it back through the argument.
 */
public class UINT32 {
    private long m_value;

    public UINT32(long value) {
        m_value = value;
    }

    public long getValue() {
        return m_value;
    }

    public void setValue(long value) {
        m_value = value;
    }
}
