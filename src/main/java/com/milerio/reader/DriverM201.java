package com.milerio.reader;

import android.util.Log;

import com.milerio.anapi.GFunction;
import com.milerio.basetype.UINT16;
import com.milerio.basetype.UINT8;
import com.milerio.l0.L0_APL;
import com.milerio.l0.L0_IdentifyDataIso15693;
import com.milerio.l0.L0_PICC;
import com.milerio.l0.L0_PICC_HANDLE;
import com.milerio.spec.ISO15693TagDataReport;
import com.milerio.spec.SpecAIPInvenParamISO15693;
import com.milerio.spec.SpecAirProtocInvenParam;
import com.milerio.spec.SpecConnectParams;
import com.milerio.spec.SpecInvenParamSet;
import com.milerio.spec.SpecTagAccess;
import com.milerio.spec.m201.AN_M201_APL_ISO15693;
import com.milerio.spec.m201.AN_M201_PICC_ICODESLI;
import com.milerio.spec.m201.AN_M201_PICC_ICODESLIX;
import com.milerio.spec.m201.AN_M201_PICC_ICODESLIX2;
import com.milerio.spec.m201.AN_M201_PICC_ST25DV04K_JF;
import com.milerio.transport.BufferPack;
import com.milerio.transport.CommTransport;
import com.milerio.transport.NdkSupport;
import com.milerio.utility.TagOperateHandle;

/**
 * M201 module of the reader driver class
 */
public class DriverM201 extends ADReader {

    public static final char MEM_OPT = '\u35AA';

    public CommTransport m_transport = null;

    public BufferPack pbSnd = new BufferPack(512);
    public BufferPack pbRecv = new BufferPack(1024 * 50);

    // for transceive
    private byte[] mTranBuffer = new byte[1024 * 50];
    private BufferPack mTranRecvBuf = new BufferPack(1024 * 50);
    private BufferPack pbInventoryRecv = new BufferPack(1024 * 50);

    private byte[] mInventoryRecvBuffer = new byte[1024];

    public DriverM201() {
        defaultInventoryTimeout = 1500;
        m_transport = new CommTransport();
    }

    @Override
    public int RDR_GetCommType() {
        return m_transport.getCommType();
    }

    @Override
    public int OpenBlueTooth(String addr) {
        return m_transport.connectBluetoolth(addr);
    }

    @Override
    public int OpenCom(String sPath, int m_baud, String sFrame, byte addr) {
        return m_transport.connectCom(sPath, m_baud, sFrame, addr);
    }

    @Override
    public int OpenNet(String remoteIp, int remotePort) {
        return m_transport.connectNetClent(remoteIp, remotePort);
    }

    @Override
    public int OpenHid(String usbDes) {
        return m_transport.connectUsb(usbDes);
    }

    @Override
    public int OpenZTEK(int port, int baud, String frame, byte addr){
        return m_transport.connectZTEK(port, baud, frame, addr);
    }

    @Override
    public int Close() {
        return m_transport.disConnect();
    }

    @Override
    public int SetAcessAntenna(int AntennaID) {
        if (AntennaID == 1) {
            return 0;
        } else {
            return -3;
        }
    }

    @Override
    public int GetReaderInfor(StringBuffer RdrInfo) {
        int iret = 0;
        byte[] byVersion = new byte[2];
        byte[] byProductType = new byte[3];
        byte[] bySerialnum = new byte[5];
        iret = CmdGetDeviceInfor(byVersion, byProductType, bySerialnum);
        if (iret != 0) {
            return iret;
        }

        String strFirmwareVersion;
        String strProductType;
        String strSerial;

        strFirmwareVersion = String.format("%02x.%02x", byVersion[0], byVersion[1]);
        strProductType = String.format("%02X%02X%02X",
                byProductType[0], byProductType[1], byProductType[2]);
        strSerial = String.format("%02X%02X%02X%02X%02X",
                bySerialnum[0], bySerialnum[1], bySerialnum[2],
                bySerialnum[3], bySerialnum[4]);

        String strInfo;
        strInfo = String.format("%s:%s:%s", strFirmwareVersion, strProductType, strSerial);
        RdrInfo.append(strInfo);

        return 0;
    }

    private int CmdGetDeviceInfor(byte[] byVersion, byte[] byProductType, byte[] bySerialnum) {
        int iret = 0;
        m_syncLock.lock();
        pbSnd.flush();
        pbRecv.flush();
        pbSnd.WriteData('\u0001');
        iret = transceive('\u0001', pbSnd, pbRecv, 500, false);
        if (iret != 0) {
            m_syncLock.unlock();
            return iret;
        }

        if (pbRecv.readable_length() < 10) {
            iret = -12;
            m_syncLock.unlock();
            return iret;
        }

        pbRecv.ReadData(byVersion, 2);
        pbRecv.ReadData(byProductType, 3);
        pbRecv.ReadData(bySerialnum, 5);

        m_syncLock.unlock();
        return iret;
    }

    public int transceive(char reqCmd, BufferPack snd, BufferPack recv, long timeout, boolean waitEndPacket) {
        long curTime;
        UINT16 resp_cmd = new UINT16('\0');
        UINT8 resp_sta = new UINT8((byte) 0);
        mTranRecvBuf.flush();
        java.util.Arrays.fill(mTranBuffer, (byte) 0);

        m_LastReaderErrCode = 0;

        // Flush read buf
        m_transport.ioctrol(1);
        int iret = m_transport.send(snd.GetBuffer(), snd.getBufferLen(), 0);
        if (iret != 0) {
            return iret;
        }

        curTime = System.currentTimeMillis();

        while (((System.currentTimeMillis() - curTime) <= timeout)) {
            mTranRecvBuf.flush();

            for (; ; ) {

                int[] len = new int[1];
                len[0] = mTranBuffer.length;
                iret = m_transport.recv(mTranBuffer, len, 0);
                if ((iret > 0) || (iret == -12)) {
                    if (iret == -12) {
                        mTranRecvBuf.WriteData(mTranBuffer, 0, len[0]);
                        continue;
                    }
                    mTranRecvBuf.WriteData(mTranBuffer, 0, iret);
                } else {
                    if (iret < 0) {
                        return iret;
                    }
                }

                if (mTranRecvBuf.readable_length() >= 3) {
                    mTranRecvBuf.ReadData(resp_cmd);
                    mTranRecvBuf.ReadData(resp_sta);

                    if (resp_cmd.getValue() == reqCmd) {
                        recv.WriteData(mTranRecvBuf.GetBuffer(), 3, mTranRecvBuf.getBufferLen() - 3);
                        if (waitEndPacket) {
                            if (mTranRecvBuf.readable_length() <= 0) {
                                if (resp_sta.getValue() != 0) {
                                    SetLastReaderErrCode(resp_sta.getValue());
                                    return -17;
                                }
                                return 0;
                            }
                        } else {
                            if (resp_sta.getValue() != 0) {
                                SetLastReaderErrCode(resp_sta.getValue());
                                return -17;
                            }
                            return 0;
                        }
                    }
                }
                break;
            }
        }
        return -5;
    }

    void SetLastReaderErrCode(int error) {
        m_LastReaderErrCode = error;
    }

    // / <summary>
    // / reader driver layer initialization
    // / </summary>
    int LowLevelInit() {
        // default inventory parameter aip
        SpecAIPInvenParamISO15693 iso15693param = SpecAIPInvenParamISO15693.create();
        if (iso15693param != null) {
            iso15693param.m_aipType = 1L;
            iso15693param.m_antID = 0;
            iso15693param.m_enableAFI = false;
            iso15693param.m_AFI = 0;
            iso15693param.m_slotType = 0;

            m_DefInvenParams.AddAirProtocol(iso15693param);
        }
        return 0;
    }

    @Override
    public int PICC_Inventory(byte AIType, byte[] AntennaIDs, int mTimeout, SpecInvenParamSet InvenParams) {
        int iret = 0;
        SpecInvenParamSet pInvenParams = InvenParams;
        if (pInvenParams == null)
            pInvenParams = m_DefInvenParams;

        SpecAirProtocInvenParam p;
        for (p = pInvenParams.m_AirProtocolParams; p != null; p = (SpecAirProtocInvenParam) p.m_next) {
            // get APL
            L0_APL apl = m_L0RFID.GetAPL(p.m_aipType);
            if (apl != null) {
                // APL layer inventory
                iret = apl.Inventory(AIType, mTimeout, p, pInvenParams);
                if (iret != 0) {
                    return iret;
                }
            }
        }
        return iret;
    }

    @Override
    public int PICC_Connect(SpecConnectParams Params, TagOperateHandle retPICCHandle) {
        if (Params == null)
            return -3;

        L0_APL apl = m_L0RFID.GetAPL(Params.m_AIPId);
        if (apl == null)
            return -7;

        L0_PICC picc = apl.GetPicc(Params.m_TagId);
        if (picc == null)
            return -7;

        int iret = picc.Connect(Params, retPICCHandle);
        if (iret != 0)
            return iret;
        m_lastConnectTagTypeStore = Params.m_TagId;

        if (retPICCHandle.getTagHandle() == null) {
            return -6;
        }
        m_ConnPICCs.Register(retPICCHandle.getTagHandle());

        retPICCHandle.getTagHandle().m_reader = this;
        return 0;
    }

    public int InventoryTransceive(BufferPack pbSnd, int mTimeout) {
        pbInventoryRecv.flush();
        java.util.Arrays.fill(mInventoryRecvBuffer, (byte) 0);

        long curTime;
        UINT16 resp_cmd = new UINT16('\0');
        UINT8 resp_sta = new UINT8((byte) 0);

        int invenTimeout = mTimeout;
        if (invenTimeout <= 0) {
            invenTimeout = defaultInventoryTimeout;
        }
        m_LastReaderErrCode = 0;

        // Flush read buf
        m_transport.ioctrol(1);
        // read buffer flush
        pbInventoryRecv.flush();

        curTime = System.currentTimeMillis();
        int iret = m_transport.send(pbSnd.GetBuffer(), pbSnd.getBufferLen(), 0);
        if (iret != 0) {
            return iret;
        }
        while (((System.currentTimeMillis() - curTime) < invenTimeout)) {
            if (m_trancQuickExit) {
                m_trancQuickExit = false;
                iret = -35;
                return iret;
            }

            for (; ; ) {
                int[] mReadLen = new int[1];
                mReadLen[0] = mInventoryRecvBuffer.length;

                iret = m_transport.recv(mInventoryRecvBuffer, mReadLen, 0);
                if ((iret > 0) || (iret == -12)) {
                    if (iret == -12) {
                        pbInventoryRecv.WriteData(mInventoryRecvBuffer, 0, mReadLen[0]);
                        continue;
                    }
                    pbInventoryRecv.WriteData(mInventoryRecvBuffer, 0, iret);
                } else {
                    if (iret < 0) {
                        return iret;
                    }
                }

                if (pbInventoryRecv.readable_length() >= 3) {
                    pbInventoryRecv.ReadData(resp_cmd);
                    pbInventoryRecv.ReadData(resp_sta);

                    if (resp_cmd.getValue() == '\u01f0') {
                        if (pbInventoryRecv.readable_length() > 0) {
                            if (pbInventoryRecv.readable_length() >= 9) {
                                byte[] uid = new byte[8];
                                byte antid = 1;
                                long aip_type = 1L;
                                long picc_type = 0;

                                byte dsfid = pbInventoryRecv.ReadData();
                                pbInventoryRecv.ReadData(uid, 8);
                                GFunction.BytesReverse(uid, 8);
                                if (pbInventoryRecv.readable_length() > 0) {
                                    antid = pbInventoryRecv.ReadData();
                                }

                                L0_IdentifyDataIso15693 idf_data = new L0_IdentifyDataIso15693();
                                System.arraycopy(uid, 0, idf_data.m_uid, 0, 8);

                                L0_APL paplISO15693 = m_L0RFID.GetAPL(1L);
                                if (paplISO15693 != null) {
                                    picc_type = paplISO15693.IdentifyTag(idf_data);
                                }

                                String strUID = GFunction.encodeHexStr(uid);
                                ISO15693TagDataReport pTDR = ISO15693TagDataReport.create_12();
                                if (pTDR != null) {
                                    pTDR.m_AIPType = aip_type;
                                    pTDR.m_PICCType = picc_type;
                                    pTDR.m_AntID = antid;
                                    pTDR.m_Identifier = strUID;
                                    pTDR.m_dsfid = dsfid;

                                    System.arraycopy(uid, 0, pTDR.m_uid, 0, 8);

                                    OnInventoryPICCFound(pTDR);
                                }
                            }
                        } else {
                            if (resp_sta.getValue() != 0) {
                                if (resp_sta.getValue() == -32) {
                                    return -21;
                                } else {
                                    SetLastReaderErrCode(resp_sta.getValue());
                                    return -17;
                                }
                            }

                            return 0;
                        }
                    }
                }
                break;
            }
        }
        iret = -5;
        return iret;
    }

    @Override
    // / <summary>
    // / INIT DATA LINK LAYER
    // / </summary>
    int AirProtocolLayerInit() {
        // add ISO15693 PICC APL layer
        AN_M201_APL_ISO15693 aplIso15693 = AN_M201_APL_ISO15693.create();
        if (aplIso15693 != null) {
            // attach reader
            aplIso15693.m_reader = this;

            // ICODESLI PICC register
            AN_M201_PICC_ICODESLI icodesli = AN_M201_PICC_ICODESLI.create();
            if (icodesli != null) {
                icodesli.m_apl = aplIso15693;
                icodesli.m_reader = this;

                aplIso15693.RegisterPicc(icodesli);
            }
            // ICODESLIX PICC register
            AN_M201_PICC_ICODESLIX icodeslix = AN_M201_PICC_ICODESLIX.create();
            if (icodeslix != null) {
                icodeslix.m_apl = aplIso15693;
                icodeslix.m_reader = this;

                aplIso15693.RegisterPicc(icodeslix);
            }
            // ICODESLIX2 PICC register
            AN_M201_PICC_ICODESLIX2 icodeslix2 = AN_M201_PICC_ICODESLIX2.create();
            if (icodeslix2 != null) {
                icodeslix2.m_apl = aplIso15693;
                icodeslix2.m_reader = this;

                aplIso15693.RegisterPicc(icodeslix2);
            }
            // ST25DV04K_JF PICC tag register
            AN_M201_PICC_ST25DV04K_JF st25dv04k = AN_M201_PICC_ST25DV04K_JF.create();
            if (st25dv04k != null) {
                st25dv04k.m_apl = aplIso15693;
                st25dv04k.m_reader = this;
                aplIso15693.RegisterPicc(st25dv04k);
            }

            // APL to RFID Platform
            m_L0RFID.RegisterAPL(aplIso15693);
        }

        return 0;
    }

    @Override
    public int OpenRFTransmitter(byte mAntId) {
        if (mAntId == 1) {
            return OpenRFTransmitter();
        }
        return 0;
    }

    @Override
    public int OpenRFTransmitter() {
        return SetSta_RF((byte) 1);
    }

    @Override
    public int CloseRFTransmitter() {
        return SetSta_RF((byte) 0);
    }

    private int SetSta_RF(byte OnOff) {
        int iret = 0;

        m_syncLock.lock();
        pbSnd.flush();
        pbRecv.flush();

        // send command
        pbSnd.WriteData('\u0100');
        pbSnd.WriteData(OnOff);
        iret = transceive('\u0100', pbSnd, pbRecv, 500, false);
        if (iret != 0) {
            m_syncLock.unlock();
            return iret;
        }

        m_syncLock.unlock();
        return iret;
    }

    @Override
    public String GetDeviceName() {
        return "M201";
    }

    public int WriteCfgBlock(int cfgNo, byte[] cfgdata) {
        int iret = 0;

        m_syncLock.lock();
        pbSnd.flush();
        pbRecv.flush();

        // send command
        pbSnd.WriteData('\u01f1');
        pbSnd.WriteData((byte) (cfgNo & 0x00FF));
        pbSnd.WriteData(cfgdata, 0, 8);

        iret = transceive('\u01f1', pbSnd, pbRecv, 500, false);
        if (iret != 0) {
            m_syncLock.unlock();
            return iret;
        }

        m_syncLock.unlock();
        return iret;
    }

    @Override
    public int WriteConfigBlock(int cfgno, byte[] cfgdata, int nSize, int mask) {
        int iret = 0;
        byte[] cfgblock = new byte[8];
        int nCpy = 8;
        if (nSize < nCpy)
            nCpy = nSize;

        System.arraycopy(cfgdata, 0, cfgblock, 0, nCpy);
        iret = WriteCfgBlock(cfgno, cfgblock);
        if (iret != 0) {
            return iret;
        }
        return iret;
    }

    @Override
    //Saves the configuration of the specified reader module
    public int SaveConfigBlock(int cfgno) {
        int iret = 0;

        m_syncLock.lock();
        pbSnd.flush();
        pbRecv.flush();

        // send command
        pbSnd.WriteData('\u02f1');
        pbSnd.WriteData(cfgno);
        iret = transceive('\u02f1', pbSnd, pbRecv, 500, false);
        if (iret != 0) {
            m_syncLock.unlock();
            return iret;
        }

        m_syncLock.unlock();
        return iret;
    }


    @Override
    //Get the configuration of the specified reader module
    public int ReadCfgBlock(int cfgNo, byte[] cfgdata) {
        int iret = 0;
        if (cfgdata.length < 8) {
            iret = -12;
            return iret;
        }

        m_syncLock.lock();
        pbSnd.flush();
        pbRecv.flush();

        // send command
        pbSnd.WriteData('\u00f1');
        pbSnd.WriteData((byte) (cfgNo & 0x00FF));

        iret = transceive('\u00f1', pbSnd, pbRecv, 500, false);
        if (iret != 0) {
            m_syncLock.unlock();
            return iret;
        }

        if (pbRecv.readable_length() < 8) {
            iret = -12;
            m_syncLock.unlock();
            return iret;
        }

        pbRecv.ReadData(cfgdata, 8);
        m_syncLock.unlock();
        return iret;
    }

    @Override
    //Gets the power of the RF transmitter
    public int GetRFPower(Byte index) {
        int iret = 0;

        byte[] cfgdata = new byte[8];
        iret = ReadCfgBlock(1, cfgdata);
        if (iret != 0) {
            return (byte) (iret & 0xFF);
        }

        if ((cfgdata[0] < 1) || (cfgdata[0] > 6)) {
            return 1;
        }

        NdkSupport.SetByteValue(index, cfgdata[0]);
        return iret;
    }

    @Override
    //Set the power of the RF transmitter
    public int SetRFPower(byte index) {
        int iret = 0;

        byte[] buffer = new byte[8];
        iret = ReadCfgBlock(1, buffer);
        if (iret != 0) {
            return iret;
        }

        buffer[0] = index;
        iret = WriteCfgBlock(1, buffer);
        if (iret != 0) {
            return iret;
        }

        iret = SaveConfigBlock(1);
        if (iret != 0) {
            return iret;
        }

        return iret;
    }

    @Override

    public int LoadFactoryDefault() {
        int iret = 0;

        m_syncLock.lock();
        pbSnd.flush();
        pbRecv.flush();

        pbSnd.WriteData('\u0401');
        iret = transceive('\u0401', pbSnd, pbRecv, 500, false);
        if (iret != 0) {
            m_syncLock.unlock();
            return iret;
        }

        m_syncLock.unlock();
        return iret;
    }

    @Override
    public int PICC_Access(L0_PICC_HANDLE hPICC, SpecTagAccess tagAccess) {
        if (hPICC == null) {
            return -3;
        }
        if (m_ConnPICCs.Find(hPICC) == false) {
            return -7;
        }
        if (hPICC.m_picc == null) {
            return -1;
        }

        return ((L0_PICC) (hPICC.m_picc)).Access(hPICC, tagAccess);
    }

    @Override
    public int OnlineCheck() {
        int iret = 0;
        byte[] byVersion = new byte[2];
        byte[] byProductType = new byte[3];
        byte[] bySerialnum = new byte[5];
        iret = CmdGetDeviceInfor(byVersion, byProductType, bySerialnum);

        // set firmware version of DriverM201 
        m_firmVer = 0;
        m_firmVer = (((byVersion[0] << 8) & 0xFF00) | (byVersion[1] & 0x00FF));

        // set product type of DriverM201 
        m_productType = 0;
        m_productType |= (((byProductType[0] << 16) & 0xFF0000)
                | ((byProductType[1] << 8) & 0xFF00) | (byProductType[2] & 0xFF));

        return iret;
    }

    /**
     * fetch PICC operation overflow time from config block 3
     */
    @Override
    public int GetOverflowTime(Integer mTime) {
        int iret = 0;

        byte[] cfgdata = new byte[8];
        iret = ReadCfgBlock(3, cfgdata);
        if (iret != 0) {
            return iret;
        }
        int val = cfgdata[2];
        if (val < 0) val += 0x100;
        NdkSupport.SetIntegerValue(mTime, val);
        return iret;
    }

    @Override
    public int SetOverflowTime(int mTime) {
        int iret = 0;

        byte[] buffer = new byte[8];
        iret = ReadCfgBlock(3, buffer);
        if (iret != 0) {
            return iret;
        }
        buffer[2] = (byte) (mTime & 0xFF);

        iret = WriteCfgBlock(3, buffer);
        if (iret != 0) {
            return iret;
        }

        iret = SaveConfigBlock(3);
        if (iret != 0) {
            return iret;
        }

        return iret;
    }

    @Override
    // Login. 8-byte password
    public int Login(byte[] pwd) {
        int iret = 0;

        if (pwd.length != 8) {
            return -3;
        }

        m_syncLock.lock();
        pbSnd.flush();
        pbRecv.flush();

        pbSnd.WriteData('\u0701');
        pbSnd.WriteData(pwd, 0, 8);
        iret = transceive('\u0701', pbSnd, pbRecv, 1000, false);
        if (iret != 0) {
            m_syncLock.unlock();
            return iret;
        }

        m_syncLock.unlock();
        return iret;
    }

    @Override
    // True: enable; False: disable (that is, do not have to enter a password before operation)
    public int EnablePasswordLogin(byte[] pwd, boolean enable) {
        int iret = 0;

        if (pwd.length != 8) {
            return -3;
        }

        byte en = (byte) (enable ? 1 : 0);

        m_syncLock.lock();
        pbSnd.flush();
        pbRecv.flush();

        pbSnd.WriteData('\u0801');
        pbSnd.WriteData(pwd, 0, 8);
        pbSnd.WriteData(en);
        iret = transceive('\u0801', pbSnd, pbRecv, 1000, false);
        if (iret != 0) {
            m_syncLock.unlock();
            return iret;
        }

        m_syncLock.unlock();
        return iret;
    }

    @Override
    // Changes the login password
    public int UpdateLoginPassword(byte[] pwd, byte[] newPwd) {
        if (pwd.length != 8 || newPwd.length != 8) {
            return -3;
        }

        int iret = 0;

        m_syncLock.lock();
        pbSnd.flush();
        pbRecv.flush();

        pbSnd.WriteData('\u0601');
        pbSnd.WriteData(pwd, 0, 8);
        pbSnd.WriteData(newPwd, 0, 8);
        pbSnd.WriteData(null, 0, 8);
        iret = transceive('\u0601', pbSnd, pbRecv, 1000, false);
        if (iret != 0) {
            m_syncLock.unlock();
            return iret;
        }

        m_syncLock.unlock();
        return iret;
    }

    public int checkTags(int[] ANT, byte[][] SN_DATA, boolean[] ret) {
        int iret = 0;

        if (ANT.length <= 0) {
            Log.d("freezer_test", "ANT.length <= 0");
            return -3;
        }

        if (ret.length != ANT.length) {
            Log.d("freezer_test", "ret.length != ANT.length");
            return -3;
        }

        for (int i = 0; i < ret.length; i++) {
            ret[i] = false;
        }

        m_syncLock.lock();
        pbSnd.flush();
        pbRecv.flush();
        pbSnd.WriteData(MEM_OPT);
        byte TAG_C = (byte) ANT.length;

        pbSnd.WriteData(TAG_C);

        for (int i = 0; i < ANT.length; i++) {
            byte FLAG = 0x01;

            pbSnd.WriteData((byte) FLAG);
            byte ACNT = 0;

            // index of the highest antenna bit set
            for (int j = 31; j >= 0; j--) {
                if (((ANT[i] >> j) & 0x01) == 1) {
                    ACNT = (byte) j;
                    break;
                }
            }
            pbSnd.WriteData((byte) ACNT);

            byte ASEL[] = new byte[2];
            ASEL[0] = (byte) (ANT[i] & 0xFF);
            ASEL[1] = (byte) ((ANT[i] >> 8) & 0xFF);

            pbSnd.WriteData(ASEL, 0, 2);

            pbSnd.WriteData((byte) 8);
            pbSnd.WriteData(SN_DATA[i], 0, SN_DATA[i].length);
        }

        iret = transceive(MEM_OPT, pbSnd, pbRecv, 3000, false);
        if (iret != 0) {
            m_syncLock.unlock();
            return iret;
        }
        byte[] buf = pbRecv.GetBuffer();
        int dataLen = Math.min(pbRecv.getBufferLen(), buf.length);
        int TAG_RC = (dataLen > 0) ? buf[0] : 0;

        if (TAG_RC > 0) {
            int offt = 1;

            for (int i = 0; i < TAG_RC; i++) {
                if (offt + 1 >= dataLen) {
                    break;
                }
                int tagIdx = buf[offt];
                if (tagIdx >= 0 && tagIdx < ret.length) {
                    if (buf[offt + 1] == 0) {
                        ret[tagIdx] = false;
                    } else if (buf[offt + 1] == 1) {
                        ret[tagIdx] = true;
                    }
                }
                offt += 2;
            }
        }

        iret = 0;
        m_syncLock.unlock();
        return iret;
    }

    @Override
    /// <summary>
    /// Test the label present interface
    /// </summary>
    /// <param name="ant">antenna id buffer</param>
    /// <param name="uid">tag UIDs</param>
    /// <param name="ret">tag exist state</param>
    /// <returns>status code</returns>
    public int DetectTags(int[] ant, byte[][] uid,
                          boolean[] ret) {
        int iret = 0;
        for (int offt = 0; offt < ant.length; offt += 16) {
            int size = ant.length - offt;

            size = ((size >= 16) ? 16 : size);
            byte[][] _SN_DATA = new byte[size][uid[0].length];
            int[] _ANT = new int[size];
            boolean[] _ret = new boolean[size];

            for (int i = 0; i < size; i++) {
                _ANT[i] = ant[i + offt];

                for (int n = 0; n < uid[0].length; n++) {
                    _SN_DATA[i][n] = uid[i + offt][uid[0].length - 1 - n];
                }
                _ANT[i] = ant[i + offt];
            }

            iret = checkTags(_ANT, _SN_DATA, _ret);
            if (iret != 0) {
                return iret;
            }

            for (int i = 0; i < size; i++) {
                ret[i + offt] = _ret[i];
            }
            if (iret != 0) {
                return iret;
            }
        }
        return iret;
    }

    public int CmdNoiseDetection(byte[] noisebuf, int[] bufSize) {
        int iret = 0;

        m_syncLock.lock();
        byte flag = 0;
        int current_len = 0;
        int nSize = bufSize[0];

        do {
            pbSnd.flush();
            pbRecv.flush();

            pbSnd.WriteData('\u06f5');
            pbSnd.WriteData(flag);

            iret = transceive('\u06f5', pbSnd, pbRecv, 3000, false);
            if (iret != 0) {
                m_syncLock.unlock();
                return iret;
            }

            if (pbRecv.readable_length() < 2) {
                iret = -12;
                m_syncLock.unlock();
                return iret;
            }

            flag = pbRecv.ReadData();
            int datalen = pbRecv.ReadData();
            if (datalen < 0)
                datalen += 256;

            if (pbRecv.readable_length() < datalen) {
                iret = -12;
                m_syncLock.unlock();
                return iret;
            }

            int len = datalen;
            if (nSize < len)
                len = nSize;

            byte[] noiseBuffer = new byte[len];
            pbRecv.ReadData(noiseBuffer, len);

            System.arraycopy(noiseBuffer, 0, noisebuf, current_len, len);

            current_len += len;
            nSize -= len;
        } while (nSize > 0 && flag != 0);

        bufSize[0] = current_len;

        iret = 0;
        m_syncLock.unlock();
        return iret;
    }

    @Override
    /// <summary>
    /// Test environmental noise interface
    /// </summary>
    /// <param name="voltage">voltage buffer</param>
    /// <param name="dataSize">test point size, such as 1000 or 2000 points, 
    /// the buffer is equal to 2 times,the maximum value of 2048
    /// </param>
    /// <returns>failure return failed cause</returns>
    public int DetectNoise(int[] voltage, int[] dataSize) {
        int iret = 0;

        int[] bufferSize = {dataSize[0] * 2};
        byte[] bufferData = new byte[bufferSize[0]];

        iret = CmdNoiseDetection(bufferData, bufferSize);
        if (iret != 0) return iret;

        if ((dataSize[0] % 2) != 0) {
            return -27;
        }

        dataSize[0] = bufferSize[0] / 2;

        for (int i = 0; i < dataSize[0]; i++) {
            int b0 = bufferData[i * 2];
            int b1 = bufferData[i * 2 + 1];

            if (b0 < 0) b0 += 256;
            if (b1 < 0) b1 += 256;

            voltage[i] = b1 * 256 + b0;
            // 3.22265625 = 3300/1024
            voltage[i] = (int) (voltage[i] * 3.22265625);
        }
        return iret;
    }

    @Override
    // / <summary>
    // / Get local noise level at an antenna, in millivolts
    // / </summary>
    // / <param name="AntennaID">antennaid</param>
    // / <param name="min">The minimum value of the voltage signal of the noise signal</param>
    // / <param name="avg">The average value of the voltage signal of the noise signal</param>
    // / <param name="max">The maximum value of the voltage signal of the noise signal</param>
    public int GetNoiseLevel(byte AntennaID, int[] min, int[] avg, int[] max) {
        int iret = 0;

        if (GetAntennaInterfaceCount() > 0) {
            iret = SetAcessAntenna(AntennaID);
            if (iret != 0) {
                return iret;
            }
        }

        int nSize = 1024 * 2;
        int[] dataSize = new int[1];
        int[] voltage = new int[nSize];
        dataSize[0] = voltage.length;
        iret = DetectNoise(voltage, dataSize);
        if (iret != 0) {
            return iret;
        }

        min[0] = 0;
        max[0] = 0;
        int m_total = 0;
        for (int i = 0; i < dataSize[0]; i++) {
            m_total += voltage[i];
            if (max[0] < voltage[i]) max[0] = voltage[i];
            if (i == 0 || min[0] > voltage[i]) min[0] = voltage[i];
        }

        //Average noise voltage
        avg[0] = dataSize[0] > 0 ? m_total / dataSize[0] : 0;

        return iret;
    }

    @Override
    /// <summary>
    /// Support noise detection and detection state
    /// </summary>
    /// <returns>true - support; false - not support</returns>
    public boolean IsSupportNoiseDetect() {
        return true;
    }
}
