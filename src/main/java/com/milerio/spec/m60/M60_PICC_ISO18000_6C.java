/*
 * Runs ISO 18000-6C tag operations on an M60 reader against one tag that a handle has already
 * identified. Access picks, by access code, either a read done inside an inventory round or an
 * inventory round that carries the tag access with it. Both paths build a select mask from the
 * handle's EPC bytes after the first four and take the reader's m_syncLock. They then run one
 * inventory round per configured antenna, or one round on the default antenna when none is
 * configured, and scan the reports through ParseParseTagReport for a tag whose EPC matches the
 * mask. Every return made after the lock is taken releases it first.
 */
package com.milerio.spec.m60;

import com.milerio.iso18000p6c.tagaccess.ISO180006C_TA_SpecRead;
import com.milerio.l0.L0_ISO180006C_PICC_HANDLE;
import com.milerio.l0.L0_ISO18000_6C_PICC;
import com.milerio.l0.L0_PICC_HANDLE;
import com.milerio.reader.DriverM60;
import com.milerio.spec.ISO18000p6CTagDataReport;
import com.milerio.spec.SpecAIPInvenParamISO180006C;
import com.milerio.spec.SpecConnectParams;
import com.milerio.spec.SpecInvenParamSet;
import com.milerio.spec.SpecTagAccess;
import com.milerio.utility.TagDataReport;
import com.milerio.utility.TagOperateHandle;

import java.util.Vector;

/**
 * Tag-side object for the M60 reader; the inherited m_apl must hold an M60_AIP_ISO180006C for
 * Connect to work.
 */
public class M60_PICC_ISO18000_6C extends L0_ISO18000_6C_PICC {

    /**
     * Passed as the stop trigger's m_timeout on every inventory round built here.
     */
    private final int MAX_ACCESS_TIME = 15000;

    public static M60_PICC_ISO18000_6C create() {
        return new M60_PICC_ISO18000_6C();
    }

    public M60_PICC_ISO18000_6C() {
    }

    @Override
    public int Connect(SpecConnectParams Params, TagOperateHandle hOut) {
        // A null m_apl gives -1; otherwise the connection is delegated, with this object passed as
        // the tag.
        M60_AIP_ISO180006C apl = (M60_AIP_ISO180006C) m_apl;
        if (apl == null) {
            return -1;
        }
        return apl.Connect(this, Params, hOut);
    }

    @Override
    public int Disconnect(L0_PICC_HANDLE h) {
        // Always reports success and sends nothing to the reader.
        return 0;
    }

    @Override
    public int Access(L0_PICC_HANDLE h, SpecTagAccess tagAccess) {
        int iret;
        // Code 20 goes to the inventory read, and codes 21, 22 and 23 all take the embedded-access
        // path; any other code returns -22 without touching the reader.
        if ((int) tagAccess.m_AccessCode == 20) {
            iret = InventoryReadCmd(h, tagAccess);
        } else if ((int) tagAccess.m_AccessCode == 21) {
            iret = InventoryWithEmbeddedCmd(h, tagAccess);
        } else if ((int) tagAccess.m_AccessCode == 22) {
            iret = InventoryWithEmbeddedCmd(h, tagAccess);
        } else if ((int) tagAccess.m_AccessCode == 23) {
            iret = InventoryWithEmbeddedCmd(h, tagAccess);
        } else {
            return -22;
        }
        return iret;
    }

    /**
     * Copies the EPC and tag data out of one report into caller buffers, where epcLen[0] and
     * tadataLen[0] hold the buffer capacity on entry and the copied length on return; false means
     * a null report or an m_AIPType other than 4.
     */
    private boolean ParseParseTagReport(TagDataReport report, byte[] epc, int[] epcLen, byte[] tagdata, int[] tadataLen) {
        ISO18000p6CTagDataReport ptdr = (ISO18000p6CTagDataReport) report;
        if (ptdr == null) {
            return false;
        }
        if (ptdr.m_AIPType != 4L) {
            return false;
        }

        // A report with no metadata flags set is treated as carrying the EPC only.
        if (ptdr.m_metaFlags == 0) {
            ptdr.m_metaFlags |= 0x01;
        }

        if ((ptdr.m_metaFlags & 0x01) != 0) {
            // The bit length is rounded up to whole bytes and clamped to the buffer, e.g. 96 bits
            // gives 12 bytes and 100 bits gives 13.
            int epcBytes = (ptdr.m_bitsLen + 7) / 8;
            if (epcBytes > epcLen[0]) {
                epcBytes = epcLen[0];
            }
            ptdr.m_epc.ReadData(epc, epcBytes);
            epcLen[0] = epcBytes;
        }
        // the other metadata fields are not used here
        if ((ptdr.m_metaFlags & 0x02) != 0) {
        }
        if ((ptdr.m_metaFlags & 0x04) != 0) {
        }

        if ((ptdr.m_metaFlags & 0x08) != 0) {
        }
        if ((ptdr.m_metaFlags & 0x10) != 0) {
        }
        // Flag 0x20 marks tag data; without it the output length is forced to 0, so callers can
        // test tadataLen[0] > 0.
        if ((ptdr.m_metaFlags & 0x20) != 0) {
            int ncopy = ptdr.m_tagData.getBufferLen();
            if (ncopy > tadataLen[0]) {
                ncopy = tadataLen[0];
            }
            if (ncopy > 0) {
                ptdr.m_tagData.ReadData(tagdata, ncopy);
            }
            tadataLen[0] = ncopy;
        } else {
            tadataLen[0] = 0;
        }
        return true;
    }

    /**
     * Reads tag memory as part of an inventory round filtered to the handle's EPC, and writes the
     * data of the first matching tag into the access's m_WordData; returns 0 on success and -1
     * when no matching tag returned data.
     */
    private int InventoryReadCmd(L0_PICC_HANDLE h, SpecTagAccess tagAccess) {
        SpecInvenParamSet mInvenParam;
        mInvenParam = new SpecInvenParamSet();
        SpecAIPInvenParamISO180006C iso180006cparam;
        // The mask buffer holds 31 * 8 + 3 = 251 bytes, which limits m_epc_len to 255.
        byte[] m_maskBits = new byte[31 * 8 + 3];
        int m_maskByteLen;
        int m_maskBitsLen;
        byte[] mAntennasId = new byte[64];
        byte mAntennasCnt = 0;
        // Report EPCs are compared from this offset on, mirroring the four bytes skipped when the
        // mask is built.
        int epcOffset = 4;
        int idx, iret, i;
        boolean isSuccess = false;

        if ((h == null) || (tagAccess == null)) {
            return -3;
        }
        // tagAccess must be an ISO180006C_TA_SpecRead for access code 20, or this cast throws.
        ISO180006C_TA_SpecRead pAccess = (ISO180006C_TA_SpecRead) tagAccess;
        L0_ISO180006C_PICC_HANDLE picc = (L0_ISO180006C_PICC_HANDLE) h;

        DriverM60 pT = (DriverM60) h.m_reader;
        if (pT == null) {
            return -3;
        }
        // Held across the whole inventory sequence, so each early return below unlocks first.
        pT.m_syncLock.lock();
        mInvenParam.m_StopTrigger.m_enable = true;
        mInvenParam.m_StopTrigger.m_triggerType = 3;
        mInvenParam.m_StopTrigger.m_timeout = MAX_ACCESS_TIME;
        mInvenParam.m_StopTrigger.m_triggerValue = 0;
        iso180006cparam = SpecAIPInvenParamISO180006C.create();
        if (iso180006cparam == null) {
            pT.m_syncLock.unlock();
            return -6;
        }
        // With four or fewer EPC bytes there is nothing left to mask on, so the call fails with -6
        // before any inventory.
        if (picc.m_epc_len <= 4) {
            pT.m_syncLock.unlock();
            return -6;
        }
        // Example: m_epc_len 16 gives a 12-byte, 96-bit mask copied from m_epc[4..15], and
        // WriteData then writes (96 + 7) / 8 = 12 bytes.
        m_maskByteLen = picc.m_epc_len - 4;
        System.arraycopy(picc.m_epc, 4, m_maskBits, 0, m_maskByteLen);
        m_maskBitsLen = m_maskByteLen * 8;
        iso180006cparam.m_enSelectParam = false;
        iso180006cparam.m_enInventoryRead = false;
        iso180006cparam.m_enMetaData = false;
        iso180006cparam.m_protoParam.m_selType = 0;
        iso180006cparam.m_protoParam.m_session = 0;
        iso180006cparam.m_protoParam.m_Target = 0;
        iso180006cparam.m_protoParam.m_Q = 0;
        iso180006cparam.m_enSelectParam = true;
        iso180006cparam.m_selectParam.m_target = 4;
        iso180006cparam.m_selectParam.m_action = 0;
        iso180006cparam.m_selectParam.m_memBank = 1;
        // memBank 1 is the EPC bank in ISO 18000-6C, and pointer 0x20 starts the mask 32 bits in,
        // the same distance as the four bytes skipped.
        iso180006cparam.m_selectParam.m_pointer = 0x20;
        iso180006cparam.m_selectParam.m_maskBits.WriteData(m_maskBits, 0, ((m_maskBitsLen + 7) / 8));
        iso180006cparam.m_selectParam.m_maskBitsLen = m_maskBitsLen;
        iso180006cparam.m_selectParam.m_truncate = 0;
        iso180006cparam.m_enInventoryRead = true;
        // Bank, word pointer and word count come straight from the caller's read request.
        iso180006cparam.m_readParam.m_MemBank = (byte) pAccess.m_MemBank;
        iso180006cparam.m_readParam.m_WordPtr = pAccess.m_WordPtr;
        iso180006cparam.m_readParam.m_WordCount = pAccess.m_WordCount;

        iso180006cparam.m_enMetaData = true;
        // 0x21 asks for EPC (0x01) and tag data (0x20), the two flags ParseParseTagReport copies
        // out.
        iso180006cparam.m_metaDataOption = 0x21;
        iso180006cparam.m_accessPwd = picc.m_accessPwb;
        mInvenParam.AddAirProtocol(iso180006cparam);

        // Up to 64 antenna IDs are copied, so the byte counter cannot overflow.
        for (idx = 0; (idx < pT.mAccessAntennas.size()) && (idx < mAntennasId.length); idx++) {
            mAntennasId[idx] = pT.mAccessAntennas.get(idx).byteValue();
            mAntennasCnt++;
        }
        byte[] pCurrentAntID = null;
        // without configured antennas a single inventory round runs on the default antenna
        for (idx = 0; (!isSuccess && (idx < mAntennasCnt || (mAntennasCnt == 0 && idx == 0))); idx++) {
            // A fresh report vector per antenna keeps one round's results out of the next.
            Vector<TagDataReport> report = new Vector<>();
            //报告清空        
            if (mAntennasCnt > 0) {
                if (pCurrentAntID == null) {
                    pCurrentAntID = new byte[1];
                }
                pCurrentAntID[0] = mAntennasId[idx];
            }
            // The second argument is 1 with a one-element antenna array, or 0 with null when no
            // antennas are configured.
            iret = pT.CmdInventory(1, (byte) ((pCurrentAntID == null) ? 0 : 1), pCurrentAntID, mInvenParam, report);
            // Only 0 and -21 let the scan go on; any other code ends the call at once with that
            // code.
            if ((iret != 0) && (iret != -21)) {
                pT.m_syncLock.unlock();
                return iret;
            }
            for (i = 0; i < report.size(); i++) {
                byte[] epc = new byte[255];
                int[] epcLen = new int[1];
                byte[] tagdata = new byte[255];
                int[] tadataLen = new int[1];
                epcLen[0] = epc.length;
                tadataLen[0] = tagdata.length;

                // A report counts only if it parsed and its EPC holds at least m_maskByteLen bytes
                // past the offset, so the comparison below stays inside the copied bytes.
                if (ParseParseTagReport(report.get(i), epc, epcLen, tagdata, tadataLen) &&
                        (epcLen[0] > epcOffset) &&
                        (epcLen[0] >= (m_maskByteLen + epcOffset))) {
                    boolean isMatch = true;
                    for (int k = 0; k < m_maskByteLen; k++) {
                        if (epc[k + epcOffset] != m_maskBits[k]) {
                            isMatch = false;
                        }
                    }
                    // The break leaves only the report loop; the outer loop then stops because
                    // isSuccess is true.
                    if (isMatch && (tadataLen[0] > 0)) {
                        pAccess.m_WordData.WriteData(tagdata, 0, tadataLen[0]);
                        isSuccess = true;
                        break;
                    }
                }
            }
        }
        if (isSuccess) {
            iret = 0;

        } else {
            iret = -1;
        }
        pT.m_syncLock.unlock();
        return iret;
    }

    /**
     * Sends tagAccess along with an inventory round filtered to the handle's EPC, and succeeds
     * when a matching tag is reported and tagAccess.m_ErrorCode is 0 afterwards; returns -1
     * otherwise.
     */
    private int InventoryWithEmbeddedCmd(L0_PICC_HANDLE h, SpecTagAccess tagAccess) {
        SpecInvenParamSet mInvenParam;
        mInvenParam = new SpecInvenParamSet();
        SpecAIPInvenParamISO180006C iso180006cparam;
        byte[] m_maskBits = new byte[31 * 8 + 3];
        int m_maskByteLen;
        int m_maskBitsLen;
        byte[] mAntennasId = new byte[64];
        byte mAntennasCnt = 0;
        int epcOffset = 4;
        int idx, iret, i;
        boolean isSuccess = false;

        if ((h == null) || (tagAccess == null)) {
            return -3;
        }
        L0_ISO180006C_PICC_HANDLE picc = (L0_ISO180006C_PICC_HANDLE) h;

        DriverM60 pT = (DriverM60) h.m_reader;
        if (pT == null) {
            return -3;
        }
        pT.m_syncLock.lock();
        mInvenParam.m_StopTrigger.m_enable = true;
        mInvenParam.m_StopTrigger.m_triggerType = 3;
        mInvenParam.m_StopTrigger.m_timeout = MAX_ACCESS_TIME;
        mInvenParam.m_StopTrigger.m_triggerValue = 0;
        iso180006cparam = SpecAIPInvenParamISO180006C.create();
        if (iso180006cparam == null) {
            pT.m_syncLock.unlock();
            return -6;
        }
        // Same length check as the read path, but this path returns -3 instead of -6.
        if (picc.m_epc_len <= 4) {
            pT.m_syncLock.unlock();
            return -3;
        }
        m_maskByteLen = picc.m_epc_len - 4;
        m_maskBitsLen = m_maskByteLen * 8;
        System.arraycopy(picc.m_epc, 4, m_maskBits, 0, m_maskByteLen);
        iso180006cparam.m_enSelectParam = false;
        iso180006cparam.m_enInventoryRead = false;
        iso180006cparam.m_enMetaData = false;
        iso180006cparam.m_protoParam.m_selType = 0;
        iso180006cparam.m_protoParam.m_session = 0;
        iso180006cparam.m_protoParam.m_Target = 0;
        iso180006cparam.m_protoParam.m_Q = 0;
        iso180006cparam.m_enSelectParam = true;
        iso180006cparam.m_selectParam.m_target = 4;
        iso180006cparam.m_selectParam.m_action = 0;
        iso180006cparam.m_selectParam.m_memBank = 1;
        iso180006cparam.m_selectParam.m_pointer = 0x20;
        iso180006cparam.m_selectParam.m_maskBits.WriteData(m_maskBits, 0, ((m_maskBitsLen + 7) / 8));
        iso180006cparam.m_selectParam.m_maskBitsLen = m_maskBitsLen;
        iso180006cparam.m_selectParam.m_truncate = 0;
        iso180006cparam.m_enMetaData = true;
        // Only the EPC is requested, since success is judged from tagAccess rather than from
        // report data.
        iso180006cparam.m_metaDataOption = 1;
        iso180006cparam.m_accessPwd = picc.m_accessPwb;
        // The caller's own access object goes into the set, so its m_ErrorCode is the one checked
        // after each matching report.
        iso180006cparam.m_accessSet.AddTagAccess(tagAccess);

        mInvenParam.AddAirProtocol(iso180006cparam);

        for (idx = 0; (idx < pT.mAccessAntennas.size()) && (idx < mAntennasId.length); idx++) {
            mAntennasId[idx] = pT.mAccessAntennas.get(idx).byteValue();
            mAntennasCnt++;
        }
        byte[] pCurrentAntID = null;
        // without configured antennas a single inventory round runs on the default antenna
        for (idx = 0; (!isSuccess && (idx < mAntennasCnt || (mAntennasCnt == 0 && idx == 0))); idx++) {
            Vector<TagDataReport> report = new Vector<>();
            //报告清空        
            if (mAntennasCnt > 0) {
                if (pCurrentAntID == null) {
                    pCurrentAntID = new byte[1];
                }
                pCurrentAntID[0] = mAntennasId[idx];
            }
            // Error handling matches the read path: any result other than 0 or -21 unlocks and
            // returns that code.
            iret = pT.CmdInventory(1, (byte) ((pCurrentAntID == null) ? 0 : 1), pCurrentAntID, mInvenParam, report);
            if ((iret != 0) && (iret != -21)) {
                pT.m_syncLock.unlock();
                return iret;
            }
            for (i = 0; i < report.size(); i++) {
                byte[] epc = new byte[255];
                int[] epcLen = new int[1];
                epcLen[0] = epc.length;
                // The tag data buffer is sized but unused by the match below.
                byte[] tagdata = new byte[256];
                int[] tadataLen = new int[1];
                tadataLen[0] = tagdata.length;
                if (ParseParseTagReport(report.get(i), epc, epcLen, tagdata, tadataLen)
                        && (epcLen[0] > epcOffset) && (epcLen[0] >= (m_maskByteLen + epcOffset))) {
                    boolean isMatch = true;
                    for (int k = 0; k < m_maskByteLen; k++) {
                        if (epc[k + epcOffset] != m_maskBits[k]) {
                            isMatch = false;
                        }
                    }
                    if (isMatch) {
                        // A matching tag alone is not enough; a non-zero m_ErrorCode leaves the
                        // search going on the remaining reports and antennas.
                        if (tagAccess.m_ErrorCode == 0) {
                            isSuccess = true;
                            break;
                        }
                    }
                }
            }
        }
        if (isSuccess) {
            iret = 0;

        } else {
            iret = -1;
        }
        // Reached on both the success and the failure path after the antenna loop.
        pT.m_syncLock.unlock();
        return iret;
    }


}
