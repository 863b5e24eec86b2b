/*
 * Adapts ISO 14443B inventory to an RL8000-family reader. Inventory parameters are written as the
 * AFI followed by the slot number. Raw report bytes become ISO14443B tag reports tagged with
 * protocol id 3, the same value GetHardId returns.
 */
package com.milerio.spec.rl8000;

import com.milerio.anapi.GFunction;
import com.milerio.l0.L0_APL_ISO14443B;
import com.milerio.spec.ISO14443BTagDataReport;
import com.milerio.spec.SpecAIPInvenParamISO14443B;
import com.milerio.spec.SpecAirProtocInvenParam;
import com.milerio.spec.SpecInvenParamSet;
import com.milerio.transport.BufferPack;
import com.milerio.utility.TagDataReport;

public class RL8600_APL_ISO14443b extends L0_APL_ISO14443B {
    public static RL8600_APL_ISO14443b create() {
        return new RL8600_APL_ISO14443b();
    }

    @Override
    public long GetHardId() {
        return 3L;
    }

    @Override
    public int Inventory(byte AIType, int mTimeout,
                         SpecAirProtocInvenParam AIPInvnParm,
                         SpecInvenParamSet otherParams) {
        return -1;
    }

    @Override
    public int EncodeInvenParam(SpecAirProtocInvenParam pSpec, BufferPack binayData) {
        // Throws ClassCastException if pSpec is not the ISO14443B parameter type; a null pSpec
        // fails on the next line.
        SpecAIPInvenParamISO14443B iso14443bSpec = (SpecAIPInvenParamISO14443B) pSpec;

        // Both values are appended after whatever binayData already holds, AFI first.
        binayData.WriteData(iso14443bSpec.m_AFI);
        binayData.WriteData(iso14443bSpec.m_slotNum);

        return 0;
    }

    @Override
    public TagDataReport DecodeInvenTagReport(long antID, long tagId,
                                              byte[] pReprtData, long dLen) {
        // The identifier covers the whole array even when dLen is smaller.
        String strUID = GFunction.encodeHexStr(pReprtData);
        ISO14443BTagDataReport pTDR = ISO14443BTagDataReport.create_12();

        if (pTDR != null) {
            pTDR.m_AIPType = 3L;
            pTDR.m_PICCType = tagId;
            pTDR.m_AntID = antID;
            pTDR.m_Identifier = strUID;

            // A dLen of zero or less leaves m_tagData empty, while the identifier is still set.
            if (dLen > 0) {
                pTDR.m_tagData.WriteData(pReprtData, 0, (int) dLen);
            }
        }

        return pTDR;
    }
}
