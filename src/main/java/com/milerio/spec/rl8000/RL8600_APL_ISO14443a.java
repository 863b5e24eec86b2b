/*
 * Adapts ISO 14443A card operations to an RL8000-family reader driver. It turns raw inventory
 * report bytes into ISO14443A tag reports tagged with the same protocol id that GetHardId returns.
 * It also forwards exchanges with a connected card to the driver in one of two ways. Access-code
 * requests go through the driver's access_transceive with a 1000 ms timeout. ISO14443-4 requests
 * are framed here in the reusable snd_pack/recv_pack buffers, and their lengths are carried as EBV
 * values. Both ways hold the driver's m_syncLock while talking to the reader.
 */
package com.milerio.spec.rl8000;

import com.milerio.anapi.GFunction;
import com.milerio.l0.L0_APL_ISO14443A;
import com.milerio.l0.L0_PICC_HANDLE;
import com.milerio.reader.DriverRL8000;
import com.milerio.spec.ISO14443ATagDataReport;
import com.milerio.spec.SpecAirProtocInvenParam;
import com.milerio.spec.SpecInvenParamSet;
import com.milerio.spec.SpecTagTransc;
import com.milerio.spec.SpecTagTranscISO14443a;
import com.milerio.transport.BufferPack;
import com.milerio.utility.TagDataReport;
import com.milerio.utility.TypeEBV;

public class RL8600_APL_ISO14443a extends L0_APL_ISO14443A
{
    /**
     * Request and response buffers are shared by every ISO14443-4 exchange on this instance. They
     * are flushed at the start of each exchange and only used while the driver lock is held.
     */
    private BufferPack snd_pack = new BufferPack(256);
    private BufferPack recv_pack = new BufferPack(256);

    public static RL8600_APL_ISO14443a create()
    {
        return new RL8600_APL_ISO14443a();
    }

    @Override
    public int Inventory(byte AIType, int mTimeout,
                         SpecAirProtocInvenParam AIPInvnParm, SpecInvenParamSet otherParams)
    {
        return -1;
    }

    @Override
    public TagDataReport DecodeInvenTagReport(long antID, long tagId, byte[] pReprtData, long dLen)
    {
        // The identifier is the hex of the whole array, while m_uid and m_uidlen take only the
        // first dLen bytes.
        String strUID = GFunction.encodeHexStr(pReprtData);
        ISO14443ATagDataReport pTDR = ISO14443ATagDataReport.create_12();
        if (pTDR != null)
        {
            // Protocol id 2 is the same value GetHardId reports for this class.
            pTDR.m_AIPType = 2L;
            pTDR.m_PICCType = tagId;
            pTDR.m_AntID = antID;
            pTDR.m_Identifier = strUID;
            // The cast keeps only the low 8 bits of dLen.
            pTDR.m_uidlen = (byte) (int) dLen;
            // Throws IndexOutOfBoundsException if dLen exceeds the length of pReprtData or of
            // m_uid.
            System.arraycopy(pReprtData, 0, pTDR.m_uid, 0, (int) dLen);
        }
        return pTDR;
    }

    @Override
    public int EncodeInvenParam(SpecAirProtocInvenParam pSpec, BufferPack binayData)
    {
        return 0;
    }

    /**
     * This overload takes the UID length from the array itself, so every byte of pReprtData is
     * copied into m_uid.
     */
    public TagDataReport DecodeInvenTagReport(long antID, long tagId, byte[] pReprtData)
    {
        String strUID = GFunction.encodeHexStr(pReprtData);
        ISO14443ATagDataReport pTDR = ISO14443ATagDataReport.create_12();
        if (pTDR != null)
        {
            pTDR.m_AIPType = 2L;
            pTDR.m_PICCType = tagId;
            pTDR.m_AntID = antID;
            pTDR.m_Identifier = strUID;
            pTDR.m_uidlen = (byte) pReprtData.length;
            System.arraycopy(pReprtData, 0, pTDR.m_uid, 0, pReprtData.length);
        }
        return pTDR;
    }

    @Override
    public long GetHardId()
    {
        return 2L;
    }

    @Override
    public int Transceive(L0_PICC_HANDLE h, long accessCode, BufferPack parameters, BufferPack result)
    {
        // The public access-code path always uses a 1000 ms timeout.
        return Transceive(h, accessCode, parameters, result, 1000);
    }

    private int Transceive(L0_PICC_HANDLE h, long accessCode, BufferPack parameters, BufferPack result, long timeout_ms)
    {
        // Left empty; the connection is identified to the driver by m_conn_id alone.
        BufferPack connParam = new BufferPack(128);

        DriverRL8000 prdr = (DriverRL8000) m_reader;
        // Throws ClassCastException if the handle did not come from this reader's ISO14443A
        // connection type.
        RL8600ISO14443aPiccConnHandle hTagConn = (RL8600ISO14443aPiccConnHandle) h;

        int iret;
        prdr.m_syncLock.lock();

        // The driver's return code is passed back unchanged, with 0 meaning success.
        iret = prdr.access_transceive(h, hTagConn.m_conn_id, connParam, accessCode, parameters, result, timeout_ms);
        prdr.m_syncLock.unlock();
        return iret;
    }

    private int ISO14443a_Transc(L0_PICC_HANDLE h, SpecTagTranscISO14443a pSpecTransc)
    {
        return -4;
    }

    // Reads an EBV-encoded value of up to five bytes; bit 0x80 marks a following byte.
    boolean ParseDWordEBV(BufferPack pck, TypeEBV ebv)
    {
        // Worked example: the bytes 0x81 0x05 give m_value {0x81, 0x05} and m_len 2, and the
        // buffer is left just after 0x05.
        int val;
        // Returns false when the buffer runs dry before a byte with bit 0x80 clear. Bytes already
        // read stay consumed, and m_len counts them.
        if (pck.readable_length() < 1)
            return false;
        val = (int) pck.ReadData();
        ebv.m_value[0] = (byte) val;
        ebv.m_len = 1;
        if ((val & 0x80) == 0)
            return true;
        if (pck.readable_length() < 1)
            return false;
        val = (int) pck.ReadData();
        ebv.m_value[1] = (byte) val;
        ebv.m_len = 2;
        if ((val & 0x80) == 0)
            return true;
        if (pck.readable_length() < 1)
            return false;
        val = (int) pck.ReadData();
        ebv.m_value[2] = (byte) val;
        ebv.m_len = 3;
        if ((val & 0x80) == 0)
            return true;
        if (pck.readable_length() < 1)
            return false;
        val = (int) pck.ReadData();
        ebv.m_value[3] = (byte) val;
        ebv.m_len = 4;
        if ((val & 0x80) == 0)
            return true;
        // The fifth byte ends the value whatever its top bit, so at most five bytes are ever read.
        if (pck.readable_length() < 1)
            return false;
        val = (int) pck.ReadData();
        ebv.m_value[4] = (byte) val;
        ebv.m_len = 5;
        return true;
    }

    /**
     * Sends one ISO14443-4 frame laid out as the command code, the connection id, the EBV request
     * length, and then the request bytes.
     */
    private int ISO14443ap4_Transc(L0_PICC_HANDLE h, SpecTagTranscISO14443a pSpecTransc)
    {
        int iret = 0;
        DriverRL8000 prdr = (DriverRL8000) m_reader;
        // Every return path below releases this lock before returning.
        prdr.m_syncLock.lock();

        snd_pack.flush();
        recv_pack.flush();

        RL8600ISO14443aPiccConnHandle hTagConn = (RL8600ISO14443aPiccConnHandle) h;

        snd_pack.WriteData(DriverRL8000.CMD_ISO14443p4_TRANSC);
        snd_pack.WriteData(hTagConn.m_conn_id);

        TypeEBV ebv = new TypeEBV();
        // The length written here is the number of request bytes, so the card-side payload follows
        // immediately after it.
        ebv.FromDWord(pSpecTransc.m_reqData.getBufferLen());
        snd_pack.WriteData(ebv.m_value, 0, (int) ebv.m_len);
        snd_pack.WriteData(pSpecTransc.m_reqData);

        // The driver fills recv_pack from the reply. A nonzero result is returned as-is, and no
        // response data is written.
        iret = prdr.transceive(DriverRL8000.CMD_ISO14443p4_TRANSC, snd_pack, recv_pack,
                1000);
        if (iret != 0)
        {
            prdr.m_syncLock.unlock();
            return iret;
        }
        // The reply starts with its own EBV length. The ebv object is reused for it, so the
        // request length it held is overwritten.
        if (!ParseDWordEBV(recv_pack, ebv))
        {
            iret = -12;
            prdr.m_syncLock.unlock();
            return iret;
        }
        int rcvLen = (int) ebv.ToDWord();
        // A reply shorter than its announced length yields -12. Bytes after the announced payload
        // are ignored.
        if (recv_pack.readable_length() < rcvLen)
        {
            iret = -12;
            prdr.m_syncLock.unlock();
            return iret;
        }
        byte[] rcvData = new byte[rcvLen];
        recv_pack.ReadData(rcvData, rcvLen);

        // The payload is appended to m_respData, which is not cleared here.
        pSpecTransc.m_respData.WriteData(rcvData, 0, rcvLen);
        prdr.m_syncLock.unlock();
        return 0;
    }

    @Override
    public int Transceive(L0_PICC_HANDLE h, SpecTagTransc pSpecTransc)
    {
        // Returns -3 for a null handle or spec.
        if (h == null || pSpecTransc == null)
            return -3;
        // Throws ClassCastException for non-ISO14443A specs; m_EnableP4 chooses between the
        // ISO14443-4 path and the plain ISO14443A path.
        SpecTagTranscISO14443a p = (SpecTagTranscISO14443a) pSpecTransc;
        int iret;
        if (p.m_EnableP4)
        {
            iret = ISO14443ap4_Transc(h, p);
        } else
        {
            iret = ISO14443a_Transc(h, p);
        }
        return iret;
    }
}
