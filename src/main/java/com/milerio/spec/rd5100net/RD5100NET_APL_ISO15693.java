package com.milerio.spec.rd5100net;

import com.milerio.l0.L0_APL_ISO15693;
import com.milerio.reader.DriverRD5100Net;
import com.milerio.spec.SpecAIPInvenParamISO15693;
import com.milerio.spec.SpecAirProtocInvenParam;
import com.milerio.spec.SpecInvenParamSet;

/**
 * ISO15693 air protocol on the RD5100 network reader. Tag commands are built in
 * RD5100NETISO15693TagCommands; the raw ST25DV frames take their request flags from here.
 */
public class RD5100NET_APL_ISO15693 extends L0_APL_ISO15693 {

    public static RD5100NET_APL_ISO15693 create() {
        return new RD5100NET_APL_ISO15693();
    }

    /**
     * The reader runs the whole inventory itself (start operation, then fetch the reports), so
     * this hands the call to the driver, on the antenna the parameters name (0: the reader's
     * choice). Parameters of another air protocol give -3.
     */
    @Override
    public int Inventory(byte AIType, int mTimeout, SpecAirProtocInvenParam AIPInvnParm,
                         SpecInvenParamSet otherParams) {
        if (!(AIPInvnParm instanceof SpecAIPInvenParamISO15693)) return -3;
        DriverRD5100Net driver = (DriverRD5100Net) m_reader;
        byte[] antennas = AIPInvnParm.m_antID > 0 ? new byte[]{AIPInvnParm.m_antID} : null;
        return driver.PICC_Inventory(AIType, antennas, mTimeout, otherParams);
    }

    /**
     * ISO15693 request flags: 0x01 two sub-carriers, 0x02 high data rate, 0x08 protocol
     * extension, 0x20 addressed (mode 1) or 0x10 selected (mode 2), 0x40 option. Example: high
     * rate, two sub-carriers, address mode 1 give 0x23.
     */
    public byte FormatProtocolFlag(boolean isHighRate, boolean isDoubleSubc, int addrMode,
                                   boolean protoExt, boolean option) {
        byte flag = 0;
        if (isHighRate) flag |= 0x02;
        if (isDoubleSubc) flag |= 0x01;
        if (protoExt) flag |= 0x08;
        if (addrMode == 1) flag |= 0x20;
        else if (addrMode == 2) flag |= 0x10;
        if (option) flag |= 0x40;
        return flag;
    }
}
