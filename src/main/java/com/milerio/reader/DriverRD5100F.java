/*
 * Drives an RD5100F reader over one of several transports using a framed block protocol with a CRC
 * on every frame. Public commands such as GetReaderInfor, FridgeInventory and FridgeDownloadTag
 * build a payload in snd_packet and hand it to transceive. transceive places it behind a 4-byte
 * header, IBlock_Transceive sets the sequence bit and checks the reply header, and CommTransceive
 * fills in length, address and CRC, sends, then feeds received bytes into a 512-byte ring that
 * ParseIncomeData scans for a valid frame. All these steps share the RD5100F_COMM state in hCom,
 * which holds the send and receive buffers, the ring and the NS/NR sequence bits. OpenCom must
 * succeed before any command: it opens the port, builds hCom and sends a resync block that zeroes
 * both sequence bits.
 */
package com.milerio.reader;

import android.util.Log;

import com.milerio.anapi.FridgeTag;
import com.milerio.anapi.GFunction;
import com.milerio.basetype.UINT16;
import com.milerio.basetype.UINT8;
import com.milerio.l0.L0_PICC_HANDLE;
import com.milerio.spec.SpecConnectParams;
import com.milerio.spec.SpecInvenParamSet;
import com.milerio.spec.SpecTagAccess;
import com.milerio.transport.BufferPack;
import com.milerio.transport.IComm;
import com.milerio.transport.Transport_Bluetooth;
import com.milerio.transport.Transport_Hid;
import com.milerio.transport.Transport_SerialPort;
import com.milerio.transport.Transport_TcpClient;
import com.milerio.utility.TagOperateHandle;

import java.util.List;

public  class DriverRD5100F extends ADReader {
    public static final byte CMD_READCFGBLK = (byte) 0x01;
    public static final byte CMD_WRITECFGBLK = (byte) 0x02;
    public static final byte CMD_SETCFBLKLOCKSTA = (byte) 0x03;
    public static final byte CMD_READCFBLKLOCKSTA = (byte) 0x04;
    public static final byte CMD_LOADFACTORYSETTING = (byte) 0x05;
    public static final byte CMD_RESET = (byte) 0x06;
    public static final byte CMD_SETSERIAL = (byte) 0x07;
    public static final byte CMD_GETSYSINFO = (byte) 0x08;
    public static final byte CMD_STARTBOOTCODE = (byte) 0x09;
    public static final byte CMD_GETNOSIELEVEL = (byte) 0x0A;
    public static final byte CMD_DEVICECHECK = (byte) 0x0B;
    public static final byte CMD_CHECKANTSWR = (byte) 0x0C;
    public static final byte CMD_FRIDGEINVENTROY = (byte) 0x20;
    public static final byte CMD_GETRESTCARGO = (byte) 0x21;
    public static final byte CMD_DOWNLOADCARGODATA = (byte) 0x22;

    /**
     * Ring of raw received bytes. writePos is where the next chunk lands, readPos is where the
     * next frame scan starts, and cursor is a scan position used only on the working copies made
     * in ParseIncomeData.
     */
    class CIR_BUFFER
    {
        public long size;
        public long readPos;
        public long writePos;
        public long overflow;
        public long cursor;
        public byte[] Buffer;
        public CIR_BUFFER()
        {
            size = 0;
            readPos = 0;
            writePos = 0;
            overflow = 0;
            cursor = 0;
            Buffer = null;
        }

    };

    /**
     * Per-connection protocol state. sndBuf and rcvBuf are 256 bytes each, so a whole frame (SOF,
     * length, address, PCB, payload and 2 CRC bytes) must fit in 256. rcvPopIdx and rcvPopLeft
     * walk through the frame last copied into rcvBuf.
     */
    class RD5100F_COMM
    {
        public byte[] sndBuf;
        public byte[] rcvBuf;
        public UINT16 sndLen;
        public UINT16 rcvLen;
        public UINT16 rcvPopLeft;
        public UINT16 rcvPopIdx;
        public CIR_BUFFER cbParser;
        public UINT8 NS;
        public UINT8 NR;
        public UINT8 DAD;
        public UINT8 hTag;

        public RD5100F_COMM()
        {
            sndLen = new UINT16((char) 0);
            rcvLen = new UINT16((char) 0);
            rcvPopLeft = new UINT16((char) 0);
            rcvPopIdx = new UINT16((char) 0);
            cbParser = new CIR_BUFFER();
            NS = new UINT8((byte) 0);
            NR = new UINT8((byte) 0);
            DAD = new UINT8((byte) 0);
            hTag = new UINT8((byte) 0);
        }
    }

    /**
     * Active transport. It is null until OpenCom runs and is cleared again by a successful Close.
     */
    private IComm m_if;
    private RD5100F_COMM hCom;
    /**
     * Copy of the last payload sent by transceive, kept so IBlock_Transceive can resend it after
     * the reader asks for a resync.
     */
    byte[] lastpacket;

    private final static int COMMTYPE_TCP=1;
    private final static int COMMTYPE_COM=2;
    private final static int COMMTYPE_BLUETOOTH=3;
    private final static int COMMTYPE_HID=4;

    /**
     * The send pack holds one request payload. The 50 KiB receive pack collects the payload of one
     * reply at a time.
     */
    public DriverRD5100F()
    {
        m_if = null;
        hCom = null;
        snd_packet = new BufferPack(512);
        recv_packet = new BufferPack(50*1024);
        lastpacket =null;
    }

    @Override
    public String GetDeviceName() {
        return "RD5100F";
    }


    /**
     * Maps the transport class to 1 (TCP), 2 (serial), 3 (Bluetooth) or 4 (HID), and returns 0
     * when nothing is open or the class is not one of these.
     */
    @Override
    public int RDR_GetCommType()
    {
        if(m_if==null)
            return 0;
        if(m_if instanceof  Transport_Bluetooth)
            return COMMTYPE_BLUETOOTH;
        if(m_if instanceof  Transport_TcpClient)
            return  COMMTYPE_TCP;
        if(m_if instanceof  Transport_SerialPort)
            return  COMMTYPE_COM;
        if(m_if instanceof  Transport_Hid)
            return  COMMTYPE_HID;
        return 0;
    }
    @Override
    public int Close() {
        // Returns 0 when nothing is open. m_if is dropped only when the disconnect reports 0, so
        // after a failed disconnect a retry uses the same transport.
        if( m_if ==null)
            return 0;
        int iret = m_if.DisConnect();
        if (iret == 0) {
            m_if = null;
        }

        return iret;
    }

    @Override
    public int GetReaderInfor(StringBuffer retInfo) {
        UINT16 respflg = new UINT16((char) 0);
        byte[] byVersion = new byte[2];
        byte[] byProductType = new byte[3];
        byte[] bySerialnum = new byte[5];
        byte []byHardVersion = new byte[2];
        /*   UINT16(Respond Flags)
             UINT8*3(产品代码)
             UINT8*2(Firmware Version)
             UINT8*2(Hardware Version)
             UINT8*5(serial Number)
        */

        m_syncLock.lock();
        snd_packet.flush();
        recv_packet.flush();
        snd_packet.WriteData((byte) CMD_GETSYSINFO);
        // The 16-bit value 1 follows the command byte as the request argument.
        snd_packet.WriteData((char) 1);
        int iret = transceive((byte) CMD_GETSYSINFO, snd_packet, recv_packet, 1000);
        if (iret != 0) {
            m_syncLock.unlock();
            return iret;
        }

        // 14 = 2 flag bytes + 3 product + 2 firmware + 2 hardware + 5 serial bytes. Shorter
        // replies give -12.
        if (recv_packet.readable_length() < 14) {
            iret = -12;
            m_syncLock.unlock();
            return iret;
        }

        recv_packet.ReadData(respflg);
        // A response flag other than 1 is reported as -27.
        if (respflg.getValue() != 1) {
            iret = -27;
            m_syncLock.unlock();
            return iret;
        }
        recv_packet.ReadData(byProductType, 3);
        recv_packet.ReadData(byVersion, 2);
        // The hardware version is read only to advance to the serial number and does not appear in
        // the returned string.
        recv_packet.ReadData(byHardVersion, 2);
        recv_packet.ReadData(bySerialnum, 5);

        String strFirmwareVersion = String.format("%02x.%02x", byVersion[0], byVersion[1]);
        String strProductType = String.format("%02X%02X%02X", byProductType[0], byProductType[1], byProductType[2]);
        String strSerial = String.format("%02X%02X%02X%02X%02X", bySerialnum[0], bySerialnum[1], bySerialnum[2], bySerialnum[3], bySerialnum[4]);

        // The result is appended as firmware:product:serial. For example, firmware bytes 01 02,
        // product 0A 0B 0C and serial 01 02 03 04 05 give "01.02:0A0B0C:0102030405".
        String strInfo = String.format("%s:%s:%s",strFirmwareVersion,strProductType,strSerial);
        retInfo.append( strInfo);

        m_syncLock.unlock();
        return 0;
    }

    @Override
    int AirProtocolLayerInit() {
        return 0;
    }

    @Override
    int LowLevelInit() {
        return 0;
    }

    @Override
    public int LoadFactoryDefault() {
        return  0;
    }


    @Override
    public int OpenCom(String sPort,
                       int nBaund,
                       String sParity,
                       byte bytClntAddr) {
        // m_if is set before Connect, so Close can still reach this transport if the resync step
        // below fails.
        Transport_SerialPort m_com = new Transport_SerialPort();
        m_if = m_com;
        int iret = 0;

        // A failed port open returns the transport's own code, and hCom is left unchanged.
        iret = m_com.Connect(sPort, nBaund, sParity);
        if (iret != 0) {
            return iret;
        }
        hCom = RD5100F_CommOpen();
        if (hCom == null) {
            return -2;
        }
        // After the port opens, a resync block must get a valid reply. If it does not, the port is
        // closed and -2 is returned.
        iret = RD5100F_Connect();
        if (iret != 0) {
            Close();
            return -2;
        }

        return iret;
    }

    /**
     * Builds fresh protocol state with both sequence bits at 0, destination address 0xFF and a
     * 512-byte parse ring. Each frame read from the transport is at most 256 bytes, which is why
     * the ring's 512 bytes are enough for cirbuf_push.
     */
    private  RD5100F_COMM RD5100F_CommOpen()
    {
        byte[] p = null;
        RD5100F_COMM h = new RD5100F_COMM();

        h.sndBuf = new byte[256];
        h.rcvBuf = new byte[256];
        h.NR.setValue((byte) 0);
        h.NS.setValue((byte) 0);
        h.DAD.setValue((byte) 0xFF);

        p = new byte[512];
        cirbuf_init(h.cbParser, 512, p);

        return h;
    }

    private int RD5100F_Connect()
    {
        return SBlock_Resync(hCom);
    }

    /**
     * Starts a new exchange. It empties the send length, the ring and the received length, and
     * resets the transport input stream so stale bytes from an earlier exchange cannot be parsed
     * as this reply.
     */
    private void  INIT_SEND()
    {
        hCom.sndLen.setValue((char) 0);
        cirbuf_flush(hCom.cbParser);
        hCom.rcvLen.setValue((char) 0);

        m_if.ResetInputStream();
    }

    /**
     * Rewinds both positions to 0 while keeping the buffer and size. Returns -1 for a null ring.
     */
    private static int cirbuf_flush(CIR_BUFFER circular_buf)
    {
        int retval = 0;
        if(circular_buf!=null)
        {
            circular_buf.writePos=0;
            circular_buf.readPos=0;
            circular_buf.overflow=0;
        }
        else{
            retval=-1;
        }
        return retval;
    }

    /**
     * Reserves the 4 header bytes (SOF, length, address, PCB). CommTransceive fills them in later,
     * so payload pushes start at index 4.
     */
    private  void OFFSET_HEADER()
    {
        hCom.sndLen.setValue((char) SIZEOF_FRAMEHEADER());
    }
    /**
     * 返回frameHeader size
     */
    private int SIZEOF_FRAMEHEADER()
    {
        return 4;
    }

    /**
     * PCB layout: bits 7-6 both set mark an S-block, bit 5 marks a response, and the low bits
     * carry the S-block type.
     */
    private static final byte T1_S_BLOCK = ((byte) 0xC0);	// 11000000

    private static final byte T1_S_RESPONSE = ((byte) 0x20);// 00100000

    private static final byte T1_S_RESYNC = ((byte) 0x00);
    /**
     * Keeps the top two bits of pcb and puts the low 6 bits of cmd under them. For example, 0xC0
     * with RESYNC 0x00 gives 0xC0.
     */
    private static byte T1_S_SET_CMD(byte pcb, byte cmd)
    {
        return (byte) (pcb | (cmd & 0x3f));
    }

    /**
     * Every frame starts with 0xFA. ParseIncomeData skips bytes until it finds this value.
     */
    private static final byte T1_SOF = ((byte) 0xFA);	// Start Of Frame

    /**
     * Writes never consult readPos, so size must not exceed the ring size. Here 256-byte chunks go
     * into a 512-byte ring. Wrap example: size 512, writePos 506, 10 bytes: 6 go at the end, 4 at
     * the start, and writePos becomes 4.
     */
    private static int cirbuf_push(CIR_BUFFER circular_buf, byte[] buffer, int size)
    {
        if (circular_buf==null)return 0;
        long nextWritePos = circular_buf.writePos+size;
        if(nextWritePos<=circular_buf.size)
        {
            System.arraycopy(buffer, 0,circular_buf.Buffer,(int)circular_buf.writePos,size);

        }
        else
        {
            long  itmp = circular_buf.size-circular_buf.writePos;
            System.arraycopy(buffer, 0,circular_buf.Buffer,(int)circular_buf.writePos,(int)itmp);
            System.arraycopy(buffer, (int)itmp,circular_buf.Buffer,0,(int)(nextWritePos-circular_buf.size));

        }

        // A write that ends exactly at size wraps writePos to 0, not size.
        if( nextWritePos >= circular_buf.size)
            circular_buf.writePos = nextWritePos-circular_buf.size;
        else
            circular_buf.writePos = nextWritePos;
        return size;
    }

    /**
     * CRC16 checksum (polynomial 0x8408) over pLen bytes starting at offset.
     */
    private static char cal_crc16_ext(byte[] pCrcData, int offset, int pLen) {
        int i, j;
        // Initial value 0xFFFF, no final XOR, and the bits of each byte are processed least
        // significant first against 0x8408.
        int CRC = 0xFFFF;
        int POLYNOMIAL = 0x8408;
        // An empty range returns 0, not the initial 0xFFFF.
        if (pLen == 0) {
            return 0;
        }

        for (i = 0; i < pLen; i++) {
            CRC ^= pCrcData[i + offset] & 0x00ff;

            for (j = 0; j < 8; j++) {
                if ((CRC & 0x01) != 0) {
                    CRC = (CRC >> 1) ^ POLYNOMIAL;
                } else {
                    CRC = CRC >> 1;
                }
            }
        }
        return (char) CRC;
    }



    /**
     * Appends one byte at sndLen. There is no bound check, so callers must stay within the
     * 256-byte sndBuf.
     */
    private void  PUSH_SEND_BYTE(byte val)
    {
        hCom.sndBuf[hCom.sndLen.getValue()] = val;
        hCom.sndLen.setValue((char) (hCom.sndLen.getValue() + 1));
    }


    /// <remarks>HANDLE接口模式通信复位</remarks>
    private int SBlock_Resync(  RD5100F_COMM hCom)
    {
       // Sends a header-only S-block of type RESYNC and accepts only an S-block response of the
       // same type. On success both NS and NR go back to 0, so the next I-block goes out with
       // sequence 0.
       frameHeader pHdr= new frameHeader();
        int iret = 0;
        // The order matters: INIT_SEND zeroes sndLen, then OFFSET_HEADER moves it to 4, so the
        // frame carries no payload.
        INIT_SEND();
        OFFSET_HEADER();
        byte pcb = T1_S_BLOCK;
        pcb = T1_S_SET_CMD(pcb, T1_S_RESYNC);
        hCom.rcvLen.setValue((char) 0);

        iret = CommTransceive(pcb, 500);
        if (iret != 0)
        {
            Log.d("RL8000","CommTransceive fail 1\n");
            return iret;

        }

        // Returns -12 when the reply is shorter than the 4-byte frame header.
        INIT_RCV_POP(hCom);
        if (hCom.rcvPopLeft.getValue() < SIZEOF_FRAMEHEADER())
        {
            Log.d("RL8000","CommTransceive fail  2 \n");
            return -12;
        }

        byte[] byDes = GET_POP_CUR(hCom, 4);
        pHdr.sof = byDes[0];
        pHdr.len = byDes[1];
        pHdr.rid = byDes[2];
        pHdr.pcb = byDes[3];
        // Only the response bit and the type nibble are checked here. A reply that fails either
        // check gives -3.
        if (!T1_S_IS_RESPONSE(pHdr.pcb))
        {
            Log.d("RL8000","CommTransceive fail  3 \n");
            return -3;
        }


        if (T1_S_TYPE(pHdr.pcb) != T1_S_RESYNC)
        {
            Log.d("RL8000","CommTransceive fail  4 \n");
            return -3;
        }

        hCom.NR.setValue((byte) 0);
        hCom.NS.setValue((byte) 0);

        Log.d("RL8000","CommTransceive ok \n");
        return iret;
    }

    /**
     * Attaches ptr as storage of the given size and rewinds both positions. Returns -1 on a null
     * ring, null storage or zero size.
     */
    private int cirbuf_init(CIR_BUFFER circular_buf, long size, byte[]  ptr)
    {
        if (circular_buf==null||ptr==null||size==0)return-1;
        circular_buf.Buffer= ptr;
        circular_buf.size=size;
        circular_buf.readPos=0;
        circular_buf.writePos=0;
        circular_buf.overflow=0;
        return 0;
    }

    private void  PUSH_SEND_PTR(byte[] buf,int nSize)
    {
        // Copies nSize bytes after the bytes already queued, so the header reserved by
        // OFFSET_HEADER stays in front.
        System.arraycopy(buf, 0,hCom.sndBuf,hCom.sndLen.getValue(),nSize);
        hCom.sndLen.setValue((char) (hCom.sndLen.getValue() + nSize));
    }

    private boolean T1_S_IS_RESPONSE(byte pcb)
    {
        return (pcb & T1_S_RESPONSE) != 0;
    }

    /**
     * Masks the low 4 bits, while T1_S_SET_CMD writes up to 6 bits.
     */
    private byte T1_S_TYPE(byte pcb)
    {
        return (byte) (pcb & 0x0f);
    }

    /**
     * rcvPopLeft is made the same UINT16 object as rcvLen, not a copy. Popping therefore also
     * lowers rcvLen, and INIT_SEND's reset of rcvLen also zeroes rcvPopLeft.
     */
    private void INIT_RCV_POP(RD5100F_COMM h)
    {
        h.rcvPopLeft = h.rcvLen;
        h.rcvPopIdx.setValue((char) 0);
    }

    /**
     * Peeks without advancing rcvPopIdx. The result is cut to rcvPopLeft bytes, so callers check
     * rcvPopLeft before indexing the result.
     */
    private byte[]  GET_POP_CUR(RD5100F_COMM h,int LenToGet)
    {
        byte[] mDest=null;
        int byLen = LenToGet;
        if (h.rcvPopLeft.getValue() < byLen) {
            byLen = h.rcvPopLeft.getValue();
        }
        mDest=new byte[byLen];
        int idx = h.rcvPopIdx.getValue();
        for (int i = 0; i < mDest.length; i++) {
            mDest[i] = h.rcvBuf[idx + i];
        }
        return mDest;
    }

    /**
     * Every exchange waits at least 1000 ms. A shorter timeout is raised to 1000.
     */
    private int CommTransceive(byte pcb, long timeout) {
        if( timeout < 1000)
            timeout = 1000;
        byte[] tmpbuf = new  byte[256];
        hCom.sndBuf[0] = T1_SOF;
        // The length byte counts everything after SOF, including the 2 CRC bytes. For example, a
        // 2-byte payload gives sndLen 6 and length 6 - 1 + 2 = 7.
        hCom.sndBuf[1] = (byte) (hCom.sndLen.getValue() - 1 + 2);
        hCom.sndBuf[2] = hCom.DAD.getValue();
        hCom.sndBuf[3] = pcb;

        char chksum = 0;
        // The CRC covers the length, address, PCB and payload (sndLen - 1 bytes from index 1). It
        // is appended low byte first, as ParseIncomeData expects in replies.
        chksum = cal_crc16_ext(hCom.sndBuf, 1, hCom.sndLen.getValue() - 1);

        PUSH_SEND_BYTE((byte) (chksum & 0xFF));
        PUSH_SEND_BYTE((byte) (chksum >> 8 & 0xFF));

        int readyToSnd = hCom.sndLen.getValue();
        int iret;
        char nSend;
        char nRW;
        long curTime;

        // The lock is held from send until a frame is parsed or the timeout expires, so two
        // exchanges cannot interleave on the ring.
        m_syncLock.lock();
        nSend = (char) this.m_if.Send(hCom.sndBuf, 0 , readyToSnd);
        // The transport's Send is treated as successful only when it returns 0. Anything else
        // gives -2.
        if (nSend != 0) {
            iret = -2;
            m_syncLock.unlock();
            return iret;
        }
        curTime = System.currentTimeMillis();
        while (true) {
            // Each received chunk is pushed into the ring and the whole unread part is rescanned.
            // This lets a frame that arrives in several chunks complete on a later pass.
            nRW = (char) this.m_if.Receive(tmpbuf, tmpbuf.length);
            if (nRW > 0) {
                cirbuf_push(hCom.cbParser, tmpbuf,nRW);
                if (ParseIncomeData(hCom)) {
                    iret = 0;
                    m_syncLock.unlock();
                    return iret;
                }
            }

            // The timeout is measured from the send, not from the last received byte. It gives -5.
            if ((System.currentTimeMillis() - curTime) > timeout) {
                iret = -5;
                m_syncLock.unlock();
                return iret;
            }
        }
    }


    /** Scans the receive buffer for a complete frame with a valid CRC and copies it to rcvBuf. **/
    private boolean ParseIncomeData(RD5100F_COMM h) {
        CIR_BUFFER cb;
        long readPos;
        long writePos;
        int implePos = -1;
        // The scan works on a copy of the ring positions, so the real ring changes only through
        // the readPos assignments below.
        cb = new CIR_BUFFER();
        readPos = h.cbParser.readPos;
        writePos = h.cbParser.writePos;
        cb.readPos= readPos ;
        cb.writePos=writePos;
        cb.Buffer=h.cbParser.Buffer;
        cb.size=h.cbParser.size;
        byte sof;
        int theFrmlen;
        int theCbcLen;
        int cursorPos;
        int newPos;
        char calcCrc;
        char recvCrc;

        if (readPos == writePos)
            return false;

        boolean blRet = false;

        for (cb.cursor = cb.readPos; cb.cursor != cb.writePos; )
        {

            cursorPos = (int) cb.cursor;
            sof = cb.Buffer[(int)cb.cursor];
            if (sof != T1_SOF)
            {
                CBCS_MOVE_NEXT(cb);
                continue;
            }

            // The cursor now points at the length byte. If the data ends right after SOF, the
            // frame start is remembered so the next call rescans from it.
            CBCS_MOVE_NEXT(cb);

            if (CBCS_IS_END(cb))
            {
                if( implePos == -1)
                    implePos = cursorPos;
                break;
            }

            // Converts the length byte to 0..255.
            byte frmlen = (byte) (cb.Buffer[(int)cb.cursor]&0xff);
            theFrmlen = frmlen;
            if(theFrmlen<0)
                theFrmlen=256+theFrmlen;
            byte miniFrmLen = T1_MINI_FRAME_SIZE;

            // A length below 5 cannot hold address, PCB and CRC, so this SOF is treated as data
            // and the scan continues from the length byte.
            if (theFrmlen < miniFrmLen - 1)
            {
                continue;
            }

            theCbcLen = CBCS_GET_LEN(cb);
            if(theCbcLen<0)
                theCbcLen=256+theCbcLen;
            // theCbcLen counts the bytes from the length byte to writePos. If fewer than the
            // announced length are present, the frame is incomplete and the first such SOF is
            // remembered.
            if (theFrmlen > theCbcLen) {
                if(implePos==-1)
                    implePos = cursorPos;
                continue;
            }

            h.rcvBuf[0] = sof;

            // The frame (length byte through CRC) is copied to rcvBuf starting at index 1, with
            // SOF already at index 0. For length 7, rcvBuf receives 8 bytes.
            CBCS_READ(cb, h.rcvBuf, 1, theFrmlen);
            // The CRC covers rcvBuf[1] through rcvBuf[theFrmlen - 2], and the received CRC sits in
            // the last two bytes. For length 7, the CRC covers 5 bytes and is read from rcvBuf[6]
            // and rcvBuf[7].
            calcCrc = cal_crc16_ext(h.rcvBuf,
                    1,
                    theFrmlen - 2);
            recvCrc = (char) ((h.rcvBuf[theFrmlen + 1 - 2]& 0xFF)|((h.rcvBuf[theFrmlen + 1 - 1] << 8)& 0xFF00));
            // A CRC mismatch keeps scanning from the length byte, so a real frame that starts
            // inside the rejected bytes can still be found.
            if (calcCrc != recvCrc)
            {
                continue;
            }
            // rcvLen counts SOF plus the frame without its CRC. For length 7 it is 6, which covers
            // the 4-byte header and 2 body bytes.
            h.rcvLen.setValue((char) (theFrmlen + 1 - 2));
            blRet = true;
            // cursor still points at the length byte, so cursor + length is the index just past
            // the CRC. It can exceed size when the frame wraps.
            newPos = (int) (cb.cursor + theFrmlen);
            if (newPos >= cb.size) {
                h.cbParser.readPos = newPos-cb.size;

            }
            else
                h.cbParser.readPos=h.cbParser.writePos;

            return blRet;
        }


        // When no frame is found, the scanned bytes are dropped unless an incomplete frame was
        // seen. In that case the next scan restarts at its SOF.
        if (implePos == -1)
            h.cbParser.readPos = cb.writePos;
        else
            h.cbParser.readPos = implePos;

        return blRet;
    }


    /**
     * Copies up to bytesToRead bytes following the wrap, stopping at writePos, then restores the
     * cursor so the caller's position is unchanged. Returns the number of bytes copied.
     */
    private int CBCS_READ(CIR_BUFFER pcb, byte[] pMEM, int offset, int bytesToRead) {
        int i = 0;
        int bc = (int) pcb.cursor;
        while (bytesToRead > 0 && pcb.cursor != pcb.writePos) {
            pMEM[offset+i] = pcb.Buffer[(int)pcb.cursor];
            i++;
            bytesToRead--;
            CBCS_MOVE_NEXT(pcb);
        }

        pcb.cursor = bc;
        return i;
    }

    /**
     * Returns the unread bytes from cursor to writePos across the wrap. For size 512, cursor 506
     * and writePos 4 it returns 10. Equal positions mean empty.
     */
    private int CBCS_GET_LEN(CIR_BUFFER pcb)
    {
        int left;
        if (pcb.cursor <= pcb.writePos)
            left =(int)( pcb.writePos - pcb.cursor);
        else
            left = (int) (pcb.size - pcb.cursor + pcb.writePos);

        return left;
    }

    /// <summary>
    /// CircularBufferCursor Move to Next DataPosition
    /// </summary>
    private void CBCS_MOVE_NEXT(CIR_BUFFER pcb)
    {
        // Advances one byte and wraps to 0 at size.
        pcb.cursor++;
        if (pcb.cursor >= pcb.size)
            pcb.cursor = 0;
    }


    /** Cursor Position at the End of DataSet **/
    private boolean CBCS_IS_END(CIR_BUFFER pcb) {
        return  (pcb.cursor == pcb.writePos)?true:false;
    }

    /// <remarks>HANDLE接口IBlock模式通信</remarks>
    private int IBlock_Transceive(byte cmd, long timeout)
    {
        // Sends the queued payload as an I-block tagged with the current NS bit. It accepts only
        // an I-block reply whose sequence bit matches NR and whose command echoes cmd. On return
        // 0, the pop position sits just after the 3-byte response header, so the rest is the
        // command payload.
        frameHeader pHdr = new frameHeader();

        IBlockRespHeader pIBRespHdr = new IBlockRespHeader();
        byte pcb = T1_I_BLOCK;
        pcb = T1_I_SET_NS(pcb, hCom.NS.getValue());

        hCom.rcvLen.setValue((char) 0);
        int iret = CommTransceive(pcb, timeout);
        // Only a reply that was framed correctly toggles NS below. A -35 result toggles it too,
        // but other failures leave it unchanged.
        if (iret == -35) {
            T1_I_INC_SN(hCom.NS);
            return iret;
        }

        if (iret != 0)
            return iret;

        T1_I_INC_SN(hCom.NS);
        INIT_RCV_POP(hCom);
        if (hCom.rcvPopLeft.getValue() < SIZEOF_FRAMEHEADER()) {
            return -12;
        }

        byte[] byDes = GET_POP_CUR(hCom, 4);

        pHdr.sof = byDes[0];
        pHdr.len = byDes[1];
        pHdr.rid = byDes[2];
        pHdr.pcb = byDes[3];

        // The S-block test must come first: T1_IS_R_BLOCK checks only bit 7, so an S-block (0xC0)
        // would also pass it.
        if (!T1_IS_I_BLOCK(pHdr.pcb)) {
            if (T1_IS_S_BLOCK(pHdr.pcb))
                return -3;
            else if (T1_IS_R_BLOCK(pHdr.pcb)) {
                // An R-block with bit 1 set makes the driver resync, which zeroes NS and NR,
                // rebuild the send buffer from lastpacket and retry the whole exchange
                // recursively. There is no limit on how many retries this can cause.
                if (T1_IS_R_BLOCK_NOT_SYNC(pHdr.pcb)) {
                    iret = RD5100F_Connect();
                    if (iret == 0) {
                        INIT_SEND();
                        OFFSET_HEADER();
                        PUSH_SEND_PTR(lastpacket, lastpacket.length);
                        return IBlock_Transceive(cmd, timeout);
                    } else
                        return iret;
                } else
                    return -3;
            } else
                return -3;
        }

        // A reply with the wrong sequence bit gives -1. NR is toggled only for an accepted reply,
        // so the next reply must carry the other bit.
        if (hCom.NR.getValue() != T1_I_GET_NS(pHdr.pcb)) {
            return -1;
        }
        hCom.NR.setValue((byte) (hCom.NR.getValue() ^ 1));
        RCV_POP_PTR(hCom, null, (char) SIZEOF_FRAMEHEADER());
        if (hCom.rcvPopLeft.getValue() < SIZEOF_IBLOCKRESPHEADER()) {
            return -12;
        }

        byDes = GET_POP_CUR(hCom, SIZEOF_IBLOCKRESPHEADER());
        pIBRespHdr.cmd = byDes[0];
        // The status is a 16-bit value stored low byte first after the echoed command byte.
        pIBRespHdr.sta = (char)((byDes[1] & 0xFF)|((byDes[2] & 0xFF)<<8));
        if (pIBRespHdr.cmd != cmd)
            return -3;

        // Status 0x30 maps to -39. Any other nonzero status is saved through SetLastReaderErrCode
        // and reported as -17.
        if (pIBRespHdr.sta != 0) {
            if (pIBRespHdr.sta == 0x30) {
                iret = -39;
            } else {
                SetLastReaderErrCode(pIBRespHdr.sta);
                iret = -17;
            }
            return iret;
        }
        RCV_POP_PTR(null, SIZEOF_IBLOCKRESPHEADER());
        return 0;
    }

    private final static byte T1_I_SN_MASK = 0x01;

    /**
     * Reads bit 6 of pcb as 0 or 1.
     */
    private byte T1_I_GET_NS(byte pcb) {
        return (byte) ((pcb & T1_I_NS) >> 6);
    }

    /**
     * Advances the pop position of hCom by up to nPop bytes, optionally copying them out first.
     * The count is cut to what is left, and the number actually popped is returned.
     */
    private int RCV_POP_PTR(byte[] buf,  int nPop) {
        if (nPop > hCom.rcvPopLeft.getValue())
            nPop = hCom.rcvPopLeft.getValue();

        if (buf != null)
            System.arraycopy(hCom.rcvBuf, hCom.rcvPopIdx.getValue(), buf, 0, nPop);

        hCom.rcvPopIdx.setValue((char)(hCom.rcvPopIdx.getValue() + nPop));
        hCom.rcvPopLeft.setValue((char)(hCom.rcvPopLeft.getValue() - nPop));
        return nPop;
    }

    /**
     * Same clamp-copy-advance as the other overload, but on the state passed in h.
     */
    private int RCV_POP_PTR(  RD5100F_COMM h,   byte[] buf,   char nPop) {
        if (nPop > h.rcvPopLeft.getValue())
            nPop = h.rcvPopLeft.getValue();

        if (buf != null)
            System.arraycopy(h.rcvBuf,h.rcvPopIdx.getValue(), buf,0,nPop);


        h.rcvPopIdx.setValue((char)(h.rcvPopIdx.getValue() + nPop));
        h.rcvPopLeft.setValue((char)(h.rcvPopLeft.getValue() - nPop));
        return nPop;
    }


    /**
     * Flips the sequence bit between 0 and 1.
     */
    private void T1_I_INC_SN(UINT8 sn)
    {
        byte b=(byte)(sn.getValue() ^ T1_I_SN_MASK);
        sn.setValue( b );
    }

    /**
     * With ns 1, bit 6 (0x40) is set. With ns 0, the mask is 0 and pcb is returned unchanged,
     * which leaves bit 6 clear for the I-block base 0x00.
     */
    private static byte T1_I_SET_NS(byte pcb, byte ns) {
        return (byte) (ns == 0 ? pcb & ~(T1_I_NS & ns << 6) : pcb | (T1_I_NS & ns << 6));
    }
    /**
     * An I-block is any PCB with bit 7 clear.
     */
    private boolean T1_IS_I_BLOCK(byte pcb) {
        return (pcb & 0x80) == 0 ? true : false;
    }
    private boolean T1_IS_S_BLOCK(byte pcb) {
        return (pcb & T1_S_BLOCK) == T1_S_BLOCK ? true : false;
    }
    private static final byte T1_R_BLOCK = ((byte) 0x80);	// 10000000
    private final static byte T1_I_NS = (byte) 0x40;
    private final static byte T1_I_BLOCK = (byte) 0x00;

    private static boolean T1_IS_R_BLOCK(byte pcb) {
        return (pcb & T1_R_BLOCK) == T1_R_BLOCK ? true : false;
    }
    /**
     * Tests bit 1 of the PCB. It is meaningful only after the R-block test has passed.
     */
    private static boolean T1_IS_R_BLOCK_NOT_SYNC(byte pcb) {
        return (pcb & 0x02) == 0x02 ? true : false;
    }

    private static int SIZEOF_IBLOCKRESPHEADER(){
       return 3;
    }
    /**
     * The fields follow the 3-byte I-block reply header: echoed command, then 16-bit status.
     */
    class IBlockRespHeader {
        public byte cmd ;
        public char sta ;
        public IBlockRespHeader()
        {
            cmd = 0;
            sta = (char) 0;
        }
    };

    /**
     * The smallest frame is SOF, length, address, PCB and 2 CRC bytes. ParseIncomeData therefore
     * needs a length byte of at least 5.
     */
    private static final byte T1_MINI_FRAME_SIZE = 6;

    public BufferPack snd_packet;
    public BufferPack recv_packet;
    /**
     * Runs one request and reply. The bytes written to snd are sent as the I-block payload, and on
     * success the reply bytes after the response header are appended to recv. Callers flush both
     * packs first, and the payload must fit in the 250 bytes left in sndBuf.
     */
    public int transceive(byte reqCmd, BufferPack snd, BufferPack recv, long timeout) {
        int iret;
        INIT_SEND();
        OFFSET_HEADER();
        // lastpacket is replaced only for a non-empty payload. After an empty request, a
        // resync-triggered resend uses the previous payload.
        if (snd.getBufferLen() > 0) {
            lastpacket = new byte[snd.getBufferLen()] ;
            System.arraycopy(snd.GetBuffer(), 0, lastpacket, 0, snd.getBufferLen());
        }
        PUSH_SEND_PTR(snd.GetBuffer(), snd.getBufferLen());
        iret = IBlock_Transceive(reqCmd, timeout);
        if (iret != 0)
            return iret;

        // After IBlock_Transceive, rcvPopLeft holds only the command payload, because the frame
        // and response headers have already been popped.
        int  recvLen = hCom.rcvPopLeft.getValue();
        if (recvLen > 0) {
            byte[] dataRecv = GET_POP_CUR(hCom, recvLen);
            recv.WriteData(dataRecv,0, dataRecv.length);
        }
        return iret;
    }
    /**
     * Header fields in wire order: SOF, length, address, PCB.
     */
    class frameHeader {
        public byte sof ;
        public byte len ;
        public byte rid ;
        public byte pcb;
        public frameHeader()
        {
            sof = (byte)0;
            len = (byte)0;
            rid = (byte)0;
            pcb = (byte)0;
        }
    }


 /**
  * Returns 0 without any exchange with the reader.
  */
 @Override
 public int PICC_Connect(SpecConnectParams Params, TagOperateHandle retPICCHandle) {
     return 0;
 }

    @Override
    public int FridgeInventory(byte mode,byte mask)
    {
        UINT16 numTotal=new UINT16((char) 0);
        UINT8 numTransfer=new UINT8((byte) 0);
        UINT8 dLen=new UINT8((byte) 0);
        byte option=0;
        // The option byte packs bits 0-2 of mode, bits 0-2 of mask shifted to bits 3-5, and bits
        // 6-7 of mode. For example, mode 0x41 and mask 2 give 0x01 | 0x10 | 0x40 = 0x51.
        option =(byte) (option |( mode&0x07));
        option =(byte) (option |(mask&0x07)<<3);
        option =(byte)(option | (mode&0xC0));
        m_syncLock.lock();
        snd_packet.flush();
        recv_packet.flush();
        snd_packet.WriteData((byte)CMD_FRIDGEINVENTROY);
        snd_packet.WriteData(option);
        // The inventory request gets a 45 s timeout, while follow-up requests get 2 s.
        int iret = transceive((byte)CMD_FRIDGEINVENTROY,snd_packet,recv_packet, 45000);
        if( iret!=0)
        {
            m_syncLock.unlock();
            return  iret;
        }
        // The first reply starts with a 16-bit total, the count of records in this reply and the
        // per-record length, which makes up the 4 bytes checked here.
        if ( recv_packet.readable_length()<4)
        {
            iret=-12;
            m_syncLock.unlock();
            return  iret;
        }
        recv_packet.ReadData(numTotal);
        recv_packet.ReadData(numTransfer);
        recv_packet.ReadData(dLen);
        // Each record is dLen bytes: one antenna/status byte followed by dLen - 1 UID bytes. A
        // zero length, or fewer bytes than count × length, gives -12.
        if (dLen.getValue() < 1
                || recv_packet.readable_length() < numTransfer.getValue() * dLen.getValue())
        {
            iret=-12;
            m_syncLock.unlock();
            return  iret;
        }

        byte[] uid = new byte[dLen.getValue()-1];
        char hasTransferNum=(char) (numTransfer.getValue() <0?numTransfer.getValue()+256:numTransfer.getValue());
        for (int i = 0; i < numTransfer.getValue(); i++) {
            FridgeTag pTDR = FridgeTag.create(dLen.getValue()-1);
            if (pTDR != null) {
                UINT8 antSta=new UINT8((byte) 0);
                recv_packet.ReadData(antSta);
                recv_packet.ReadData(uid,uid.length);
                System.arraycopy(uid, 0,pTDR.uid,0,pTDR.uid.length);
                // The top 2 bits of the status byte become sta and the low 6 bits become the
                // antenna number. For example, 0x45 gives sta 1 and antenna 5.
                pTDR.sta =(byte)(antSta.getValue()>>6);
                pTDR.m_Identifier= GFunction.encodeHexStr(uid);
                pTDR.m_AntID=(byte)(antSta.getValue()&0x3F);
                 OnInventoryPICCFound(pTDR);
            }
        }
        // While fewer records than the announced total have arrived, further batches are
        // requested. Each batch reply has only the count and the length bytes before its records.
        while (hasTransferNum < numTotal.getValue())
        {
            snd_packet.flush();
            recv_packet.flush();
            snd_packet.WriteData((byte)CMD_GETRESTCARGO);
            snd_packet.WriteData(0);

            int iretTransfer = transceive((byte)CMD_GETRESTCARGO,snd_packet,recv_packet, 2000);
            if (iretTransfer != 0) {
                m_syncLock.unlock();
                return iretTransfer;
            }
            if (recv_packet.readable_length() < 2) {
                iretTransfer = -12;
                m_syncLock.unlock();
                return iretTransfer;
            }
            recv_packet.ReadData(numTransfer);
            recv_packet.ReadData(dLen);
            if (dLen.getValue() < 1
                    || recv_packet.readable_length() < numTransfer.getValue() * dLen.getValue()) {
                iretTransfer = -12;
                m_syncLock.unlock();
                return iretTransfer;
            }
            // The UID buffer is reallocated only if a later batch reports a different record
            // length.
            if (uid.length != dLen.getValue() - 1) {
                uid = new byte[dLen.getValue() - 1];
            }
            for (int i = 0; i < numTransfer.getValue(); i++) {
                FridgeTag pTDR = FridgeTag.create(dLen.getValue() - 1);
                if (pTDR != null) {
                    UINT8 antSta = new UINT8((byte) 0);
                    recv_packet.ReadData(antSta);
                    recv_packet.ReadData(uid, uid.length);
                    System.arraycopy(uid, 0, pTDR.uid, 0, pTDR.uid.length);
                    pTDR.sta = (byte) (antSta.getValue() >> 6);
                    pTDR.m_Identifier = GFunction.encodeHexStr(uid);
                    pTDR.m_AntID = (byte) (antSta.getValue() & 0x3F);
                    OnInventoryPICCFound(pTDR);
                }
            }
            hasTransferNum=(char) (hasTransferNum+numTransfer.getValue());
        }

        // The call succeeds only when the number of reported tags equals the announced total. A
        // mismatch gives -27.
        if(GetTagReportCount()!=numTotal.getValue())
        {
            iret=-27;
            m_syncLock.unlock();
            return  iret;
        }
        iret=0;
        m_syncLock.unlock();
       return  iret;
    }

    @Override
    public int FridgeDownloadTag(byte type, List<FridgeTag> reports)
    {
        // Sends the tags in batches of up to 15 and then sends a closing frame. The control byte
        // carries type in its high nibble and a phase in its low bits: 1 for the first batch, 2
        // for later ones, 3 for the close. For example, 20 tags give a batch of 15 with phase 1, a
        // batch of 5 with phase 2, and a close with count 0.
        UINT16 numTotal=new UINT16((char) reports.size());
        char numHasSend=0;
        m_syncLock.lock();
        while(numHasSend<numTotal.getValue())
        {
            snd_packet.flush();
            recv_packet.flush();
            UINT8 canSend=new UINT8((byte)0);
            char numRest=(char) (numTotal.getValue() - numHasSend<0?numTotal.getValue() - numHasSend+256: numTotal.getValue() - numHasSend);
            if(numRest>15)
                canSend.setValue((byte) 15);
            else
                canSend.setValue((byte)numRest);
            snd_packet.WriteData((byte)CMD_DOWNLOADCARGODATA);
            if(numHasSend==0)
                snd_packet.WriteData((byte)((type<<4)|1));
            else
                snd_packet.WriteData((byte)((type<<4)|2));
            // Then comes the record count, followed by the record length: UID length plus one
            // antenna byte, taken from the first tag so every tag is assumed to have that UID
            // length.
            snd_packet.WriteData(canSend.getValue());
            //磁标数据长度
            if(reports.size()>0)
                snd_packet.WriteData((byte) (reports.get(0).uid.length+1));
            else
                snd_packet.WriteData((byte) 9);
            // Each record is the antenna number followed by the UID bytes.
            for(int i=numHasSend;i<(canSend.getValue()+numHasSend);i++ )
            {
                snd_packet.WriteData( reports.get(i).m_AntID);
                snd_packet.WriteData(reports.get(i).uid,0,reports.get(i).uid.length);
            }
            int iret = transceive((byte)CMD_DOWNLOADCARGODATA,snd_packet,recv_packet, 2000);
            if(iret!=0)
            {
                m_syncLock.unlock();
                return  iret;
            }
            numHasSend=(char)(numHasSend+canSend.getValue());

        }
        // An empty list sends no frames at all, not even the close, and returns 0.
        if(numHasSend>0)
        {
            snd_packet.flush();
            recv_packet.flush();
            snd_packet.WriteData((byte)CMD_DOWNLOADCARGODATA);
            snd_packet.WriteData((byte) ((type << 4) | 3));
            snd_packet.WriteData((byte) 0);
            if(reports.size()>0)
                snd_packet.WriteData((byte) (reports.get(0).uid.length+1));
            else
                snd_packet.WriteData((byte) 9);
            int iret = transceive((byte)CMD_DOWNLOADCARGODATA,snd_packet,recv_packet, 2000);
            if(iret!=0)
            {
                m_syncLock.unlock();
                return  iret;
            }
        }
        int iret=0;
        m_syncLock.unlock();
        return  iret;
    }

    @Override
    public int PICC_Access(L0_PICC_HANDLE hPICC, SpecTagAccess tagAccess) {
        return 0;
    }



    @Override
    public int OnlineCheck() {
        return 0;
    }

    /**
     * Returns 0 without any exchange with the reader.
     */
    @Override
    public int PICC_Inventory(byte AIType,byte[] AntennaIDs,int mTimeout ,SpecInvenParamSet InvenParams) {
        return 0;
    }

}
