package com.milerio.spec.rd5100net;

import com.milerio.l0.L0_PICC_HANDLE;
import com.milerio.l0.L0_PICC_ICODESLIX2;
import com.milerio.spec.SpecConnectParams;
import com.milerio.spec.SpecTagAccess;
import com.milerio.utility.TagOperateHandle;

/**
 * NXP ICODE SLIX2 on the RD5100 network reader. Connect and every access go through
 * RD5100NETISO15693TagCommands; the hard id is the tag type byte of its frames.
 */
public class RD5100NET_PICC_ICODESLIX2 extends L0_PICC_ICODESLIX2 {

    public static RD5100NET_PICC_ICODESLIX2 create() {
        return new RD5100NET_PICC_ICODESLIX2();
    }

    /** Both the reader and the air protocol must be attached, else -1. */
    @Override
    public int Connect(SpecConnectParams Params, TagOperateHandle hOut) {
        if (m_reader == null || m_apl == null) return -1;
        return RD5100NETISO15693TagCommands.Connect(this, Params, hOut);
    }

    /** Nothing is held per tag, so nothing is sent. */
    @Override
    public int Disconnect(L0_PICC_HANDLE h) {
        return 0;
    }

    @Override
    public int Access(L0_PICC_HANDLE h, SpecTagAccess tagAccess) {
        return RD5100NETISO15693TagCommands.TagAccess(h, tagAccess);
    }
}
