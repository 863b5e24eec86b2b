package com.milerio.spec;

/**
 * What PICC_Connect needs to find the tag implementation: the air protocol (m_AIPId) and the tag
 * type (m_TagId) registered under it.
 */
public class SpecConnectParams extends Spec {
    public long m_AIPId;
    public long m_TagId;

    public SpecConnectParams() {
        m_AIPId = 0;
        m_TagId = 0;
    }
}
