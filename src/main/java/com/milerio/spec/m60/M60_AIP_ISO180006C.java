package com.milerio.spec.m60;

import com.milerio.anapi.GFunction;
import com.milerio.iso18000p6c.tagaccess.ISO180006C_TA_SpecRead;
import com.milerio.l0.L0_APL;
import com.milerio.l0.L0_ISO180006C_PICC_HANDLE;
import com.milerio.l0.L0_PICC;
import com.milerio.reader.DriverM60;
import com.milerio.spec.ISO18000p6CTagDataReport;
import com.milerio.spec.SpecAIPInvenParamISO180006C;
import com.milerio.spec.SpecAirProtocInvenParam;
import com.milerio.spec.SpecConnectParams;
import com.milerio.spec.SpecInvenParamSet;
import com.milerio.spec.SpecTagAccess;
import com.milerio.transport.BufferPack;
import com.milerio.utility.TagDataReport;
import com.milerio.utility.TagOperateHandle;
import com.milerio.utility.TypeEBV;

/**
 * ISO18000-6C (EPC Gen2) air protocol on the M60: air protocol id 4, protocol id 1 in the
 * reader's frames. It encodes the protocol section of an inventory request and decodes the tag
 * reports. Multi-byte fields are little-endian, lengths are EBV.
 *
 * Inventory section: flags (0x01 select, 0x02 inventory read, 0x04 metadata, 0x08 accesses),
 * then sel, session, target, Q; with 0x01 target, action, bank, EBV bit pointer, mask length in
 * bits, mask, truncate; with 0x02 bank, EBV word pointer, EBV word count; with 0x04 the metadata
 * option (2 bytes); with 0x08 the access password (4 bytes), the access count, then per access
 * its code, the EBV length of its parameters and the parameters (a read: bank, EBV word pointer,
 * EBV word count).
 *
 * Tag report: antenna, metadata flags (2 bytes), then as flagged 0x01 EPC bit length (2 bytes)
 * and the EPC bytes (CRC and PC words first), 0x02 time stamp (4), 0x04 frequency (4), 0x08
 * RSSI (1), 0x10 read count (2), 0x20 EBV length and the tag data, 0x40 access results: count,
 * then per access its code, status (0 done) and the EBV length and bytes it read.
 */
public class M60_AIP_ISO180006C extends L0_APL {

    /** Parameters last encoded, whose accesses the access results of the reports belong to. */
    private SpecAIPInvenParamISO180006C m_lastParam;

    public static M60_AIP_ISO180006C create() {
        return new M60_AIP_ISO180006C();
    }

    @Override
    public long GetId() {
        return 4;
    }

    @Override
    public String GetName() {
        return "ISO18000_6C";
    }

    @Override
    public String GetDesc() {
        return "Air protocol for ISO18000_6C";
    }

    @Override
    public long GetHardId() {
        return 1;
    }

    /**
     * The reader runs the whole inventory for all protocols of the set, so this hands the call to
     * the driver, on the antenna the parameters name (0: the reader's choice).
     */
    @Override
    public int Inventory(byte AIType, int mTimeout, SpecAirProtocInvenParam AIPInvnParm,
                         SpecInvenParamSet otherParams) {
        if (!(AIPInvnParm instanceof SpecAIPInvenParamISO180006C)) return -3;
        DriverM60 driver = (DriverM60) m_reader;
        byte[] antennas = AIPInvnParm.m_antID > 0 ? new byte[]{AIPInvnParm.m_antID} : null;
        return driver.PICC_Inventory(AIType, antennas, mTimeout, otherParams);
    }

    /**
     * Gives a handle on picc. The connect parameters carry no EPC, so the handle's EPC stays
     * empty until one is set; accesses need more than the 4 CRC and PC bytes.
     */
    public int Connect(M60_PICC_ISO18000_6C picc, SpecConnectParams Params, TagOperateHandle hOut) {
        if (Params == null || hOut == null) return -3;
        L0_ISO180006C_PICC_HANDLE h = new L0_ISO180006C_PICC_HANDLE();
        h.m_picc = picc;
        hOut.setTagHandle(h);
        return 0;
    }

    @Override
    public int EncodeInvenParam(SpecAirProtocInvenParam pSpec, BufferPack binayData) {
        if (!(pSpec instanceof SpecAIPInvenParamISO180006C)) return -3;
        SpecAIPInvenParamISO180006C p = (SpecAIPInvenParamISO180006C) pSpec;
        boolean withAccess = p.m_accessSet.GetCount() > 0;
        byte flags = 0;
        if (p.m_enSelectParam) flags |= 0x01;
        if (p.m_enInventoryRead) flags |= 0x02;
        if (p.m_enMetaData) flags |= 0x04;
        if (withAccess) flags |= 0x08;
        binayData.WriteData(flags);
        binayData.WriteData(p.m_protoParam.m_selType);
        binayData.WriteData(p.m_protoParam.m_session);
        binayData.WriteData(p.m_protoParam.m_Target);
        binayData.WriteData(p.m_protoParam.m_Q);
        if (p.m_enSelectParam) {
            SpecAIPInvenParamISO180006C.SelectParam s = p.m_selectParam;
            binayData.WriteData(s.m_target);
            binayData.WriteData(s.m_action);
            binayData.WriteData(s.m_memBank);
            WriteEBV(binayData, s.m_pointer);
            binayData.WriteData((byte) s.m_maskBitsLen);
            binayData.WriteData(s.m_maskBits.GetBuffer(), 0, (s.m_maskBitsLen + 7) / 8);
            binayData.WriteData(s.m_truncate);
        }
        if (p.m_enInventoryRead) {
            binayData.WriteData(p.m_readParam.m_MemBank);
            WriteEBV(binayData, p.m_readParam.m_WordPtr);
            WriteEBV(binayData, p.m_readParam.m_WordCount);
        }
        if (p.m_enMetaData) {
            binayData.WriteData((char) p.m_metaDataOption);
        }
        if (withAccess) {
            binayData.WriteData((int) p.m_accessPwd);
            binayData.WriteData((byte) p.m_accessSet.GetCount());
            SpecTagAccess a = p.m_accessSet.m_TagAccessList;
            for (; a != null; a = (SpecTagAccess) a.m_next) {
                BufferPack prm = new BufferPack(64);
                if (a instanceof ISO180006C_TA_SpecRead) {
                    ISO180006C_TA_SpecRead r = (ISO180006C_TA_SpecRead) a;
                    prm.WriteData(r.m_MemBank);
                    WriteEBV(prm, r.m_WordPtr);
                    WriteEBV(prm, r.m_WordCount);
                }
                binayData.WriteData((byte) a.m_AccessCode);
                WriteEBV(binayData, prm.getBufferLen());
                binayData.WriteData(prm);
                // -17 (no answer) until a report carries this access's result.
                a.m_ErrorCode = -17;
            }
        }
        m_lastParam = p;
        return 0;
    }

    /** Decodes one report body of at most nSize bytes; null when it is cut short. */
    @Override
    public TagDataReport DecodeInvenTagReport(BufferPack reportdata, long nSize) {
        int end = reportdata.readable_length() - (int) nSize;
        if (nSize < 3) return null;
        ISO18000p6CTagDataReport r = ISO18000p6CTagDataReport.create_12();
        r.m_AntID = reportdata.ReadData() & 0xFF;
        r.m_metaFlags = (char) ReadLE(reportdata, 2);
        L0_PICC picc = GetPicc(0);
        r.m_PICCType = picc != null ? picc.GetId() : 0;
        if ((r.m_metaFlags & 0x01) != 0) {
            if (Left(reportdata, end) < 2) return null;
            r.m_bitsLen = (int) ReadLE(reportdata, 2);
            int n = (r.m_bitsLen + 7) / 8;
            if (Left(reportdata, end) < n) return null;
            byte[] epc = new byte[n];
            reportdata.ReadData(epc, n);
            r.m_epc.WriteData(epc, 0, n);
            r.m_Identifier = GFunction.encodeHexStr(epc, n);
        }
        if ((r.m_metaFlags & 0x02) != 0) {
            if (Left(reportdata, end) < 4) return null;
            r.m_timeStamp = ReadLE(reportdata, 4);
        }
        if ((r.m_metaFlags & 0x04) != 0) {
            if (Left(reportdata, end) < 4) return null;
            r.m_freq = ReadLE(reportdata, 4);
        }
        if ((r.m_metaFlags & 0x08) != 0) {
            if (Left(reportdata, end) < 1) return null;
            r.m_RSSI = reportdata.ReadData();
        }
        if ((r.m_metaFlags & 0x10) != 0) {
            if (Left(reportdata, end) < 2) return null;
            r.m_readCnt = (int) ReadLE(reportdata, 2);
        }
        if ((r.m_metaFlags & 0x20) != 0) {
            byte[] data = ReadBlock(reportdata, end);
            if (data == null) return null;
            r.m_tagData.WriteData(data, 0, data.length);
        }
        if ((r.m_metaFlags & 0x40) != 0) {
            if (Left(reportdata, end) < 1) return null;
            int cnt = reportdata.ReadData() & 0xFF;
            for (int i = 0; i < cnt; i++) {
                if (Left(reportdata, end) < 2) return null;
                long code = reportdata.ReadData() & 0xFF;
                byte sta = reportdata.ReadData();
                byte[] data = ReadBlock(reportdata, end);
                if (data == null) return null;
                SpecTagAccess a = m_lastParam == null ? null
                        : m_lastParam.m_accessSet.GetTagAccessByOprCode(code);
                if (a == null) continue;
                a.m_ErrorCode = sta == 0 ? 0 : -17;
                if (sta == 0 && a instanceof ISO180006C_TA_SpecRead) {
                    ((ISO180006C_TA_SpecRead) a).m_WordData.WriteData(data, 0, data.length);
                }
            }
        }
        return r;
    }

    private static int Left(BufferPack b, int end) {
        return b.readable_length() - end;
    }

    private static long ReadLE(BufferPack b, int n) {
        long v = 0;
        for (int i = 0; i < n; i++) v |= (long) (b.ReadData() & 0xFF) << (8 * i);
        return v;
    }

    /** An EBV length and that many bytes, or null when they run past end. */
    private static byte[] ReadBlock(BufferPack b, int end) {
        TypeEBV ebv = new TypeEBV();
        if (Left(b, end) < 1 || !TypeEBV.ParseDWordEBV(b, ebv)) return null;
        int n = (int) ebv.ToDWord();
        if (n < 0 || Left(b, end) < n) return null;
        byte[] data = new byte[n];
        b.ReadData(data, n);
        return data;
    }

    private static void WriteEBV(BufferPack b, long v) {
        TypeEBV ebv = new TypeEBV();
        ebv.FromDWord(v);
        b.WriteData(ebv.m_value, 0, (int) ebv.m_len);
    }
}
