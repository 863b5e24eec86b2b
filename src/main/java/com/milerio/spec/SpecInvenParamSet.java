package com.milerio.spec;

/**
 * All parameters of one inventory: a list of air-protocol parameters (one per m_aipType) and the
 * stop trigger.
 */
public class SpecInvenParamSet extends Spec {

    /** Stops the inventory by m_triggerType after m_timeout ms or m_triggerValue tags. */
    public static class StopTrigger {
        public boolean m_enable;
        public byte m_triggerType;
        public long m_timeout;
        public long m_triggerValue;
    }

    public SpecAirProtocInvenParam m_AirProtocolParams;
    public StopTrigger m_StopTrigger;

    public SpecInvenParamSet() {
        m_AirProtocolParams = null;
        m_StopTrigger = new StopTrigger();
    }

    public static SpecInvenParamSet Create() {
        return new SpecInvenParamSet();
    }

    /**
     * Appends the parameters of one air protocol; those of the same type added earlier are
     * replaced. Null returns -3.
     */
    public int AddAirProtocol(SpecAirProtocInvenParam aip) {
        if (aip == null) return -3;
        Spec prev = null;
        Spec p = m_AirProtocolParams;
        while (p != null && ((SpecAirProtocInvenParam) p).m_aipType != aip.m_aipType) {
            prev = p;
            p = p.m_next;
        }
        aip.m_prev = prev;
        aip.m_next = p == null ? null : p.m_next;
        if (aip.m_next != null) aip.m_next.m_prev = aip;
        if (prev == null) m_AirProtocolParams = aip;
        else prev.m_next = aip;
        return 0;
    }

    public SpecAirProtocInvenParam GetAirProtocolInvnParam(long aipType) {
        Spec p = m_AirProtocolParams;
        while (p != null && ((SpecAirProtocInvenParam) p).m_aipType != aipType) p = p.m_next;
        return (SpecAirProtocInvenParam) p;
    }
}
