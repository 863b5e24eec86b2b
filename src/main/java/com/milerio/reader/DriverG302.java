/*
 * Drives a G302 device over a CommTransport, which is replaced by a UDP transport when the device
 * is opened over the network. Each device command follows the same pattern. It takes m_syncLock,
 * flushes the shared pbSnd/pbRecv buffers and stamps a fresh sync code into m_curSyncCode. It
 * writes the sync byte, the two-byte command and any payload, then calls transceive, which sends
 * and polls for a reply whose sync code and command echo match and copies its payload into pbRecv.
 * Callers parse pbRecv and release the lock on each return path. Fetched reports are decoded into
 * LSGWarningReport objects and each one is passed to OnInventoryPICCFound.
 */
package com.milerio.reader;

import com.milerio.anapi.GFunction;
import com.milerio.basetype.UINT16;
import com.milerio.basetype.UINT8;
import com.milerio.l0.L0_PICC_HANDLE;
import com.milerio.spec.SpecConnectParams;
import com.milerio.spec.SpecInvenParamSet;
import com.milerio.spec.SpecOutputRecord;
import com.milerio.spec.SpecOutputSet;
import com.milerio.spec.SpecTagAccess;
import com.milerio.transport.BufferPack;
import com.milerio.transport.CommTransport;
import com.milerio.transport.LS405UdpTransport;
import com.milerio.utility.TagDataReport;
import com.milerio.utility.TagOperateHandle;

import java.util.Arrays;
import java.util.Objects;

/**
 * !brief G302连接读写功能实现
 * <p>
 */
public class DriverG302 extends ADReader {
    /**
     * !brief 通信接口
     */
    public CommTransport m_transport = null;

    /**
     * !brief 构造函数
     */
    public DriverG302() {
        // Serial transport by default; OpenNet swaps it out.
        m_transport = new CommTransport();
    }

    /**
     * !brief 获取同步码
     *
     * @return byte 同步码
     */
    private byte GetNextSyncCode() {
        // Returns the current value and then advances the counter, so consecutive commands carry
        // different sync codes; the byte wraps from 0xFF back to 0x00.
        byte sc = m_syncCode;
        m_syncCode = (byte) ((m_syncCode + 1) & 0xff);
        return sc;
    }

    /**
     * !brief 获取通信类型
     *
     * @return int 通信类型
     */
    @Override
    public int RDR_GetCommType() {
        return m_transport.getCommType();
    }

    /**
     * !brief 获取设备名称
     *
     * @return 设备名称
     */
    @Override
    public String GetDeviceName() {
        return "G302";
    }

    /**
     * !brief 关闭连接
     *
     * @return int 错误代码
     */
    @Override
    public int Close() {
        return m_transport.disConnect();
    }

    /**
     * !brief 打开串口
     *
     * @param sPath  端口路径/dev/ttyX
     * @param m_baud 波特率
     * @param sFrame 串口参数
     * @param addr   GO串口需地址
     * @return int 错误码
     */
    @Override
    public int OpenCom(String sPath, int m_baud, String sFrame, byte addr) {
        return m_transport.connectCom(sPath, m_baud, sFrame, addr);
    }

    /**
     * !brief 打开网口
     *
     * @param remoteIp   IP地址
     * @param remotePort 目标端口号
     * @return int 错误码
     */
    @Override
    public int OpenNet(String remoteIp, int remotePort) {
        // The existing transport is disconnected before the field is replaced, so an open serial
        // link is closed and all later calls go through the UDP transport.
        m_transport.disConnect();
        m_transport = new LS405UdpTransport();
        return m_transport.connectNetClent(remoteIp, remotePort);
    }

    /**
     * Command codes are two-byte chars because transceive compares them against the 16-bit command
     * echoed in the reply header.
     */
    static char DEVCMD_GETINFOR = 0x01;
    static char DEVCMD_SETOUTPUT = 0x05f3;
    static char DEVCMD_GETREPORT = 0x08f3;

    /**
     * !brief 上报记录基类，含事件类型
     */
    class LSGReport extends TagDataReport {
        /**
         * Event type byte as received; warning records carry one of the codes accepted in
         * CmdGetReports.
         */
        public byte m_eventType = 0x00;
    }

    /**
     * !brief 告警上报记录：卡数据、方向、时间
     */
    class LSGWarningReport extends LSGReport {
        public String m_cardData = "";
        public byte m_direction = 0;
        byte[] m_time = new byte[6];

        /**
         * !brief 比较
         */
        @Override
        public boolean IsEqual(TagDataReport cmpTDR) {
            // Equality requires the same event type, card hex string, direction and all six time
            // bytes; the argument is cast directly to LSGWarningReport.
            if (cmpTDR == null)
                return false;
            LSGWarningReport p = (LSGWarningReport) cmpTDR;
            if (m_eventType != p.m_eventType || !Objects.equals(m_cardData, p.m_cardData) || m_direction != p.m_direction)
                return false;
            if (m_time[0] == p.m_time[0]
                    && m_time[1] == p.m_time[1]
                    && m_time[2] == p.m_time[2]
                    && m_time[3] == p.m_time[3]
                    && m_time[4] == p.m_time[4]
                    && m_time[5] == p.m_time[5])
                return true;
            return false;
        }
    }

    /**
     * Shared request and reply buffers reused by every command; each command flushes them first,
     * so their contents only hold while m_syncLock is held.
     */
    private BufferPack pbSnd = new BufferPack(512); // 缓冲池
    private BufferPack pbRecv = new BufferPack();   // 接收缓冲池

    /**
     * m_syncCode is the next code to hand out; m_curSyncCode is the code of the request in flight,
     * which transceive requires as the first byte of the reply.
     */
    private byte m_syncCode = 0;    // 同步信息池
    private byte m_curSyncCode = 0; // 当前同步信息

    /**
     * !brief 获取设备信息
     *
     * @param byVersion     固件版本
     * @param byProductType 产品型号
     * @param bySerialnum   设备序列号
     * @return int 错误代码
     */
    private int CmdGetDeviceInfor(byte[] byVersion, byte[] byProductType, byte[] bySerialnum) {
        int iret = 0;

        m_syncLock.lock();  //添加同步锁

        pbSnd.flush();
        pbRecv.flush();
        // The current code must be set before transceive is called, since replies are matched
        // against it.
        byte syncCode = m_curSyncCode = GetNextSyncCode();
        pbSnd.WriteData(syncCode);        //同步码
        pbSnd.WriteData(DEVCMD_GETINFOR);

        iret = transceive(DEVCMD_GETINFOR, pbSnd, pbRecv, 3000);  // 数据收发
        if (iret != 0) {
            m_syncLock.unlock();
            return iret;
        }

        // The payload must hold 2 version, 3 product-type and 5 serial bytes; a shorter reply
        // fails with -12 and leaves the output arrays untouched. Callers must pass arrays at least
        // that large.
        if (pbRecv.readable_length() < 10) {
            iret = -12;

            m_syncLock.unlock();
            return iret;
        }

        pbRecv.ReadData(byVersion, 2);
        pbRecv.ReadData(byProductType, 3);
        pbRecv.ReadData(bySerialnum, 5);

        iret = 0;
        m_syncLock.unlock();
        return iret;
    }

    /**
     * Reassembly buffer and raw receive buffer for transceive; both are cleared at the start of
     * each call.
     */
    private BufferPack transceiveRBufferPack = new BufferPack(51200); //收发操作
    byte[] TransceiveBuffer = new byte[51200];

    /**
     * !brief 数据收发 发送采集指令 接收设备上传的数据
     *
     * @param reqCmd  控制码
     * @param snd     发送数据缓冲区
     * @param recv    设备上传的数据
     * @param timeout 超时时间
     * @return int 错误代码
     */
    private int transceive(char reqCmd, BufferPack snd, BufferPack recv, long timeout) {
        UINT16 resp_cmd = new UINT16((char) 0);
        UINT8 resp_sta = new UINT8((byte) 0);
        byte syncode;
        int[] len = new int[1];
        int iret = 0;
        long curTime = 0;

        transceiveRBufferPack.flush();
        Arrays.fill(TransceiveBuffer, (byte) 0);
        // Resets the device error code so that a value left by an earlier command is not reported
        // after this one.
        m_LastReaderErrCode = 0;

        m_transport.ioctrol(1);

        // Sends all of snd; a send failure is returned as is, without waiting for a reply.
        iret = m_transport.send(snd.GetBuffer(), snd.getBufferLen(), 0);
        if (iret != 0) {
            return iret;
        }

        {
            curTime = System.currentTimeMillis();
            // Polls until timeout milliseconds have passed. Each pass starts with an empty
            // reassembly buffer, so bytes from a dropped or partial frame do not carry over into
            // the next pass.
            while (System.currentTimeMillis() - curTime <= timeout) {
                transceiveRBufferPack.flush();
                while (true) {
                    len[0] = TransceiveBuffer.length;
                    iret = m_transport.recv(TransceiveBuffer, len, 0);
                    // A return of -12 means the raw buffer filled with len[0] bytes and more data
                    // is waiting, so those bytes are stored and reading continues. A positive
                    // value is the size of the last chunk. Any other negative value aborts the
                    // exchange, and zero falls through to the header check.
                    if (iret > 0 || iret == -12) {
                        // -12: 缓冲区已满，继续读取剩余数据
                        if (iret == -12) {
                            transceiveRBufferPack.WriteData(TransceiveBuffer, 0, len[0]);
                            continue;
                        } else
                            transceiveRBufferPack.WriteData(TransceiveBuffer, 0, iret);
                    } else if (iret < 0) {
                        return iret;
                    }
                    // The header is 1 sync byte, 2 command bytes and 1 status byte. A reply with
                    // the wrong sync code or command is dropped and polling resumes. Example: a
                    // device-info request sent with sync 0x05 accepts a reply whose first byte is
                    // 0x05 and whose command is 0x0001, and everything after byte 4 goes to recv.
                    if (transceiveRBufferPack.readable_length() >= 4) {
                        syncode = transceiveRBufferPack.ReadData();
                        if (syncode != m_curSyncCode)break;
                        transceiveRBufferPack.ReadData(resp_cmd);
                        transceiveRBufferPack.ReadData(resp_sta);
                        if (resp_cmd.getValue() != reqCmd)break;
                        // The payload is copied before the status is checked, so callers also get
                        // any data sent along with an error status.
                        recv.WriteData(transceiveRBufferPack.GetBuffer(), 4, transceiveRBufferPack.getBufferLen() - 4);

                        // A nonzero status is stored through SetLastReaderErrCode and reported as
                        // -17.
                        if (resp_sta.getValue() != 0) {
                            SetLastReaderErrCode(resp_sta.getValue());
                            return -17;
                        }
                        return 0;
                    }
                    break;
                }
            }
            // Reached only when the timeout passes without a matching reply.
            return -5;
        }
    }

    /**
     * !brief 获取设备信息
     *
     * @param buffer 设备信息
     * @return int 错误代码
     */
    @Override
    public int GetReaderInfor(StringBuffer buffer) {
        byte[] byVersion = new byte[2];
        byte[] byProductType = new byte[3];
        byte[] bySerialnum = new byte[5];

        int iret = CmdGetDeviceInfor(byVersion, byProductType, bySerialnum);
        if (iret != 0) {
            return iret;
        }

        // Version bytes print in lowercase with a dot, the others in uppercase. Example: version
        // 01 0A, type 12 34 56 and serial 00 11 22 33 44 give 01.0a:123456:0011223344, appended to
        // whatever the buffer already holds.
        String strFirmwareVersion = String.format("%02x.%02x", byVersion[0], byVersion[1]); //G302软件版本
        String strProductType = String.format("%02X%02X%02X", byProductType[0], byProductType[1], byProductType[2]); //G302产品型号
        String strSerial = String.format("%02X%02X%02X%02X%02X", bySerialnum[0], bySerialnum[1], bySerialnum[2], bySerialnum[3], bySerialnum[4]); //G302序列号
        String strInfo = String.format("%s:%s:%s", strFirmwareVersion, strProductType, strSerial);
        buffer.append(strInfo);
        return 0;
    }

    /**
     * !brief 设置 IO 输出
     *
     * @param outRecords IO信息
     * @return int 错误代码
     */
    @Override
    public int SetOutput(SpecOutputSet outRecords) {
        int iret = 0;
        if (outRecords == null)
            return -3;
        SpecOutputRecord p = outRecords.m_outputSet;
        byte m_RL = 0;
        // Walks the linked output records and sets one bit per output number, bit 0 for output 1;
        // outputs 1 and 3 give mask 0x05. Numbers outside 1 to 32 are skipped.
        for (; p != null; p = (SpecOutputRecord) (p.m_next)) {
            if (p.outputNum < 1 || p.outputNum > 32)
                continue;
            m_RL |= (1 << (p.outputNum - 1));
        }

        m_syncLock.lock();  //添加同步锁

        pbSnd.flush();
        pbRecv.flush();
        byte syncCode = m_curSyncCode = GetNextSyncCode();
        pbSnd.WriteData(syncCode);        //同步码
        pbSnd.WriteData(DEVCMD_SETOUTPUT);
        // The mask byte is followed by three bytes fixed at 1.
        pbSnd.WriteData(m_RL);
        pbSnd.WriteData((byte) 1);
        pbSnd.WriteData((byte) 1);
        pbSnd.WriteData((byte) 1);

        iret = transceive(DEVCMD_SETOUTPUT, pbSnd, pbRecv, 1000);  // 数据收发

        m_syncLock.unlock();
        return iret;
    }

    /**
     * !brief Gets the records 获取多组 UID 信息
     *
     * @param flags 指定要获取的缓存区域
     * @return int 错误代码
     */
    @Override
    public int BuffMode_FetchRecords(byte flags) {
        // Always asks for up to 10 records from the selected buffer area.
        return CmdGetReports(flags, (byte) 10);
    }

    /**
     * !brief Cmd_ Gets the report 获取 UID 信息
     *
     * @param Flag           指定要获取的缓存区域
     * @param recordToGet    请求获取的缓存记录数
     * @return int 错误代码
     */
    private int CmdGetReports(byte Flag, byte recordToGet) {
        int iret = 0;
        m_syncLock.lock();

        pbSnd.flush();
        pbRecv.flush();

        // ClearTDRManager runs before the request is sent, even when the exchange then fails.
        ClearTDRManager();
        byte syncCode = m_curSyncCode = GetNextSyncCode();
        pbSnd.WriteData(syncCode);
        pbSnd.WriteData(DEVCMD_GETREPORT);
        pbSnd.WriteData(Flag);
        pbSnd.WriteData(recordToGet);

        iret = transceive(DEVCMD_GETREPORT, pbSnd, pbRecv, 2000);
        if (iret != 0) {
            m_syncLock.unlock();
            return iret;
        }

        if (pbRecv.readable_length() < 1) {
            iret = -12;
            m_syncLock.unlock();
            return iret;
        }

        // The count byte is read as unsigned and only decides whether to parse at all. Parsing
        // then runs until the payload is used up or a record is truncated.
        int repCount = pbRecv.ReadData();
        if (repCount < 0)
            repCount += 256;
        if (repCount > 0) {
            int repSize = 0;
            byte eventType;
            String strCardData = "";
            byte direction;
            byte[] time = new byte[6];
            int cardDataLen = 0;
            byte[] cardData = null;


            while (true) {
                if (pbRecv.readable_length() < 1) break;
                // Each record starts with a size byte that counts itself. Example: size 0x0D gives
                // 12 after the first decrement and 11 after the event type is read, so the card
                // data is 11 - 7 = 4 bytes, followed by 1 direction byte and 6 time bytes.
                repSize = pbRecv.ReadData();
                if (repSize < 0) repSize += 256;
                repSize--;      //由于readable_length()<1处已经读入一个

                // A record that claims no body, or more bytes than remain, ends parsing; records
                // decoded before it are kept.
                if (repSize < 1 || pbRecv.readable_length() < repSize) // 不足一条上报数据
                {
                    break;
                }
                eventType = pbRecv.ReadData();
                repSize--;

                switch (eventType) {
                    case 0x00:
                    case 0x01:
                    case 0x02:
                    case 0x03:
                    case 0x11:
                    case 0x12:
                    case 0x13:
                    case 0x21:
                    case 0x22:
                    case 0x23:
                        // A body shorter than direction plus time has its remaining bytes handed
                        // to ReadData with a null target, and no report is made for it.
                        if (repSize < 7) {
                            pbRecv.ReadData(null, repSize);
                            break;
                        }
                        time = new byte[6];
                        cardDataLen = repSize - 7;
                        cardData = new byte[cardDataLen];

                        pbRecv.ReadData(cardData, cardDataLen);
                        strCardData = GFunction.encodeHexStr(cardData);
                        direction = pbRecv.ReadData();
                        pbRecv.ReadData(time, 6);

                        LSGWarningReport pNewRecord = new LSGWarningReport();
                        pNewRecord.m_eventType = eventType;
                        pNewRecord.m_cardData = strCardData;
                        pNewRecord.m_direction = direction;
                        System.arraycopy(time, 0, pNewRecord.m_time, 0, 6);

                        // The raw copy is stored in a different order from the wire: event type,
                        // direction, time, a length byte, then the card data.
                        pNewRecord.m_rawData.WriteData(pNewRecord.m_eventType);
                        pNewRecord.m_rawData.WriteData(pNewRecord.m_direction);
                        pNewRecord.m_rawData.WriteData(pNewRecord.m_time, 0, 6);
                        pNewRecord.m_rawData.WriteData((byte) cardDataLen);
                        pNewRecord.m_rawData.WriteData(cardData, 0, cardDataLen);

                        OnInventoryPICCFound((LSGWarningReport) pNewRecord);

                        break;
                    default:
                        //不支持的事件
                        pbRecv.ReadData(null, repSize);
                        break;
                }
            }
        }

        // Success is returned whenever the exchange worked, even if records were skipped or
        // parsing stopped early; OnInventoryFinish runs after every successful fetch.
        iret = 0;
        OnInventoryFinish();

        m_syncLock.unlock();
        return iret;
    }

    /**
     * 目前不支持逬行此操作
     */
    @Override
    public int PICC_Inventory(byte AIType, byte[] AntennaIDs, int mTimeout, SpecInvenParamSet InvenParams)
    {
        // Does nothing and reports success.
        return 0;
    }

    /**
     * Nothing to initialise for this device; returns success.
     */
    @Override
    int AirProtocolLayerInit() {
        return 0;
    }

    @Override
    int LowLevelInit() {
        return 0;
    }

    /**
     * The command carries no payload beyond the sync code, and the reply payload is ignored.
     */
    static char DEVCMD_LOADFATORYDEFAULT = 0x0401;

    /**
     * !brief 恢复出厂设置 only for g-serise devices
     *
     * @return int 错误代码
     */
    @Override
    public int LoadFactoryDefault() {
        int iret = 0;
        m_syncLock.lock();

        pbSnd.flush();
        pbRecv.flush();
        byte syncCode = m_curSyncCode = GetNextSyncCode();
        pbSnd.WriteData(syncCode);
        pbSnd.WriteData(DEVCMD_LOADFATORYDEFAULT);
        iret = transceive(DEVCMD_LOADFATORYDEFAULT, pbSnd, pbRecv, 3000);
        if (iret != 0) {
            m_syncLock.unlock();
            return iret;
        }

        iret = 0;
        m_syncLock.unlock();
        return iret;
    }

    @Override        // 目前不支持逬行此操作
    public int PICC_Connect(SpecConnectParams Params, TagOperateHandle retPICCHandle) {
        // Reports the operation as unsupported with -7.
        return -7;
    }

    @Override        // 目前不支持逬行此操作
    public int PICC_Access(L0_PICC_HANDLE hPICC, SpecTagAccess tagAccess) {
        return -7;
    }

    @Override        // 目前不支持逬行此操作
    public int OnlineCheck() {
        // Returns 0 without contacting the device.
        return 0;
    }
}
