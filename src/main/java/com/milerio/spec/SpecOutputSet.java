package com.milerio.spec;

/**
 * The output operations of one RDR_SetOutput call, kept in the order they were added.
 */
public class SpecOutputSet extends Spec {
    public SpecOutputRecord m_outputSet;

    public static SpecOutputSet create() {
        return new SpecOutputSet();
    }

    /** Appends the record at the end of the list; null returns -3. */
    public int AddOutputOperation(SpecOutputRecord rec) {
        if (rec == null) return -3;
        rec.m_next = null;
        if (m_outputSet == null) {
            rec.m_prev = null;
            m_outputSet = rec;
            return 0;
        }
        Spec last = m_outputSet;
        while (last.m_next != null) last = last.m_next;
        last.m_next = rec;
        rec.m_prev = last;
        return 0;
    }
}
