package com.milerio.iso15693.tagaccess;

import com.milerio.spec.SpecTagAccess;
import com.milerio.transport.BufferPack;

/**
 * ISO15693 custom command m_command with the request bytes m_reqData, m_recvCount bytes
 * expected back. With m_mode bit 0 set a wait parameter goes too: m_302 when bit 1 is clear,
 * m_ewt when it is set. The reply lands in m_respData. Access code 14.
 */
public class SpecCustomCommand extends SpecTagAccess {
    public byte m_mode;
    public byte m_recvCount;
    public byte m_302;
    public char m_ewt;
    public byte m_command;
    public BufferPack m_reqData;
    public BufferPack m_respData;

    SpecCustomCommand() {
        m_AccessCode = 14L;
        m_reqData = new BufferPack(256);
        m_respData = new BufferPack(256);
    }

    public static SpecCustomCommand Create_2() {
        return new SpecCustomCommand();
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
