package com.milerio.spec;

import com.milerio.transport.BufferPack;

/**
 * ISO14443A exchange: m_reqData goes to the tag (as ISO14443-4 when m_EnableP4), the reply is
 * appended to m_respData.
 */
public class SpecTagTranscISO14443a extends SpecTagTransc {
    public boolean m_EnableP4;
    public BufferPack m_reqData;
    public BufferPack m_respData;

    SpecTagTranscISO14443a() {
        m_EnableP4 = false;
        m_reqData = new BufferPack(1024);
        m_respData = new BufferPack(1024);
    }

    public static SpecTagTranscISO14443a Create_2() {
        return new SpecTagTranscISO14443a();
    }
}
