/*
 * Turns one reader link into a framed, socket-like byte channel. A connect method picks the link
 * class held in m_if and sets the node address in m_remoteAddr; only when the link opens does it
 * create the ring buffer and the raw read buffer, so send and recv must follow a successful
 * connect. ll_send wraps each payload as 0x05, length, address, payload and a little-endian CRC16.
 * ll_recv reads raw bytes into the ring buffer, ParseFrame pulls out one CRC-checked frame, and
 * recv hands that frame's payload to the caller, keeping any part that does not fit in m_lastdata
 * for the next call.
 */
package com.milerio.transport;

import android.util.Log;

import java.util.Arrays;

public class CommTransport {
    /**
     * Sets the size of the ring buffer, the raw read array and m_lastdata, and caps each single
     * Receive call.
     */
    protected static final int INPU_RAW_BUF_SIZE = 1024;
    public static final int COMMTYPE_TCP = 1;
    public static final int COMMTYPE_COM = 2;
    public static final int COMMTYPE_BLUETOOTH = 3;
    public static final int COMMTYPE_HID = 4;
    public static final int IOCTRL_PURGECOMM = 1;
    public static final int IOCTRL_TERMINATE_WAIT = 2;
    public static final int IOCTRL_RESET_WAIT = 3;
    /**
     * A minimum frame holds SOF, length and address bytes, three data bytes and two CRC bytes. It
     * is the smallest frame whose length field passes ParseFrame's check of at least 7, since the
     * length byte excludes the SOF (7 + 1 = 8).
     */
    public static final int MINI_FRAME_SIZE = 8;    //最小的帧长度

    private BufferPack m_lastdata = new BufferPack(INPU_RAW_BUF_SIZE);       //因为读取数据需要匹配用户输入的size，所以需要一个缓冲区存储后续的数据。

    //输入缓冲区
    protected RingBuffer m_recvedBuffer = null;         //接收到的数据缓冲区
    protected byte[] m_bufferForRead = null;            //直接从联结读取数据的缓冲区
    protected IComm m_if = null;
    /**
     * Its node address is written into every outgoing frame and filters incoming ones; 0xFF
     * accepts frames from any address.
     */
    protected SockaddrAnSer m_remoteAddr = new SockaddrAnSer();


    /**
     * m_if is replaced before the connection attempt, so after a failed connect it holds the new,
     * unopened link and getCommType reports that link's type.
     */
    public int connectBluetoolth(String BluetoolAddr){
        m_if = new Transport_Bluetooth();
        Transport_Bluetooth m_bluetool = (Transport_Bluetooth)m_if;
        m_remoteAddr.setNad((byte)0xff);
        int iret = m_bluetool.Connect(BluetoolAddr);
        if(iret == 0) {
            m_recvedBuffer = new RingBuffer(INPU_RAW_BUF_SIZE);
            m_bufferForRead = new byte[INPU_RAW_BUF_SIZE];
        }

        return iret;
    }

    /**
     * The addr argument becomes the node address that ll_send stamps on frames and that ll_recv
     * expects back.
     */
    public int connectCom(String sPath, int m_baud, String sFrame, byte addr){
        m_if = new Transport_SerialPort();
        Transport_SerialPort m_com = (Transport_SerialPort)m_if;
        m_remoteAddr.setNad(addr);
        int iret = m_com.Connect(sPath, m_baud, sFrame);
        if(iret == 0){
            m_recvedBuffer = new RingBuffer(INPU_RAW_BUF_SIZE);
            m_bufferForRead = new byte[INPU_RAW_BUF_SIZE];
        }
        return iret;
    }

    public int connectZTEK(int port, int baud, String frame, byte addr){
        m_if = new Transport_Ztek();
        Transport_Ztek m_com = (Transport_Ztek)m_if;
        m_remoteAddr.setNad(addr);
        int iret = m_com.Connect(port, baud, frame);
        if(iret == 0){
            m_recvedBuffer = new RingBuffer(INPU_RAW_BUF_SIZE);
            m_bufferForRead = new byte[INPU_RAW_BUF_SIZE];
        }
        return iret;
    }

    /**
     * Unlike the other connect methods, this one sets the node address to 0xFF only when the
     * connection succeeds.
     */
    public int connectNetClent(String remoteIp, int remotePort){
        m_if = new Transport_TcpClient();
        Transport_TcpClient m_tcp = (Transport_TcpClient)m_if;
        int iret = m_tcp.Connect(remoteIp, remotePort);
        if(iret == 0){
            m_remoteAddr.setNad((byte)0xff);
            m_recvedBuffer = new RingBuffer(INPU_RAW_BUF_SIZE);
            m_bufferForRead = new byte[INPU_RAW_BUF_SIZE];
        }

        return iret;
    }

    /**
     * The HID variants leave m_remoteAddr as it was.
     */
    public int connectUsb(String usbDes){
        m_if = new Transport_Hid();
        Transport_Hid m_hid = (Transport_Hid)m_if;
        int iret = m_hid.Connect(usbDes);
        if(iret == 0){
            m_recvedBuffer = new RingBuffer(INPU_RAW_BUF_SIZE);
            m_bufferForRead = new byte[INPU_RAW_BUF_SIZE];
        }

        return iret;
    }

    /**
     * Report sizes are applied only after the link opens, with the same value passed as both
     * arguments of setReportSize.
     */
    public int connectUsb(String usbDes, int reportSize){
        m_if = new Transport_Hid();
        Transport_Hid m_hid = (Transport_Hid)m_if;
        int iret = m_hid.Connect(usbDes);
        if(iret == 0){
            m_recvedBuffer = new RingBuffer(INPU_RAW_BUF_SIZE);
            m_bufferForRead = new byte[INPU_RAW_BUF_SIZE];
            m_hid.setReportSize(reportSize, reportSize);
        }

        return iret;
    }

    /**
     * Returns 0 when no link exists or when the link is none of the four listed classes; if one
     * class extends another, the order of the instanceof tests decides the code.
     */
    public int getCommType(){
        if(m_if == null)
            return 0;
        if(m_if instanceof Transport_Bluetooth){
            return COMMTYPE_BLUETOOTH;
        }
        else if(m_if instanceof Transport_TcpClient){
            return COMMTYPE_TCP;
        }
        else if(m_if instanceof Transport_SerialPort){
            return COMMTYPE_COM;
        }else if(m_if instanceof Transport_Hid){
            return COMMTYPE_HID;
        }

        return 0;
    }

    /**
     * Returns 2 when nothing is connected. m_if is cleared only after a 0 result, so a failed
     * disconnect leaves the link in place for another attempt; the buffers are kept either way.
     */
    public int disConnect() {
        if (m_if == null)
            return 2;
        int iret = m_if.DisConnect();
        if (iret == 0)
            m_if = null;

        return iret;
    }

    /**
     * 从联结读取数据
     * 该方法主要功能是适配用户自定义的数据读取长度模拟socket读取。
     *
     * @param buf
     * @param len
     * @param flags
     * @return 读取的长度，0 无数据，-2联结错误，-12用户读取的长度不足，数据被截断，剩余数据留待下次读取
     */
    public int recv(byte[] buf, int[] len, int flags) {

        int iret = 0;
        boolean truncated = false;

        //先返回上次未读完的数据
        int read_len = m_lastdata.readable_length();

        // Payload left from an earlier frame is served before any new read, so data comes out in
        // arrival order. For example, a 10-byte payload read with len[0] = 4 copies 4 bytes and
        // returns -12, and a later call with len[0] = 8 returns the other 6.
        if (read_len > 0) {
            if (len[0] < read_len) {
                read_len = len[0];
                truncated = true;
            }

            m_lastdata.ReadData(buf, read_len);

            if (truncated)
                iret = -12;
            else
                iret = read_len;

            len[0] = read_len;
            return iret;
        }

        // This point is reached only when the leftover is fully consumed, so resetting both
        // cursors loses nothing and keeps the 1024-byte buffer from filling up.
        m_lastdata.flush();
        iret = ll_recv(m_lastdata);
        // A frame addressed to another node gives a positive frame length but no payload, so this
        // branch then copies 0 bytes and returns 0.
        if (iret > 0) {
            read_len = m_lastdata.getBufferLen();
            if (len[0] < read_len) {
                read_len = len[0];
                truncated = true;
            }

            m_lastdata.ReadData(buf, read_len);

            if (truncated)
                iret = -12;
            else
                iret = read_len;

            len[0] = read_len;
            return iret;
        }

        // A zero result, or the -2 link error from ll_recv, is passed through with len[0] cleared.
        len[0] = 0;
        return iret;
    }

    //往联结发送数据
    public int send(byte[] buf, int size, int flags) {
        // Returns 0 when the link accepts the whole frame and -2 otherwise.
        return ll_send(buf, 0, size);
    }

    /**
     * Reused for every send and flushed at the start of each one, so each call builds its frame
     * from scratch.
     */
    private BufferPack llSendframe = new BufferPack();

    /**
     * The length byte is the payload size plus 4 (length, address and two CRC bytes), so a payload
     * must be at most 251 bytes for it to fit. For example, a 3-byte payload gives 05 07 addr d0
     * d1 d2 crcLo crcHi.
     */
    protected int ll_send(byte buffer[], int offset, int m_Size) {
        llSendframe.flush();

        char crc16;

        //传输帧格式05 Len[1](不包含SOF) Addr[1]、data[] crc[2]
        //协议命令码和命令索引包含在数据数组中。

        llSendframe.WriteData((byte)0x05);
        llSendframe.WriteData((byte)(m_Size + 4));
        llSendframe.WriteData(m_remoteAddr.getNad());
        llSendframe.WriteData(buffer, offset, m_Size);
        // The CRC covers the length byte through the last payload byte, skipping only the SOF, and
        // WriteData(char) appends it low byte first.
        crc16 = cal_crc16(llSendframe.GetBuffer(), 1, llSendframe.getBufferLen() - 1);
        llSendframe.WriteData(crc16);

        logOut("ReaderSend", llSendframe.GetReadtableBuffer());

        int ret = m_if.Send(llSendframe.GetBuffer(), 0, llSendframe.getBufferLen());
        if (ret != 0)
            return -2;

        return 0;
    }

    /**
     * Formats bytes as uppercase two-digit hex, each followed by a space, so {0x05, 0x0A} gives
     * "05 0A ", and logs the result at debug level under str. The local isLogout switch gates all
     * output.
     */
    void logOut(String str, byte buf[]){
        boolean isLogout = false;

        if(!isLogout)
            return;

        StringBuffer sf = new StringBuffer();

        if(buf != null){
            for(int i=0; i<buf.length; i++){
                sf.append(String.format("%02X ", buf[i]));
            }
        }else{
            return;
        }

        Log.d(str, sf.toString());
    }

    /**
     * Scratch frame reused by each ll_recv call and flushed on entry.
     */
    private BufferPack pllRecvFrame = new BufferPack();

    /**
     * 从联结读取一次数据，并尝试从缓冲的数据中解析出一个完整的帧
     *
     * @param recvdata
     * @return 返回成功帧的长度，recvdata 为去掉sof、长度、地址字节和crc后的内容
     */
    protected int ll_recv(BufferPack recvdata) {
        pllRecvFrame.flush();

        int nFreeSize = 0;
        int ret = 0;

        //读取数据到缓冲区
        nFreeSize = m_recvedBuffer.GetFreeSize();

        //如果接收缓冲区已经满了，无法再读取数据
        // Reads no more than both the raw buffer and the free ring space allow; when the ring is
        // full, reading is skipped and the buffered data is still parsed.
        if (nFreeSize > 0)
            ret = m_if.Receive(m_bufferForRead, INPU_RAW_BUF_SIZE >= nFreeSize ? nFreeSize : INPU_RAW_BUF_SIZE);
        // Raw bytes are appended to the ring buffer before parsing, so a frame split across
        // several reads is assembled over successive calls.
        if (ret > 0) {
            m_recvedBuffer.PushData(m_bufferForRead, ret);

            // A copy of the whole buffered content is built only for the raw-data log.
            byte[] byDatBuf = new byte[m_recvedBuffer.GetLength(-1, -1)];
            m_recvedBuffer.GetBufData(0, m_recvedBuffer.GetLength(-1, -1), byDatBuf);
            logOut("ReaderRecvRaw", byDatBuf);
        }else if(ret < 0){
            Log.i("RecvError", "" + ret);
            return -2;
        }

        //解析缓冲的数据，解析只成功返回一帧数据
        if (m_recvedBuffer.GetLength(-1, -1) > 0 && ParseFrame(pllRecvFrame) && pllRecvFrame.GetBuffer() != null) {

            // Byte 2 of the frame is the sender address; a frame whose address differs yields no
            // payload unless our node address is 0xFF. For example, a 10-byte frame delivers bytes
            // 3 through 7, which is 10 - 5 = 5 bytes.
            if (m_remoteAddr.getNad() == pllRecvFrame.GetBuffer()[2] || m_remoteAddr.getNad() == (byte)0xff) {
                recvdata.WriteData(pllRecvFrame.GetBuffer(), 3, pllRecvFrame.getBufferLen() - 5);
            }

            // The full frame length is returned even when the address filter dropped the payload.
            return pllRecvFrame.getBufferLen();
        }

        return 0;
    }


    /**
     * Scans the ring buffer for the 0x05 start byte and writes at most one CRC-matching frame,
     * whole, into ppFrame. CandidatePos marks where unparsed data must be kept: either the first
     * start of a frame not yet fully received, or the byte after a frame just taken. Data before
     * it is popped on exit, and when no candidate was found the whole buffer is popped.
     */
    private boolean ParseFrame(BufferPack ppFrame) {

        boolean result = false;
        Frame_hdr hdr = new Frame_hdr();
        char chksum = 0, chksum2 = 0;
        int nLen = 0, Poplen = 0;
        int ipos = -1, startpos = -1;
        int CandidatePos = -1;

        while ((ipos = m_recvedBuffer.SearchByte(startpos, (byte)0x05)) != -1) {
            nLen = m_recvedBuffer.GetLength(ipos, -1);

            // Fewer than 8 bytes from this start byte can still grow into a frame, so the position
            // is kept and scanning stops.
            if (nLen < MINI_FRAME_SIZE) //数据不足最小帧长度
            {
                if (CandidatePos == -1)
                    CandidatePos = ipos;

                break;
            }

            byte[] byTmp = new byte[6];
            m_recvedBuffer.GetBufData(ipos, byTmp.length, byTmp);
            hdr.setSOF(byTmp[0]);
            hdr.setLen(byTmp[1]);
            hdr.setAddr(byTmp[2]);
            hdr.setCommand((char) (byTmp[3] | (byTmp[4] << 8)));

            // The frame claims more bytes than have arrived. The position is remembered as a
            // possible frame, but scanning continues one byte later in case this 0x05 was payload.
            if (nLen < hdr.getLen() + 1) //长度不对
            {
                if (CandidatePos == -1)
                    CandidatePos = ipos;

                startpos = m_recvedBuffer.GetNewPos(ipos, 1);
                continue;
            }
            // A length below 7 cannot form the minimum 8-byte frame, so this start byte is skipped
            // without becoming a candidate.
            if (hdr.getLen() < 7) //长度字段不合法
            {
                startpos = m_recvedBuffer.GetNewPos(ipos, 1);
                continue;
            }
            // The length field excludes the SOF, so the whole frame is Len + 1 bytes.
            byte[] Tmpbuf = new byte[hdr.getLen() + 1];
            m_recvedBuffer.GetBufData(ipos, hdr.getLen() + 1, Tmpbuf);

            //计算校验和
            chksum = cal_crc16(Tmpbuf, 1, hdr.getLen() - 2);
            // The CRC covers the bytes after the SOF up to, but not including, the last two bytes,
            // which hold the received CRC low byte first.
            chksum2 = (char) ((Tmpbuf[hdr.getLen() + 1 - 2] & 0xFF) | ((Tmpbuf[hdr.getLen() + 1 - 1] << 8) & 0xFF00));
            if (chksum == chksum2) {
                ppFrame.WriteData(Tmpbuf, 0, Tmpbuf.length);
                // On success the candidate moves past this frame, so the frame and any garbage
                // before it are popped together.
                CandidatePos = m_recvedBuffer.GetNewPos(ipos, hdr.getLen() + 1);
                result = true;
                break;
            }
            // A CRC mismatch drops this 0x05 as a start byte, and the search resumes at the next
            // byte.
            startpos = m_recvedBuffer.GetNewPos(ipos, 1);
        }

        // Without a candidate, no buffered byte can start a frame, so everything is popped.
        if (CandidatePos == -1)
            Poplen = m_recvedBuffer.GetLength(-1, -1);
        else
            Poplen = m_recvedBuffer.GetLength(-1, CandidatePos);

        m_recvedBuffer.PopData(null,Poplen, null);

        return result;
    }


    /**
     * 计算crc校验码
     * CRC16，多项式0x8408（低位先行），初始值0xFFFF。
     *
     * @param pCrcData
     * @param offset
     * @param pLen
     * @return
     */
    private char cal_crc16(byte[] pCrcData, int offset, int pLen) {

        int CRC = 0xFFFF;
        int POLYNOMIAL = 0x8408;
        // An empty range yields 0 rather than the initial 0xFFFF. Each byte is folded in low bit
        // first, and the final value is returned without inversion.
        if (pLen == 0) return 0x00;
        for (int i = 0; i < pLen; ++i) {
            CRC ^= ((int) (pCrcData[i + offset]) & 0xff);
            for (int j = 0; j < 8; ++j) {
                if ((CRC & 0x01) != 0) {
                    CRC = (CRC >> 1) ^ POLYNOMIAL;
                } else {
                    CRC = (CRC >> 1);
                }
            }
        }

        return (char) CRC;
    }


    /**
     * Only IOCTRL_PURGECOMM has an effect: it drops pending link input, empties the ring buffer
     * and zeroes the raw read array, so stale bytes cannot form a frame later. It must follow a
     * successful connect, since that is what creates the buffers it clears.
     */
    public void ioctrol(int name) {
        switch (name) {
            case IOCTRL_PURGECOMM: {
                m_if.ResetInputStream();
                m_recvedBuffer.Init();
                Arrays.fill(m_bufferForRead, (byte) 0);
            }
            break;
            default:
                break;
        }
    }
}
