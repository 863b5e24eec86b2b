/*
 * Adapts the M201 driver for a 30-antenna RD5100 with a buzzer and a relay output. The antenna
 * choice is written as a 32-bit mask into configuration block 1, split into bytes 1, 2, 4 and 5;
 * the block is read first so its other bytes are kept. m_AntennaSelected caches the last mask
 * written, so repeated inventories with the same antennas skip the read and write. Outputs are
 * driven by one GPIO control command built from per-output bits.
 */
package com.milerio.reader;

import com.milerio.spec.SpecInvenParamSet;
import com.milerio.spec.SpecOutputRecord;
import com.milerio.spec.SpecOutputSet;

public class DriverRD5100 extends DriverM201
{
    private int m_AntennaSelected = 0;
    private byte[] defAntennaIDs = null;

    /**
     * Defaults are a 30-second inventory timeout and antennas 1 to 30.
     */
    public DriverRD5100() {
        super();
        defaultInventoryTimeout = 30000;
        defAntennaIDs = new byte[GetAntennaInterfaceCount()];
        for (int i = 0; i < defAntennaIDs.length; i++) {
            defAntennaIDs[i] = (byte) (i + 1);
        }
    }

    @Override
    public String GetDeviceName() {
        return "RD5100";
    }

    @Override
    public int GetAntennaInterfaceCount() {
        return 30;
    }

    @Override
    public int PICC_Inventory(byte AIType, byte[] AntennaIDs, int mTimeout, SpecInvenParamSet InvenParams) {
        // A positive mTimeout overrides the default. A null antenna list means every antenna,
        // while an empty list goes straight to the parent without touching the configuration.
        int mInvenTimeout = this.defaultInventoryTimeout;
        if (mTimeout > 0)
            mInvenTimeout = mTimeout;
        if (AntennaIDs == null)
            AntennaIDs = this.defAntennaIDs;
        if (AntennaIDs == null || AntennaIDs.length <= 0)
            return super.PICC_Inventory(AIType, AntennaIDs, mInvenTimeout, InvenParams);

        int AntennaSelected = 0;
        // IDs outside 1 to 30 are ignored. Example: IDs 1, 3 and 17 give mask 0x00010005, written
        // as byte 1 = 0x05, byte 2 = 0x00, byte 4 = 0x01 and byte 5 = 0x00.
        for (int i = 0; i < AntennaIDs.length; i++) {
            if (AntennaIDs[i] < 1 || AntennaIDs[i] > GetAntennaInterfaceCount())
                continue;
            AntennaSelected |= (1 << (AntennaIDs[i] - 1));
        }
        boolean AntennaConfigured = false;
        if (this.m_AntennaSelected == AntennaSelected)
            AntennaConfigured = true;
        if (!AntennaConfigured) {
            byte[] cfgblock = new byte[8];
            int iret = ReadCfgBlock(1, cfgblock);
            if (iret != 0)
                return iret;
            cfgblock[1] = (byte) ((AntennaSelected) & 0xff);
            cfgblock[2] = (byte) ((AntennaSelected >> 8) & 0xff);
            cfgblock[4] = (byte) ((AntennaSelected >> 16) & 0xff);
            cfgblock[5] = (byte) ((AntennaSelected >> 24) & 0xff);
            iret = WriteCfgBlock(1, cfgblock);
            if (iret != 0)
                return iret;
        }
        // The cache is updated only after the write succeeded or was not needed, so a failed write
        // is tried again on the next call.
        this.m_AntennaSelected = AntennaSelected;
        return super.PICC_Inventory(AIType, AntennaIDs, mInvenTimeout, InvenParams);
    }

    @Override
    public int SetAcessAntenna(int AntennaID) {
        if (AntennaID < 1 || AntennaID > GetAntennaInterfaceCount())
            return -3;
        // Example: antenna 10 gives mask 0x200, which lands as 0x02 in byte 2.
        int AntennaSelected = (1 << (AntennaID - 1));
        byte[] cfgblock = new byte[8];
        int iret = ReadCfgBlock(1, cfgblock);
        if (iret != 0)
            return iret;
        cfgblock[1] = (byte) ((AntennaSelected) & 0xff);
        cfgblock[2] = (byte) ((AntennaSelected >> 8) & 0xff);
        cfgblock[4] = (byte) ((AntennaSelected >> 16) & 0xff);
        cfgblock[5] = (byte) ((AntennaSelected >> 24) & 0xff);
        iret = WriteCfgBlock(1, cfgblock);
        if (iret != 0)
            return iret;
        this.m_AntennaSelected = AntennaSelected;
        return 0;
    }

    @Override
    public int OpenRFTransmitter(byte mAntId) {
        int iret = 0;
        m_syncLock.lock();
        pbSnd.flush();
        pbRecv.flush();

        // The request is command 0x69 followed by the antenna ID; the reply payload is ignored.
        pbSnd.WriteData((char) 0x69);
        pbSnd.WriteData(mAntId);

        iret = transceive((char) 0x69, pbSnd, pbRecv, 500, false);
        if (iret != 0) {
            m_syncLock.unlock();
            return iret;
        }

        iret = 0;
        m_syncLock.unlock();
        return iret;
    }

    @Override
    public int SetOutput(SpecOutputSet outRecords) {
        int iret = 0;
        byte selection = 0x00, status = 0x00, flag = 0x00, flash = 0x00;
        m_syncLock.lock();
        pbSnd.flush();
        pbRecv.flush();

        if (outRecords == null) {
            m_syncLock.unlock();
            return -3;
        }
        // Output 1 maps to bit 0x80 and output 2 to bit 0x01, in both selection and status, and
        // mode 1 sets the status bit. Mode 3 on any record, whatever its number, sets the flag to
        // 1. Example: output 1 in mode 1 and output 2 in mode 3 give selection 0x81, status 0x80
        // and flag 0x01.
        for (SpecOutputRecord p = outRecords.m_outputSet; p != null; p = (SpecOutputRecord) (p.m_next)) {
            if (p.outputNum == 1) {
                selection |= 0x80;
                if (p.outputMode == 1)
                    status |= 0x80;
            } else if (p.outputNum == 2) {
                selection |= 0x01;
                if (p.outputMode == 1)
                    status |= 0x01;
            }
            if (p.outputMode == 3)
                flash += 1;
        }
        if (flash > 0)
            flag = 0x01;
        iret = SetSta_GPIOOut(selection, flag, status);

        m_syncLock.unlock();
        return iret;
    }

    /**
     * Must be called with m_syncLock held and both buffers flushed. The bytes go out as flag,
     * selection, status, which differs from the argument order.
     */
    int SetSta_GPIOOut(byte Selection, byte Flag, byte Status) {
        pbSnd.WriteData(ANV2CMD_CTRL_OUTPUT);
        pbSnd.WriteData(Flag);
        pbSnd.WriteData(Selection);
        pbSnd.WriteData(Status);

        return transceive(ANV2CMD_CTRL_OUTPUT, pbSnd, pbRecv, 2000, false);
    }

    @Override
    public int GetOutputName(byte idx, StringBuffer bufName) {
        int iret = 0;

        m_syncLock.lock();

        // Numbers other than 1 and 2 leave the buffer unchanged and still return 0.
        switch (idx) {
            case 1:
                bufName.append("Buzzer On-Board");
                break;
            case 2:
                bufName.append("Relay 1");
                break;
        }

        m_syncLock.unlock();
        return iret;
    }

    @Override
    public int GetOutputCount() {
        return 2;
    }

    private char ANV2CMD_CTRL_OUTPUT = 0x0301;
}
