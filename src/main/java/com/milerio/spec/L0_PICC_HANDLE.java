package com.milerio.spec;

/**
 * A connected tag in this package's L0 stack: the tag implementation and the reader driver.
 */
public class L0_PICC_HANDLE {
    public L0_PICC m_picc;
    public Object m_reader;
}
