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

    /** The copy keeps the access and error codes; its request fields start empty. */
    @Override
    public SpecTagAccess CreateInstance() {
        SpecTagAccess pThis = Create_2();
        pThis.m_AccessCode = m_AccessCode;
        pThis.m_ErrorCode = m_ErrorCode;
        return pThis;
    }
}
