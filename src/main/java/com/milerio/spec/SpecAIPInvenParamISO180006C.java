package com.milerio.spec;

import com.milerio.transport.BufferPack;

/**
 * ISO18000-6C (EPC Gen2) inventory parameters: query, select filter, inventory read, metadata
 * wanted in the reports and the access password.
 */
public class SpecAIPInvenParamISO180006C extends SpecAirProtocInvenParam {

    /** Query parameters. */
    public static class ProtoParam {
        public byte m_selType;
        public byte m_session;
        public byte m_Target;
        public byte m_Q;
    }

    /** Select command: mask of m_maskBitsLen bits at bit m_pointer of bank m_memBank. */
    public static class SelectParam {
        public byte m_target;
        public byte m_action;
        public byte m_memBank;
        public long m_pointer;
        public BufferPack m_maskBits = new BufferPack(256);
        public int m_maskBitsLen;
        public byte m_truncate;
    }

    /** Read of m_WordCount words from m_WordPtr in bank m_MemBank during the inventory. */
    public static class ReadParam {
        public byte m_MemBank;
        public long m_WordPtr;
        public long m_WordCount;
    }

    public boolean m_enSelectParam;
    public boolean m_enInventoryRead;
    public boolean m_enMetaData;
    public ProtoParam m_protoParam;
    public SelectParam m_selectParam;
    public ReadParam m_readParam;
    public int m_metaDataOption;
    public long m_accessPwd;

    public SpecAIPInvenParamISO180006C() {
        m_aipType = 4;
        m_protoParam = new ProtoParam();
        m_selectParam = new SelectParam();
        m_readParam = new ReadParam();
    }

    public static SpecAIPInvenParamISO180006C create() {
        return new SpecAIPInvenParamISO180006C();
    }
}
