/*
 * Result of reading one tag: protocol and card types, the antenna it was seen on, an identifier,
 * raw bytes and the access results for it.
 */
package com.milerio.spec;

import com.milerio.transport.BufferPack;

import java.util.Objects;

public class TagDataReport extends Spec {
    public long 				m_AIPType;
    public long 				m_PICCType;
    public long 				m_AntID;
    public String               m_Identifier;
    public BufferPack 			m_rawData;
    public SpecTagAccessSet 	m_accessSet;

    public TagDataReport()
    {
        m_AIPType = 0;
        m_PICCType = 0;
        m_AntID = 0;
        m_rawData = new BufferPack(1024);
        m_accessSet = new SpecTagAccessSet();
    }

    static public TagDataReport create()
    {
        return new TagDataReport();
    }

    public boolean IsEqual(TagDataReport cmpTDR)
    {
        // Raw data and access results are ignored, and Objects.equals lets two null identifiers
        // match. The same identifier seen on another antenna counts as a different report.
        return cmpTDR.m_AIPType == m_AIPType &&
                cmpTDR.m_PICCType == m_PICCType &&
                cmpTDR.m_AntID == m_AntID &&
                Objects.equals(cmpTDR.m_Identifier, m_Identifier);
    }
}
