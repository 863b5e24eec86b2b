package com.milerio.spec.rl8000;

import com.milerio.l0.L0_IdentifyData;
import com.milerio.l0.L0_PICC;
import com.milerio.l0.L0_PICC_HANDLE;
import com.milerio.reader.DriverRL8000;
import com.milerio.spec.SpecConnPrmsISO114443a;
import com.milerio.spec.SpecConnectParams;
import com.milerio.spec.SpecTagAccess;
import com.milerio.utility.TagOperateHandle;

/**
 * Any ISO14443A tag on the RL8000, of no known type. It is registered first with id 0, so a
 * connect naming tag type 0 reaches it; it is then used through raw exchanges
 * (ISO14443Ap4_Transceive), and has no access commands of its own.
 */
public class RL8600PiccISO14443aCommon extends L0_PICC {

    public static RL8600PiccISO14443aCommon create() {
        return new RL8600PiccISO14443aCommon();
    }

    @Override
    public long GetId() {
        return 0;
    }

    @Override
    public String GetName() {
        return "ISO14443A";
    }

    @Override
    public String GetDesc() {
        return "ISO14443A tag";
    }

    /** No type is claimed from the inventory data. */
    @Override
    public boolean Identify(L0_IdentifyData pIdfData) {
        return false;
    }

    /** Params must be ISO14443A connect parameters. */
    @Override
    public int Connect(SpecConnectParams Params, TagOperateHandle hOut) {
        DriverRL8000 prdr = (DriverRL8000) m_reader;
        if (prdr == null || m_apl == null) return -1;
        return prdr.CmdISO14443AConnect(this, (SpecConnPrmsISO114443a) Params, hOut);
    }

    @Override
    public int Disconnect(L0_PICC_HANDLE h) {
        DriverRL8000 prdr = (DriverRL8000) m_reader;
        return prdr.CmdTagDisconnect(((RL8600ISO14443aPiccConnHandle) h).m_conn_id);
    }

    /** No access command is defined for an untyped tag: -3, nothing sent. */
    @Override
    public int Access(L0_PICC_HANDLE h, SpecTagAccess tagAccess) {
        return -3;
    }
}
