package com.milerio.l0;

/**
 * A connected tag: the tag implementation that connected it and the reader driver it sits on.
 * Each air protocol extends it with what its commands address the tag by.
 */
public class L0_PICC_HANDLE {
    public L0_PICC m_picc;
    public Object m_reader;

    public L0_PICC_HANDLE() {
        m_picc = null;
        m_reader = null;
    }
}
