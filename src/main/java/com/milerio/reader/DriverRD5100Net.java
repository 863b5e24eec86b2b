/*
 * Drives a network RFID reader over TCP by wrapping each command in an 8-byte little-endian header
 * (id, type, status, length) and exchanging it through Transceive. Most commands take m_syncLock,
 * flush the shared pbSend/pbRecv buffers, stamp a fresh id from GetMsgIdFeed, call Transceive and
 * then parse the reply payload left in pbRecv before unlocking. Inventory starts a reader
 * operation and then polls pages of tag reports by cursor. It checks a CRC16 over each page and
 * passes each tag to AddNewTag, which identifies the chip through the registered ISO15693 layer.
 * Noise detection pages raw samples in and reduces them to min/avg/max voltages. Transparent and
 * tag-access calls build frames in their own buffer, pbTranSend, and do not take m_syncLock
 * themselves.
 */
package com.milerio.reader;

import com.milerio.anapi.GFunction;
import com.milerio.basetype.UINT16;
import com.milerio.l0.L0_APL;
import com.milerio.l0.L0_IdentifyDataIso15693;
import com.milerio.spec.ISO15693TagDataReport;
import com.milerio.spec.SpecAIPInvenParamISO15693;
import com.milerio.spec.SpecAirProtocInvenParam;
import com.milerio.spec.SpecInvenParamSet;
import com.milerio.spec.rd5100net.AN_5100NET_PICC_ST25DV04K_JF;
import com.milerio.spec.rd5100net.RD5100NET_APL_ISO15693;
import com.milerio.spec.rd5100net.RD5100NET_PICC_ICODESLI;
import com.milerio.spec.rd5100net.RD5100NET_PICC_ICODESLIX;
import com.milerio.spec.rd5100net.RD5100NET_PICC_ICODESLIX2;
import com.milerio.transport.BufferPack;
import com.milerio.transport.SSR100TCPTranp;

import java.util.Arrays;

/**
 * 读写器驱动，实现了协议具体通信细节
 */

public class DriverRD5100Net extends DriverRD5100{
    /**
     * Command codes go into the header type field, and Transceive only accepts a reply whose type
     * equals the request's.
     */
    char MSGTY_STARTRO         = 0x61;
    char MSGTY_SETCONFIG       = 0x62;
    char MSGTY_GETCONFIG       = 0x63;
    char MSGTY_GETCAPABILITY   = 0x64;
    char MSGTY_GETREPORTANDSTA = 0x65;
    char MSGTY_GETREPORTCOUNT  = 0x66;
    char MSGTY_LOADFACTORYDEFAULT = 0x67;
    char MSGTY_GETSTATUS = 0x68;
    char MSGTY_OPENRFTRANSMITTER = 0x69;
    char MSGTY_CLOSERFTRANSMITTER = 0x6a;
    char MSGTY_SETOUTPUT          = 0x6b;
    char MSGTY_RESET              = 0x6c;

    char MSGTY_TAGACCESS = 0x6d;        //标签直接存取命令
    char MSGTY_NOISEDETECTION = 0x6e;        //噪音检测命令
    char MSGTY_STOPRO = 0x6f;        //停止盘存
    char MSGTY_SAVECONFIG = 0x70;        //保存配置
    char MSGTY_GETBUFFER = 0x71;

    /**
     * Public so other classes can refer to the transparent-channel codes, which TransparentRead
     * and TransparentWrite put in their headers.
     */
    public static final char MSGTY_TRANSPARENT_WRITE = 0x82;
    public static final char MSGTY_TRANSPARENT_READ = 0x83;

    /**
     * Next message id to hand out; GetMsgIdFeed keeps it in 1..0xFFFF so an id of 0 is never sent.
     */
    private char m_msgIdFeed = 1;
    /**
     * Antenna byte sent with every noise-detection page; SetAcessAntenna changes it.
     */
    private byte m_accessAntenna = 1;

    /**
     * Shared by all locked commands and by TransparentWrite's reply; each command flushes them
     * first, so their contents are only valid until the next command.
     */
    public BufferPack pbSend = new BufferPack(512);
    public BufferPack pbRecv = new BufferPack(1024*50);
    /**
     * mRecvDataBuf collects a whole reply frame, header included, across several recv calls of at
     * most 256 bytes each (mTranBufferOnce); a frame over 50 KiB makes Transceive return -12.
     */
    private byte[] mRecvDataBuf = new byte[1024*50];
    private byte[] mTranBufferOnce = new byte[256];
    /**
     * Separate send buffer for transparent and tag-access frames, so building them does not
     * overwrite pbSend.
     */
    private BufferPack pbTranSend = new BufferPack();

    public DriverRD5100Net(){
        m_transport = new SSR100TCPTranp();
    }

    /**
     * Wire header with four 16-bit fields, each held in a char.
     */
    public class msg_hdr{
        public char id;
        public char type;
        public char status;
        public char length;

        public msg_hdr(){
            id          = 0;
            type        = 0;
            status      = 0;
            length      = 0;
        }

        /**
         * Serializes the fields low byte first; e.g. id 0x0102 gives buf[0]=0x02, buf[1]=0x01.
         */
        public byte[] GetFrame(){
            byte buf[] = new byte[8];
            buf[0] = (byte)(id & 0xff);
            buf[1] = (byte)(id >> 8 & 0xff);

            buf[2] = (byte)(type & 0xff);
            buf[3] = (byte)(type >> 8 & 0xff);

            buf[4] = (byte)(status & 0xff);
            buf[5] = (byte)(status >> 8 & 0xff);

            buf[6] = (byte)(length & 0xff);
            buf[7] = (byte)(length >> 8 & 0xff);

            return buf;
        }
    }

    /**
     * Returns the current id and then advances it; after 0xFFFF is handed out the counter wraps to
     * 0 and is reset to 1.
     */
    public char GetMsgIdFeed(){
        char id = m_msgIdFeed;
        m_msgIdFeed = (char)((m_msgIdFeed + 1) & 0xffff);
        if (m_msgIdFeed == 0)
            m_msgIdFeed = 1;
        return id;
    }

    @Override
    public int SetAcessAntenna(int AntennaID){
        // Only the low byte is kept, and nothing is sent to the reader here; the value takes
        // effect in the next CmdNoiseDetection request.
        m_accessAntenna = (byte)AntennaID;
        return 0;
    }

    public byte GetCurrentAccessAntenna(){
        return m_accessAntenna;
    }

    @Override
    public  int GetReaderInfor(StringBuffer Infor){
        byte[] byVersion = new byte[2];
        byte[] byProductType = new byte[4];
        byte[] bySerialnum = new byte[6];

        int iret = CmdGetDeviceInfor(byVersion,byProductType,bySerialnum);
        if (iret != 0)
            return iret;

        // Version bytes are little-endian and shown high byte first, e.g. {0x05,0x01} gives
        // "01.05"; only the low three product-type bytes and serial bytes 1..5 appear in the
        // string.
        String strFirmwareVersion = String.format("%02x.%02x",byVersion[1],byVersion[0]);
        String strProductType = String.format("%02X%02X%02X",byProductType[2],byProductType[1],byProductType[0]);
        String strSerial = String.format("%02X%02X%02X%02X%02X",
                bySerialnum[1],
                bySerialnum[2],
                bySerialnum[3],
                bySerialnum[4],
                bySerialnum[5]
                );
        // The caller's buffer receives "version:product:serial" appended to whatever it already
        // holds.
        String strInfo = String.format("%s:%s:%s",strFirmwareVersion,strProductType,strSerial);
        Infor.append(strInfo);
        return 0;
    }

    //取设备版本
    private int CmdGetDeviceInfor(byte[] byVersion, byte[] byProductType, byte[] bySerialnum){
        // The capability reply must hold at least 14 bytes: 2 version, 2 discarded, 4 product type
        // and 6 serial; a shorter reply returns -12.
        m_syncLock.lock();
        pbSend.flush();
        pbRecv.flush();

        msg_hdr hdr = new msg_hdr();
        hdr.id   = GetMsgIdFeed();
        hdr.type = MSGTY_GETCAPABILITY;
        pbSend.WriteData(hdr.GetFrame(),0,8);
        int iret = Transceive(hdr,pbSend,pbRecv,1000);
        if (iret != 0){
            m_syncLock.unlock();
            return iret;
        }
        if (pbRecv.readable_length() < 14){
            iret = -12;
            m_syncLock.unlock();
            return iret;
        }
        pbRecv.ReadData(byVersion,2);
        pbRecv.ReadData(null,2);
        pbRecv.ReadData(byProductType,4);
        pbRecv.ReadData(bySerialnum,6);
        m_syncLock.unlock();
        return 0;
    }

    @Override
    public  int OpenRFTransmitter(byte mAntId){//打开射频发射器
        m_syncLock.lock();
        pbSend.flush();
        pbRecv.flush();

        msg_hdr hdr = new msg_hdr();
        hdr.id   = GetMsgIdFeed();
        hdr.length = 1;
        hdr.type = MSGTY_OPENRFTRANSMITTER;
        pbSend.WriteData(hdr.GetFrame(),0,8);
        pbSend.WriteData(mAntId);
        int iret = Transceive(hdr,pbSend,pbRecv,1000);
        if (iret != 0){
            m_syncLock.unlock();
            return iret;
        }
        m_syncLock.unlock();
        return iret;
    }

    @Override
    public int CloseRFTransmitter(){//关闭射频发射器
        m_syncLock.lock();
        pbSend.flush();
        pbRecv.flush();

        msg_hdr hdr = new msg_hdr();
        hdr.id   = GetMsgIdFeed();
        hdr.length = 0;
        hdr.type = MSGTY_CLOSERFTRANSMITTER;
        pbSend.WriteData(hdr.GetFrame(),0,8);
        int iret = Transceive(hdr,pbSend,pbRecv,1000);
        if (iret != 0){
            m_syncLock.unlock();
            return iret;
        }
        m_syncLock.unlock();
        return iret;
    }

    private int CmdGetConfigBlock(byte cfgno,byte[] cfgbuf){
        m_syncLock.lock();
        pbSend.flush();
        pbRecv.flush();

        msg_hdr hdr = new msg_hdr();
        hdr.id   = GetMsgIdFeed();
        hdr.length = 0;
        hdr.type = MSGTY_CLOSERFTRANSMITTER;


        // Request payload is the one-byte block number; the reply must carry at least 16 bytes or
        // the method returns 12.
        hdr.id   = GetMsgIdFeed();
        hdr.type = MSGTY_GETCONFIG;
        hdr.status = 0;
        hdr.length = 1;

        pbSend.WriteData(hdr.GetFrame(),0,8);
        pbSend.WriteData(cfgno);

        int iret = Transceive(hdr,pbSend,pbRecv,1000);
        if (iret != 0){
            m_syncLock.unlock();
            return iret;
        }

        if (pbRecv.readable_length() < 16){
            iret = 12;
            m_syncLock.unlock();
            return iret;
        }

        // Copies 16 bytes, or fewer when cfgbuf is shorter.
        pbRecv.ReadData(cfgbuf,cfgbuf.length < 16 ? cfgbuf.length : 16);
        m_syncLock.unlock();
        return 0;
    }

    /**
     * Header length 19 counts the block number, a mask field and 16 data bytes, so cfgdata must
     * hold at least 16 bytes.
     */
    private int CmdSetConfigBlock(byte cfgno,char mask,byte[] cfgdata){
        m_syncLock.lock();
        pbSend.flush();
        pbRecv.flush();

        msg_hdr hdr = new msg_hdr();
        hdr.id   = GetMsgIdFeed();
        hdr.type = MSGTY_SETCONFIG;
        hdr.status = 0;
        hdr.length = 19;
        pbSend.WriteData(hdr.GetFrame(),0,8);
        pbSend.WriteData(cfgno);
        pbSend.WriteData(mask);
        pbSend.WriteData(cfgdata,0,16);

        int iret = Transceive(hdr,pbSend,pbRecv,1000);
        if (iret != 0){
            m_syncLock.unlock();
            return iret;
        }

        m_syncLock.unlock();
        return 0;
    }

    @Override
    public int WriteConfigBlock(int cfgno,byte[] cfgdata,int nSize,int mask){
        // Always sends a full 16-byte block: nSize 4 copies 4 bytes and leaves 12 zeros; anything
        // beyond 16 bytes is ignored.
        byte[] cfgblock= new byte[16];

        int nCopy = 16;
        if (nCopy > nSize)
            nCopy = nSize;
        for (int i = 0;i < nCopy;i++)
            cfgblock[i] = cfgdata[i];

        return CmdSetConfigBlock((byte)cfgno,(char)mask,cfgblock);
    }

    @Override
    public int SaveConfigBlock(int cfgno){
        // Sends only the one-byte block number, asking the reader to store that block.
        msg_hdr hdr = new msg_hdr();


        m_syncLock.lock();
        pbSend.flush();
        pbRecv.flush();

        hdr.id     = GetMsgIdFeed();
        hdr.type   = MSGTY_SAVECONFIG;
        hdr.status = 0;
        hdr.length = 1;
        pbSend.WriteData(hdr.GetFrame(),0,8);
        pbSend.WriteData((byte)cfgno);

        int iret = Transceive(hdr,pbSend,pbRecv,1000);
        if (iret != 0){
            m_syncLock.unlock();
            return iret;
        }

        m_syncLock.unlock();
        return 0;
    }

    @Override
    public int ReadCfgBlock(int cfgNo,byte[] cfgdata){
        byte[] cfgblock = new byte[16];
        int iret = CmdGetConfigBlock((byte)cfgNo,cfgblock);
        if (iret != 0)
            return iret;

        int nCopy = 16;
        if (nCopy > cfgdata.length)
            nCopy = cfgdata.length;

        for (int i = 0;i < nCopy;i++)
            cfgdata[i] = cfgblock[i];

        return 0;
    }

    @Override
    public int OnlineCheck(){//验证是否在线
        byte[] byVersion = new byte[2];
        byte[] byProductType = new byte[4];
        byte[] bySerialnum = new byte[6];


        int iret = CmdGetDeviceInfor(byVersion, byProductType, bySerialnum);
        if (iret != 0)
            return iret;

        int b0 = byVersion[0];
        int b1 = byVersion[1];
        if (b0 < 0)
            b0 += 256;
        if (b1 < 0)
            b1 += 256;

        // Bytes are made unsigned first; {0x05,0x01} gives 1*256 + 5 = 261.
        m_firmVer = b1 * 256 + b0;

        b0 = byProductType[0];
        b1 = byProductType[1];
        int b2 = byProductType[2];
        int b3 = byProductType[3];
        if (b0 < 0)
            b0 += 256;
        if (b1 < 0)
            b1 += 256;
        if (b2 < 0)
            b2 += 256;
        if (b3 < 0)
            b3 += 256;


        m_productType = b0 + b1 * 256 + b2 * 256 * 256 + b3 * 256 * 256 * 256;

        return iret;
    }

    //透明通道读
    public int TransparentRead(byte flag,BufferPack snd,BufferPack recv,char timeout){
        pbTranSend.flush();
        recv.flush();
        msg_hdr hdr = new msg_hdr();
        hdr.id = GetMsgIdFeed();
        hdr.type = MSGTY_TRANSPARENT_READ;
        hdr.length = (char)(snd.readable_length() + 3);
        pbTranSend.WriteData(hdr.GetFrame(),0,hdr.GetFrame().length);
        pbTranSend.WriteData(flag);
        pbTranSend.WriteData((byte)snd.readable_length());
        pbTranSend.WriteData(snd.GetReadtableBuffer(),0,snd.readable_length());
        pbTranSend.WriteData((byte)timeout);
        int iret = Transceive(hdr,pbTranSend,recv,1000);
        return iret;
    }

    //透明通道写
    public int TransparentWrite(byte flag,BufferPack snd,long delay){
        // Same framing as TransparentRead, with the delay byte last; the reply lands in pbRecv and
        // must carry no data beyond its flag.
        pbTranSend.flush();
        pbRecv.flush();

        msg_hdr hdr = new msg_hdr();
        hdr.id = GetMsgIdFeed();
        hdr.type = MSGTY_TRANSPARENT_WRITE;
        hdr.length = (char)(snd.readable_length() + 3);
        pbTranSend.WriteData(hdr.GetFrame(),0,hdr.GetFrame().length);
        pbTranSend.WriteData(flag);
        pbTranSend.WriteData((byte)snd.readable_length());
        pbTranSend.WriteData(snd.GetReadtableBuffer(),0,snd.readable_length());
        pbTranSend.WriteData((byte)delay);

        int iret = Transceive(hdr,pbTranSend,pbRecv,500);
        if (iret != 0)
            return iret;

        return  CheckTransparentReadResult(pbRecv,0);
    }

    /**
     * The first reply byte is a flag. If bit 0 is set and exactly one byte follows, that byte is
     * returned as the error, as a signed value. Otherwise success needs bytesNeedRecv of 0 or
     * exactly that many remaining bytes. Every other case, including an empty reply, returns -27.
     */
    public  int CheckTransparentReadResult(BufferPack recvpck,long bytesNeedRecv){
        if (recvpck.readable_length() > 0){
            byte flag = recvpck.ReadData();
            if ((flag & 1) > 0){
                if (recvpck.readable_length() == 1){
                    byte error = recvpck.ReadData();
                    return error;
                }
            }else {
                if (bytesNeedRecv == 0)
                    return 0;
                if (recvpck.readable_length() == bytesNeedRecv){
                    return 0;
                }
            }
        }

        return -27;
    }

    /**
     * Writes the first len bytes as space-separated hex to the Android log under the tag tips.
     */
    void Log(String tips,byte[] data,int len){
        StringBuffer sf = new StringBuffer();
        for (int i = 0;i < len;i++)
            sf.append(String.format("%02x ",data[i]));

        android.util.Log.i(tips, sf.toString());
    }

    /**
     * Sends the whole buffer and then polls the transport, appending chunks until a complete frame
     * whose id and type match the request has arrived. Returns -5 after timeout ms measured from
     * the send, -12 if the frame would exceed mRecvDataBuf, and -17 with m_LastReaderErrCode set
     * when the reply status is non-zero. Returns -35 if m_trancQuickExit is raised. On success,
     * recvbuf holds the payload only.
     */
    public  int  Transceive(msg_hdr reqphdr,BufferPack snddata,BufferPack recvbuf,long timeout){
        msg_hdr resphdr = new msg_hdr();

        m_LastReaderErrCode = 0;

        m_transport.ioctrol(1);

        Log("Send",snddata.GetReadtableBuffer(),snddata.readable_length());

        int iret = m_transport.send(snddata.GetBuffer(), snddata.getBufferLen(),0);//发包
        if (iret != 0) return iret;

        // recvbuf is cleared only after a successful send, so a failed send leaves it untouched.
        recvbuf.flush();

        long curTime = System.currentTimeMillis();
        long totalReturn = 0;//总的收到字节数

        Arrays.fill(mRecvDataBuf,(byte)0);
        while (!m_trancQuickExit) {
            if (System.currentTimeMillis() - curTime > timeout)
                return -5;

            while (true) {
                Arrays.fill(mTranBufferOnce, (byte) 0);
                int[] mReadLen = {mTranBufferOnce.length};
                int iret1 = m_transport.recv(mTranBufferOnce, mReadLen, 0);


                // A recv result of 0 means no more data for now, so the frame collected so far is
                // checked; other negative values except -12 abort the call.
                if (iret1 <= 0 && iret1 != -12) {
                    if (iret1 < 0) {
                        return iret1;
                    }
                    // Fewer than 8 bytes cannot hold a header, so it goes back to the outer loop
                    // to check the timeout and poll again.
                    if (totalReturn < 8)
                        break;

                    int b0 = mRecvDataBuf[0];
                    int b1 = mRecvDataBuf[1];
                    if (b0 < 0)
                        b0 += 256;
                    if (b1 < 0)
                        b1 += 256;
                    resphdr.id = (char) (b0 + b1 * 256);

                    b0 = mRecvDataBuf[2];
                    b1 = mRecvDataBuf[3];
                    if (b0 < 0)
                        b0 += 256;
                    if (b1 < 0)
                        b1 += 256;
                    resphdr.type = (char) (b0 + b1 * 256);

                    b0 = mRecvDataBuf[4];
                    b1 = mRecvDataBuf[5];
                    if (b0 < 0)
                        b0 += 256;
                    if (b1 < 0)
                        b1 += 256;
                    resphdr.status = (char) (b0 + b1 * 256);

                    b0 = mRecvDataBuf[6];
                    b1 = mRecvDataBuf[7];
                    if (b0 < 0)
                        b0 += 256;
                    if (b1 < 0)
                        b1 += 256;
                    resphdr.length = (char) (b0 + b1 * 256);
                    // If the id or type differ, or the declared payload has not fully arrived, it
                    // keeps polling; e.g. length 14 needs totalReturn of at least 22.
                    if (resphdr.id != reqphdr.id ||
                            resphdr.type != reqphdr.type ||
                            resphdr.length > totalReturn - 8
                    )
                        break;

                    Log("Recv", mRecvDataBuf, (int) totalReturn);
                    if (resphdr.status != 0) {
                        m_LastReaderErrCode = resphdr.status;
                        return -17;
                    }

                    // Every byte after the header is copied, including any beyond the declared
                    // length.
                    recvbuf.WriteData(mRecvDataBuf, 8, (int) (totalReturn - 8));
                    return 0;
                } else if (iret1 == -12) {
                    // recv result -12 is treated as a chunk of mReadLen[0] bytes to keep, not as
                    // an error.
                    int i = mReadLen[0] + (int) totalReturn;
                    if (i > mRecvDataBuf.length)
                        return -12;

                    System.arraycopy(mTranBufferOnce, 0, mRecvDataBuf, (int) totalReturn, mReadLen[0]);
                    totalReturn += mReadLen[0];
                } else {
                    if (totalReturn + iret1 > mRecvDataBuf.length)
                        return -12;

                    System.arraycopy(mTranBufferOnce, 0, mRecvDataBuf, (int) totalReturn, iret1);
                    totalReturn += iret1;
                }
            }
        }//while

        // Reached only through m_trancQuickExit; clearing the flag lets the next call run
        // normally.
        m_trancQuickExit = false;
        return -35;
    }

    @Override
    public int LoadFactoryDefault(){
        m_syncLock.lock();

        pbSend.flush();
        pbRecv.flush();

        msg_hdr hdr = new msg_hdr();
        hdr.id   = GetMsgIdFeed();
        hdr.type = MSGTY_LOADFACTORYDEFAULT;
        pbSend.WriteData(hdr.GetFrame(),0,8);
        int iret = Transceive(hdr,pbSend,pbRecv,1000);
        if (iret != 0){
            m_syncLock.unlock();
            return iret;
        }

        m_syncLock.unlock();
        return iret;
    }

    @Override
    public int CmdNoiseDetection(byte[] noisebuf,int[] bufSize){
        int iret;
        byte flag = 0;
        int bufLeft = bufSize[0];
        int idx = 0;


        m_syncLock.lock();
        while(true){
            pbSend.flush();
            pbRecv.flush();

            msg_hdr hdr = new msg_hdr();

            hdr.id = GetMsgIdFeed();
            hdr.length = 2;
            hdr.type = MSGTY_NOISEDETECTION;
            pbSend.WriteData(hdr.GetFrame(),0,8);
            pbSend.WriteData(m_accessAntenna);
            pbSend.WriteData(flag);

            iret = Transceive(hdr,pbSend,pbRecv,1000);
            if (iret != 0){
                m_syncLock.unlock();
                bufSize[0] = 0;
                return iret;
            }
            if (pbRecv.readable_length() < 2){
                iret = -12;
                m_syncLock.unlock();
                bufSize[0] = 0;
                return iret;
            }

            byte recvFlag = pbRecv.ReadData();
            // The count byte is unsigned, so one page carries 0..255 bytes.
            int bytesCopy = pbRecv.ReadData();
            if (bytesCopy < 0)
                bytesCopy += 256;
            if (pbRecv.readable_length() < bytesCopy){
                iret = -12;
                m_syncLock.unlock();
                bufSize[0] = 0;
                return iret;
            }

            if (bytesCopy > 0){
                byte[] dat = new byte[bytesCopy];
                pbRecv.ReadData(dat,bytesCopy);
                // Bytes beyond the remaining space are read and dropped; bufLeft then reaches 0
                // and paging stops.
                if (bytesCopy > bufLeft)
                    bytesCopy = bufLeft;

                System.arraycopy(dat,0,noisebuf,idx,bytesCopy);
            }

            bufLeft -= bytesCopy;
            idx += bytesCopy;

            if (bufLeft <= 0){
                iret = 0;
                bufSize[0] = idx;
                break;
            }

            if (recvFlag != 1) {
                bufSize[0] = idx;
                break;
            }

            flag = 1;
        }

        m_syncLock.unlock();
        return iret;
    }

    @Override
    public int DetectNoise(int[] voltage,int[] dataSize){
        byte[] bufferData;
        int[] bufferSize = new int[1];
        int iret;

        bufferSize[0] = dataSize[0] * 2;
        bufferData = new byte[bufferSize[0]];

        iret = CmdNoiseDetection(bufferData,bufferSize);
        if (iret != 0)
            return iret;
        if (dataSize[0] % 2 != 0)
            return -27;

        // Each sample is a little-endian 16-bit value scaled by 3.22265625 and truncated; raw 1000
        // gives 3222.
        dataSize[0] = bufferSize[0] / 2;
        for (int i = 0;i < dataSize[0];i++){
            int b0,b1;
            b0 = bufferData[i * 2];
            b1 = bufferData[i * 2 + 1];
            if (b0 < 0)
                b0 += 256;
            if (b1 < 0)
                b1 += 256;

            voltage[i] = b0 + b1 * 256;
            voltage[i] = (int)(voltage[i] * 3.22265625);
        }

        return 0;
    }

    @Override
    public int GetNoiseLevel(byte AntennaID,int[] min,int[] avg,int[] max){
        int iret;

        if (GetAntennaInterfaceCount() > 0){
            iret = SetAcessAntenna(AntennaID);
            if (iret != 0)
                return iret;
        }
        int dataSize[] = new int[1];
        int voltage[] = new int[2048];

        dataSize[0] = voltage.length;
        iret = DetectNoise(voltage, dataSize);
        if (iret != 0)
            return  iret;

        min[0] = dataSize[0] > 0 ? voltage[0] : 0;
        max[0] = 0;
        int m_total = 0;
        for (int i = 0;i < dataSize[0];i++){
            m_total += voltage[i];
            if (min[0] > voltage[i])
                min[0] = voltage[i];
            if (max[0] < voltage[i])
                max[0] = voltage[i];
        }

        avg[0] = dataSize[0] > 0 ? m_total / dataSize[0] : 0;
        return 0;
    }

    /**
     * Builds and reports one tag. Air protocol key 1 is the same key PICC_Inventory uses for
     * ISO15693 parameters. uid must hold at least 8 bytes. The chip type stays 0 when no layer is
     * registered under that key. The tag is silently dropped if create_12 returns null.
     */
    private void AddNewTag(byte antid,byte dsfid,byte[] uid){
        long aip_type = 1L;
        long picc_type = 0;


        L0_IdentifyDataIso15693 idf_data = new L0_IdentifyDataIso15693();
        System.arraycopy(uid,0,idf_data.m_uid,0,8);

        L0_APL papl = m_L0RFID.GetAPL(aip_type);
        if (papl != null)
            picc_type = papl.IdentifyTag(idf_data);

        // The UID string follows the byte order of uid, which CmdGetStatusAndReports has already
        // reversed.
        String strUID = String.format("%02X%02X%02X%02X%02X%02X%02X%02X",uid[0],uid[1],uid[2],uid[3],uid[4],uid[5],uid[6],uid[7]);
        ISO15693TagDataReport pTDR = ISO15693TagDataReport.create_12();
        if (pTDR != null){
            pTDR.m_AIPType = aip_type;
            pTDR.m_PICCType = picc_type;
            pTDR.m_AntID = antid;
            pTDR.m_Identifier = strUID;
            pTDR.m_dsfid = dsfid;
            System.arraycopy(uid,0,pTDR.m_uid,0,8);

            OnInventoryPICCFound(pTDR);
        }
    }

    @Override
    public int PICC_Inventory(byte AIType,byte[] AntennaIDs,int mTimeout,SpecInvenParamSet InvenParams){
        m_syncLock.lock();

        if (mTimeout <= 0)
            mTimeout = defaultInventoryTimeout;

        ClearTDRManager();

        int iret = 0;
        int AntennaCount;
        int i;

        SpecInvenParamSet pInvenParams = InvenParams;
        if (pInvenParams == null)
            pInvenParams = m_DefInvenParams;

        long antsel = 0;
        if (AntennaIDs != null){
            AntennaCount = AntennaIDs.length;
            for (i = 0; i < AntennaCount; i++){
                if (AntennaIDs[i] < 1 || AntennaIDs[i] > 32)
                    continue;

                // Antenna n sets bit n-1; {1,3} gives mask 5, and IDs outside 1..32 are skipped.
                antsel |= (1 << (AntennaIDs[i] - 1));
            }
        }

        SpecAirProtocInvenParam aipInvnParamSpec;
        aipInvnParamSpec = pInvenParams.GetAirProtocolInvnParam(1L);
        if (aipInvnParamSpec != null){
            SpecAIPInvenParamISO15693 aipInvParmISO15693 = (SpecAIPInvenParamISO15693)aipInvnParamSpec;
            byte afi = 0;
            if (aipInvParmISO15693.m_enableAFI)
                afi = aipInvParmISO15693.m_AFI;

            //启动
            iret = CmdStartReaderOperation((int)antsel,afi);
            if (iret != 0){
                m_syncLock.unlock();
                return iret;
            }

            //开始取标签
            char cursor = 0;
            while (true){
                byte[] sta = new byte[1];
                long[] numGetted = new long[1];
                long[] numLeft = new long[1];

                iret = CmdGetStatusAndReports(mTimeout,cursor,sta,numGetted,numLeft);
                // Stops on any error, or when the reader status is 0 and it either returned
                // nothing or has nothing left.
                if (iret != 0 ||
                        (sta[0] == 0 && numGetted[0] == 0) ||
                        (sta[0] == 0 && numLeft[0] == 0)){
                    break;
                }
                // The cursor advances by the reports received and wraps at 16 bits.
                cursor += numGetted[0];
            }
        }

        OnInventoryFinish();
        m_syncLock.unlock();
        return iret;//返回盘存标签函数
    }


    /**
     * Callers must already hold m_syncLock. Header length 9 covers the leading zero, the antenna
     * mask and the AFI byte, and the reader gets up to 10 s to acknowledge.
     */
    private int CmdStartReaderOperation(int antSelected,byte afi){
        pbSend.flush();
        pbRecv.flush();

        msg_hdr hdr = new msg_hdr();
        hdr.id   = GetMsgIdFeed();
        hdr.type = MSGTY_STARTRO;
        hdr.length = 9;

        pbSend.WriteData(hdr.GetFrame(),0,8);
        pbSend.WriteData(0);
        pbSend.WriteData(antSelected);
        pbSend.WriteData(afi);

        int iret = Transceive(hdr,pbSend,pbRecv,10000);
        return iret;
    }

    /**
     * The reply starts with a status byte and three 16-bit fields: finished, remaining and CRC, 7
     * bytes in all, or -11. With no records after them it returns 0 without setting getted or
     * left, so the caller's zeros keep the cursor still.
     */
    private int CmdGetStatusAndReports(int timeout,char cursor, byte[] status,long[] getted, long[] left){
        pbSend.flush();
        pbRecv.flush();

        msg_hdr hdr = new msg_hdr();
        hdr.id = GetMsgIdFeed();
        hdr.type = MSGTY_GETREPORTANDSTA;
        hdr.length = 2;

        pbSend.WriteData(hdr.GetFrame(),0,8);
        pbSend.WriteData(cursor);

        int iret = Transceive(hdr,pbSend,pbRecv,timeout);
        if (iret != 0)
            return iret;

        if (pbRecv.readable_length() < 7)
            return -11;

        UINT16 finished = new UINT16((char)0);
        UINT16 leave    = new UINT16((char)0);
        UINT16 crc      = new UINT16((char)0);
        status[0] = pbRecv.ReadData();
        pbRecv.ReadData(finished);
        pbRecv.ReadData(leave);
        pbRecv.ReadData(crc);

        if (pbRecv.readable_length() <= 0)
            return 0;

        // The CRC covers the record bytes after the 7-byte prefix, and a mismatch returns -18
        // before any tag is reported.
        int tmpChkSum = cal_crc16_ext(pbRecv.GetReadtableBuffer(),0,pbRecv.GetReadtableBuffer().length);
        if (tmpChkSum != crc.getValue()){
            return -18;
        }
        getted[0] = finished.getValue();
        left[0]   = leave.getValue();

        // Each record is 10 bytes: antenna, DSFID and an 8-byte UID that is reversed before
        // reporting; a trailing partial record is ignored.
        while (pbRecv.readable_length() >= 10){
            byte[] uid = new byte[8];

            byte antid  = pbRecv.ReadData();
            byte dsfid  = pbRecv.ReadData();
            pbRecv.ReadData(uid,8);
            GFunction.BytesReverse(uid,uid.length);

            AddNewTag(antid,dsfid,uid);
        }
        return 0;
    }

    //CRC16校验，反向多项式0x8408
    private static char cal_crc16_ext(byte[] pCrcData, int offset,int pLen)
    {
        // CRC-16 with initial value 0xFFFF, reflected polynomial 0x8408 and no final XOR; zero
        // length returns 0 instead of 0xFFFF.
        int CRC=0xffff;
        int POLYNOMIAL=0x8408;

        if(pLen==0)return 0;
        for(int i=0;i<pLen;i++)
        {
            CRC = CRC ^((int)pCrcData[i + offset]&0xFF);
            for(int j=0;j<8;j++)
            {
                if((CRC&0x01)!=0)CRC=(CRC>>1)^POLYNOMIAL;
                else CRC>>=1;
            }
        }

        return (char)CRC;
    }

    @Override
    int AirProtocolLayerInit(){
        RD5100NET_APL_ISO15693 aplIso15693 = RD5100NET_APL_ISO15693.create();
        if (aplIso15693 != null){
            aplIso15693.m_reader = this;

            RD5100NET_PICC_ICODESLI icodesli = RD5100NET_PICC_ICODESLI.create();
            if (icodesli != null){
                icodesli.m_apl = aplIso15693;
                icodesli.m_reader = this;
                aplIso15693.RegisterPicc(icodesli);
            }

            RD5100NET_PICC_ICODESLIX icodeslix = RD5100NET_PICC_ICODESLIX.create();
            if (icodeslix != null){
                icodeslix.m_apl = aplIso15693;
                icodeslix.m_reader = this;
                aplIso15693.RegisterPicc(icodeslix);
            }

            RD5100NET_PICC_ICODESLIX2 icodeslix2 = RD5100NET_PICC_ICODESLIX2.create();
            if (icodeslix2 != null){
                icodeslix2.m_apl = aplIso15693;
                icodeslix2.m_reader = this;
                aplIso15693.RegisterPicc(icodeslix2);
            }

            AN_5100NET_PICC_ST25DV04K_JF st25DV04K = AN_5100NET_PICC_ST25DV04K_JF.create();
            if (st25DV04K != null){
                st25DV04K.m_apl = aplIso15693;
                st25DV04K.m_reader = this;
                aplIso15693.RegisterPicc(st25DV04K);
            }

            m_L0RFID.RegisterAPL(aplIso15693);
        }
        return super.AirProtocolLayerInit();
    }

    //标签访问
    public int TagAccessTransceive(BufferPack sndParm,BufferPack recvResult) {
        // Unlike the other commands, the header length comes from sndParm.getBufferLen() and the
        // whole of sndParm is appended; the reply payload goes to recvResult with a 1500 ms limit.
        pbTranSend.flush();
        msg_hdr hdr = new msg_hdr();
        hdr.id   = GetMsgIdFeed();
        hdr.type = MSGTY_TAGACCESS;
        hdr.length = (char)sndParm.getBufferLen();
        pbTranSend.WriteData(hdr.GetFrame(),0,8);
        pbTranSend.WriteData(sndParm);

        int iret = Transceive(hdr,pbTranSend,recvResult,1500);
        return iret;
    }

    @Override
    public boolean IsSupportNoiseDetect(){
        return true;
    }
}
