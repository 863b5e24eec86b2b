/*
 * Adapts ISO 15693 operations to an RL8000-family reader. Connect builds a handle holding the
 * address mode and the UID with its byte order reversed. In address mode 2 it first sends a select
 * command. Reset and select are sent as access codes through Transceive, which prefixes the
 * address mode (plus the UID in mode 1) and calls the driver's access_transceive with a 500 ms
 * timeout under the driver lock. Inventory reports are decoded as eight UID bytes followed by a
 * DSFID byte.
 */
package com.milerio.spec.rl8000;

import com.milerio.anapi.GFunction;
import com.milerio.l0.L0_APL_ISO15693;
import com.milerio.l0.L0_ISO15693_PICC_HANDLE;
import com.milerio.l0.L0_PICC;
import com.milerio.l0.L0_PICC_HANDLE;
import com.milerio.reader.DriverRL8000;
import com.milerio.spec.ISO15693TagDataReport;
import com.milerio.spec.SpecAIPInvenParamISO15693;
import com.milerio.spec.SpecAirProtocInvenParam;
import com.milerio.spec.SpecConnPrmsISO15693;
import com.milerio.spec.SpecConnectParams;
import com.milerio.spec.SpecInvenParamSet;
import com.milerio.transport.BufferPack;
import com.milerio.utility.TagDataReport;
import com.milerio.utility.TagOperateHandle;

public class RL8600_APL_ISO15693 extends L0_APL_ISO15693 {
    /**
     * Access codes passed to the driver's access_transceive by CmdReset and CmdSelect.
     */
    private byte ISO15693_ACC_RESET = 1;
    private byte ISO15693_ACC_SELECT = 2;

    @Override
    public int Inventory(byte AIType, int mTimeout, SpecAirProtocInvenParam AIPInvnParm,
                         SpecInvenParamSet otherParams) {
        return -1;
    }

    public static RL8600_APL_ISO15693 create() {
        return new RL8600_APL_ISO15693();
    }

    /**
     * The reply in result is discarded; only the driver's return code is reported.
     */
    public int CmdReset(L0_PICC_HANDLE h) {
        BufferPack params = new BufferPack(256);
        BufferPack result = new BufferPack(256);
        int iret = Transceive(h, (long) ISO15693_ACC_RESET, params, result);
        if (iret != 0) {
            return iret;
        }
        return 0;
    }

    public int CmdSelect(L0_PICC picc, byte[] uid) {
        BufferPack params = new BufferPack(256);
        BufferPack result = new BufferPack(256);
        // A temporary handle in address mode 1 makes Transceive send the UID with the select. uid
        // must hold at least 8 bytes.
        L0_ISO15693_PICC_HANDLE iso15693HPICC = new L0_ISO15693_PICC_HANDLE();

        iso15693HPICC.m_picc = picc;
        iso15693HPICC.m_AddressMode = 1;
        System.arraycopy(uid, 0, iso15693HPICC.m_uid, 0, 8);
        int iret = Transceive(iso15693HPICC, (long) ISO15693_ACC_SELECT, params, result);
        if (iret != 0) {
            return iret;
        }
        return 0;
    }

    public int Connect(L0_PICC picc, SpecConnectParams Params,
                       TagOperateHandle hOut) {
        // Stays all zero when the address mode is 0, so the handle then carries no UID.
        byte[] uid = new byte[8];
        SpecConnPrmsISO15693 iso15693prm = (SpecConnPrmsISO15693) Params;

        if (iso15693prm == null) {
            return -3;
        }
        byte addr_mode = iso15693prm.m_AddrMode;
        if (addr_mode != 0) {
            System.arraycopy(iso15693prm.m_UID, 0, uid, 0, 8);
            // The reversal turns {0x01 … 0x08} into {0x08 … 0x01}, and that order is what is
            // stored and sent to the reader.
            GFunction.BytesReverse(uid, 8);
            // In mode 2 the tag is selected before the handle exists; a failed select returns its
            // code and leaves hOut untouched.
            if (addr_mode == 2) {
                int iret = CmdSelect(picc, uid);
                if (iret != 0) return iret;
            }
        }
        L0_ISO15693_PICC_HANDLE h = L0_ISO15693_PICC_HANDLE.Create_2();
        if (h != null) {
            h.m_picc = picc;
            h.m_AddressMode = addr_mode;
            System.arraycopy(uid, 0, h.m_uid, 0, 8);
        }
        // If Create_2 returned null, hOut receives null while 0 is still returned.
        hOut.setTagHandle(h);
        return 0;
    }

    @Override
    public int Transceive(L0_PICC_HANDLE h, long accessCode, BufferPack parameters,
                          BufferPack result) {
        BufferPack connParam;

        connParam = new BufferPack(256);

        // Throws ClassCastException for handles that are not ISO 15693 handles.
        L0_ISO15693_PICC_HANDLE hPICCISO15693 = (L0_ISO15693_PICC_HANDLE) h;
        DriverRL8000 prdr = (DriverRL8000) m_reader;
        int iret;
        prdr.m_syncLock.lock();
        // Address mode 1 also carries the 8-byte UID
        if (hPICCISO15693.m_AddressMode == 1) {
            connParam.WriteData(hPICCISO15693.m_AddressMode);
            connParam.WriteData(hPICCISO15693.m_uid, 0, 8);
        } else {
            connParam.WriteData(hPICCISO15693.m_AddressMode);
        }
        // The connection id is always 0 here, because the tag is addressed through connParam
        // instead.
        iret = prdr.access_transceive(h, (byte) 0, connParam, accessCode, parameters,
                result, 500);

        prdr.m_syncLock.unlock();
        return iret;
    }

    @Override
    public int EncodeInvenParam(SpecAirProtocInvenParam pSpec, BufferPack binayData) {
        // Returns -3 for a null spec.
        if (pSpec == null)
            return -3;
        SpecAIPInvenParamISO15693 iso15693Spec = (SpecAIPInvenParamISO15693) pSpec;
        if (iso15693Spec.m_enableAFI) {
            binayData.WriteData(iso15693Spec.m_AFI);
        } else {
            // With AFI disabled a zero byte is still written, so the layout always has two fields.
            binayData.WriteData((byte) 0);
        }
        binayData.WriteData(iso15693Spec.m_slotType);
        return 0;
    }

    @Override
    public TagDataReport DecodeInvenTagReport(long antID, long tagId, byte[] pReprtData, long dLen) {
        // At least 9 bytes are needed: 8 UID bytes plus the DSFID byte.
        if (dLen < 9)
            return null;
        // Reverses the caller's array in place, so pReprtData is changed after this call.
        GFunction.BytesReverse(pReprtData, 8);
        String strUID = GFunction.encodeHexStr(pReprtData, 8);
        ISO15693TagDataReport pTDR = ISO15693TagDataReport.create_12();

        if (pTDR != null) {
            pTDR.m_PICCType = tagId;
            pTDR.m_AIPType = 1L;
            pTDR.m_AntID = antID;
            pTDR.m_Identifier = strUID;
            // The ninth report byte is the DSFID.
            pTDR.m_dsfid = pReprtData[8];
            System.arraycopy(pReprtData, 0, pTDR.m_uid, 0, 8);
        }
        return pTDR;
    }

    @Override
    public long GetHardId() {
        return 1L;
    }
}
