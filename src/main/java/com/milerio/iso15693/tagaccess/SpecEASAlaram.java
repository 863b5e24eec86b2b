package com.milerio.iso15693.tagaccess;

import com.milerio.spec.SpecTagAccess;
import com.milerio.transport.BufferPack;

/**
 * ICODE SLI EAS Alarm; the EAS sequence comes back in m_respEASData. Access code 163.
 */
public class SpecEASAlaram extends SpecTagAccess {
    public BufferPack m_respEASData;

    SpecEASAlaram() {
        m_AccessCode = 163L;
        m_respEASData = new BufferPack(256);
    }

    public static SpecEASAlaram Create_2() {
        return new SpecEASAlaram();
    }
}
