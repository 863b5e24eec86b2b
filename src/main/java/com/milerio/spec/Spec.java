package com.milerio.spec;

/**
 * Root of every Spec* parameter and result object. m_next and m_prev link them into the lists that
 * SpecTagAccessSet, SpecInvenParamSet, SpecOutputSet and the tag reports keep.
 */
public class Spec {
    public Spec m_next;
    public Spec m_prev;

    public Spec() {
        m_next = null;
        m_prev = null;
    }
}
