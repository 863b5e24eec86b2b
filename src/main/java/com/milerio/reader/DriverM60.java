/*
 * Drives an M60 RFID reader over a CommTransport link: public operations build a request in the
 * shared pbSnd buffer, starting with a 16-bit command code, and exchange it through transceive,
 * which matches the reply by command code, checks its status byte and passes the rest of the
 * payload on in pbRecv. Inventory takes its own path: CmdInventory encodes flags, antennas,
 * air-protocol parameters and a stop trigger, and InventoryTransceive parses the streamed replies
 * into tag reports through the ISO 18000-6C layer that AirProtocolLayerInit registers, fetching
 * leftover tags with CmdGetTagBuffer. Configuration lives in 14-byte blocks, and the power getters
 * and setters read, patch, write and save those blocks. The shared buffers are guarded by
 * m_syncLock, which PICC_Inventory, the configuration, output and tag-access commands and the
 * device-info query take; CmdInventory and transceive take no lock themselves.
 */
package com.milerio.reader;

import com.milerio.basetype.UINT16;
import com.milerio.basetype.UINT8;
import com.milerio.l0.L0_APL;
import com.milerio.l0.L0_PICC;
import com.milerio.l0.L0_PICC_HANDLE;
import com.milerio.spec.SpecAIPInvenParamISO180006C;
import com.milerio.spec.SpecAirProtocInvenParam;
import com.milerio.spec.SpecConnectParams;
import com.milerio.spec.SpecInvenParamSet;
import com.milerio.spec.SpecOutputRecord;
import com.milerio.spec.SpecOutputSet;
import com.milerio.spec.SpecTagAccess;
import com.milerio.spec.m60.M60_AIP_ISO180006C;
import com.milerio.spec.m60.M60_PICC_ISO18000_6C;
import com.milerio.transport.BufferPack;
import com.milerio.transport.CommTransport;
import com.milerio.transport.NdkSupport;
import com.milerio.utility.TagDataReport;
import com.milerio.utility.TagOperateHandle;
import com.milerio.utility.TypeEBV;

import java.util.Arrays;
import java.util.Vector;

/**
 * Maps the generic ADReader operations onto the M60 command set; the connection methods only
 * forward to m_transport and return its result code unchanged.
 */
public class DriverM60 extends ADReader{
    /**
     * The single link used by every command; created in the constructor and connected by one of
     * the Open methods.
     */
    public CommTransport m_transport;

    /**
     * Request buffer shared by all commands; each command flushes it before writing its 16-bit
     * command code, so a request never carries bytes of an earlier one.
     */
    public BufferPack pbSnd = new BufferPack(512);   // 发送缓冲包
    /**
     * Reply buffer shared by all commands: transceive appends the payload that follows the 3-byte
     * header here, while InventoryTransceive writes raw packets into it and parses the header
     * itself.
     */
    public BufferPack pbRecv = new BufferPack(1024*50);  // 接收缓冲包

    /**
     * Sets the size of m_antennas, so CmdInventory accepts antenna IDs 1 to 64.
     */
    final int MAX_SUPPORTED_ANTENNA = 64;
    /**
     * Length of one configuration block; WriteConfigBlock and SaveConfigBlock always send exactly
     * this many bytes, and the power offsets used below (at most 10, plus one byte) fall inside
     * it.
     */
    final int CFGBLK_SIZE = 14;
    final char USB_VENDOR_ID = 0xFFFE;
    final char USB_PRODUCT_ID = 0x91;
    /**
     * Command codes are written as 16-bit values and compared with the 16-bit code at the start of
     * each reply, which is why codes above 0xFF, such as the bootload ones, fit.
     */
    final char M60_CMD_GETDEVINFO = 0x01;
    final char M60_CMD_READCFG = 0x02;
    final char M60_CMD_WRITECFG = 0x03;
    final char M60_CMD_OUTPUT = 0x04;
    final char M60_CMD_BOOTLOAD = 0x05;
    final char M60_CMD_LOADDEFAULT = 0x06;
    final char M60_CMD_INVENTORY = 0x21;
    final char M60_CMD_GETTAGBUFFER = 0x22;
    final char M60_CMD_MODULESTARTBOOTLOAD = 0x1FF;
    final char M60_CMD_MODULESTOPBOOTLOAD = 0x3FF;
    final char M60_CMD_MODULETRANSFERDATA = 0x2FF;


    /**
     * Compared with the protocol byte in front of each tag report body; only the ISO 18000-6C
     * value is decoded, and reports of other protocols are skipped by their length.
     */
    final byte M60_PROT_ID_ISO18000_6C = 0x01;
    final byte M60_PROT_ID_ISO18000_6B = 0x02;

    /**
     * Replaced as a whole by SetMultiAccessAntennas and SetAcessAntenna.
     */
    public Vector<Byte> mAccessAntennas = new Vector<>();   // 访问标签时 使用的天线列表

    public DriverM60()
    {
        // Used by CmdInventory when the caller passes a timeout of zero or less, unless an enabled
        // stop trigger sets the timeout instead.
        defaultInventoryTimeout = 15000;
        m_transport = new CommTransport();
        // Antenna n (1-based) gets tx and rx port n, so by default ID 5 sends the pair (5, 5).
        m_antennas = new SeprAntenna[MAX_SUPPORTED_ANTENNA];
        for(int i=0;i<m_antennas.length;i++)
        {
            m_antennas[i] = new SeprAntenna();
            m_antennas[i].m_tx = (byte)(i+1);
            m_antennas[i].m_rx = (byte)(i+1);
        }
    }

    @Override
    public int RDR_GetCommType()
    {
        return m_transport.getCommType();
    }

    @Override
    public String GetDeviceName() {
        return "M60";
    }

    @Override
    public int OpenBlueTooth(String addr) {
        return m_transport.connectBluetoolth(addr);
    }

    @Override
    public int OpenCom(String sPath, int m_baud, String sFrame, byte addr) {
        return m_transport.connectCom(sPath,m_baud,sFrame,addr);
    }

    @Override
    public int OpenZTEK(int port, int baud, String frame, byte addr) {
        return m_transport.connectZTEK(port,baud,frame,addr);
    }

    @Override
    public int OpenHid(String usbDes) {
        return m_transport.connectUsb(usbDes,49);
    }

    @Override
    public int OpenNet(String remoteIp, int remotePort) {
        return m_transport.connectNetClent(remoteIp,remotePort);
    }

    @Override
    public int Close() {
        return m_transport.disConnect();
    }

    /**
     * Sends an inventory request and collects tag reports until the reader signals the end. It
     * returns 0; -21 when the final packet's stop type is 1; -5 on timeout, where a timeout of 0
     * means 30000 ms; -35 on quick exit; -17 on a nonzero reader status, with the code kept by
     * SetLastReaderErrCode; -27 on a malformed packet; or a transport error. Each packet holds a
     * 16-bit command, a status byte, a stop-type byte, a 16-bit count/mode word, an optional
     * report count and then length-prefixed reports. Mode 0 is one complete reply, mode 2 a
     * numbered data packet and mode 3 the closing packet.
     */
    private int InventoryTransceive(BufferPack snd, int timeout, Vector<TagDataReport> report)
    {
        int invenTimeout;
        byte[] buffer = new byte[255];
        long curTime;
        int recvResult;
        int iret;
        int ReportNum;
        // Number of mode-2 packets accepted so far; kept within 12 bits and compared with each
        // packet's 12-bit count field.
        char packNo = 0;
        UINT16 mTotal = new UINT16((char)0);
        byte StopType;
        byte mode;
        char tagCount;

        pbRecv.flush();
        UINT16 resp_cmd = new UINT16((char)0);

        if(timeout == 0)
        {
            invenTimeout = 30000;
        }else
        {
            invenTimeout = timeout;
        }

        // Cleared so that a reader error code left by an earlier command is not reported for this
        // one.
        m_LastReaderErrCode = 0;

        m_transport.ioctrol(1);

        iret = m_transport.send(snd.GetBuffer(), snd.getBufferLen(), 0);
        // The vector is emptied after the send but before the send result is checked, so the
        // caller also gets an empty list when the send fails.
        if(!report.isEmpty())
        {
            report.clear();
        }
        if(iret != 0)
            return iret;

        // The timeout counts from after the send, and it is checked only once per received packet,
        // never while the inner receive loop runs.
        curTime = System.currentTimeMillis();
        // Cleared before waiting so that a quick-exit request left over from before this call does
        // not end it at once.
        m_trancQuickExit = false;
        while(true)
        {
            // Each packet is parsed from an empty buffer, so any unread bytes of the previous
            // packet, including those of other commands, are dropped.
            pbRecv.flush();
            if(System.currentTimeMillis() - curTime > invenTimeout)
            {
                return -5;  //TIMEOUT
            }
            if(m_trancQuickExit)
            {
                m_trancQuickExit = false;
                return -35; //QUICK_EXIT
            }

            // Reads one packet. A -12 result keeps the mReadLen[0] bytes delivered and reads
            // again; a positive result is the length of the last chunk; zero reads again; any
            // other negative result is returned as the error.
            while(true)
            {
                int[] mReadLen = new int[1];
                mReadLen[0] = buffer.length;
                recvResult = m_transport.recv(buffer, mReadLen, 0);
                if(recvResult == -12)
                {
                    pbRecv.WriteData(buffer,0,mReadLen[0]);
                    continue;
                }
                if(recvResult > 0)
                    break;
                if(recvResult < 0)
                    return recvResult;
            }
            pbRecv.WriteData(buffer, 0, recvResult);
            // A reply shorter than its 2-byte command code is dropped by the flush on the next
            // pass.
            if(pbRecv.readable_length() < 2)
                continue;
            pbRecv.ReadData(resp_cmd);
            // Packets for other commands, or packets that lack a status byte, are skipped.
            if(resp_cmd.getValue() != M60_CMD_INVENTORY || pbRecv.readable_length() < 1)
            {
                continue;
            }
            byte resp_sta = pbRecv.ReadData();
            if(resp_sta != 0)
            {
                SetLastReaderErrCode(resp_sta);
                return -17;
            }
            // The stop type and the 16-bit count/mode word together need 3 bytes.
            if(pbRecv.readable_length() < 3)
                return -27;
            StopType = pbRecv.ReadData();

            pbRecv.ReadData(mTotal);

            // low 12 bits: tag count, bits 12-13: report mode
            tagCount = (char)(mTotal.getValue() & 0xFFF);
            mode = (byte) ((mTotal.getValue()>>12) & 3);
            ReportNum = 0;

            // Mode-3 closing packets carry no report count and no reports, so ReportNum stays 0
            // for them.
            if(mode != 3)
            {
                if(pbRecv.readable_length() < 1)
                    return -27;
                ReportNum = pbRecv.ReadData();
                // The count is an unsigned byte: 0xC8 reads as -56 and becomes 200.
                if(ReportNum < 0)
                    ReportNum += 256;
            }

            // Each report is an EBV-encoded length, then a protocol byte, then a body of that
            // length minus one bytes.
            for(int reportIndex = 0; reportIndex < ReportNum; reportIndex++)
            {
                TagDataReport pTagReport = null;
                long reportLen;
                int backReadLen;
                TypeEBV ebv = new TypeEBV();
                // A length that does not parse, or one larger than the bytes left, ends the loop
                // and leaves the rest of the packet unparsed.
                if(!TypeEBV.ParseDWordEBV(pbRecv,ebv))
                    break;
                reportLen = ebv.ToDWord();
                if(pbRecv.readable_length() < reportLen)
                    break;
                byte protID = pbRecv.ReadData();   //protocol id
                backReadLen = pbRecv.readable_length();
                if(protID == M60_PROT_ID_ISO18000_6C)
                {
                    L0_APL apl = m_L0RFID.GetAPLByHardID(protID);
                    if( apl != null)
                        pTagReport = apl.DecodeInvenTagReport(pbRecv,reportLen-1);
                }

                // If the decoder read past the body, the lengths disagree and the packet counts as
                // malformed.
                if(backReadLen - pbRecv.readable_length() > reportLen-1)
                    return -27;
                // Moves past whatever part of the body the decoder left unread, so the next report
                // starts at its length field. For a length of 20 (a 19-byte body) with 12 bytes
                // decoded, 7 are skipped; a report of another protocol is skipped whole.
                pbRecv.ReadData(null,(int)(reportLen-1-(backReadLen - pbRecv.readable_length())));
                if(pTagReport == null)
                    continue;
                // Mode 0 keeps every report. Mode 2 keeps a packet's reports only when its count
                // field equals packNo plus one, so a repeated or out-of-order packet adds nothing.
                if(mode == 0 || (mode == 2 && packNo+1 == tagCount))
                {
                    report.add(pTagReport);
                }
            }

            // With packNo 0, a mode-2 packet numbered 1 is kept and packNo becomes 1; a second
            // copy numbered 1 is then ignored. A mode-2 packet only leads to waiting for the next
            // packet unless its parsing fails; the stream ends with a mode-3 packet, a timeout, a
            // quick exit or an error.
            if(mode == 2)
            {
                if(packNo + 1 == tagCount)
                {
                    packNo = (char)((packNo+1)&0xFFF);
                }
                continue;
            }else if(mode == 3)
            {
                // The closing packet ends the inventory only when its count equals the number of
                // data packets accepted; otherwise the loop keeps waiting.
                if(packNo == tagCount)
                {
                    if(StopType == 1)
                    {
                        return -21;
                    }
                    else
                    {
                        return 0;
                    }
                }
                continue;
            }else if(mode != 0)
            {
                return -27;
            }

            // In mode 0 the count field is the total number of tags. When it exceeds the reports
            // in this packet, the rest are pulled from the reader's buffer: a count of 120 with 50
            // reports makes CmdGetTagBuffer run until the reader reports 0 tags left.
            if(tagCount > 0)
            {
                if(tagCount > ReportNum)
                {
                    long[] dwLeftCnt;

                    do
                    {
                        dwLeftCnt = new long[1];
                        // Type 1 returns reports along with the left count. CmdGetTagBuffer
                        // flushes pbSnd and pbRecv, which works here only because this packet has
                        // already been fully parsed.
                        iret = CmdGetTagBuffer((byte)1, dwLeftCnt, report);
                        if(iret != 0)
                            return iret;
                    }
                    while(dwLeftCnt[0] != 0);
                }
            }
            // Stop type 1 yields -21 even though reports were collected, and PICC_Inventory
            // forwards reports only when the result is 0.
            iret = 0;
            if(StopType == 1)
                iret = -21;
            return iret;
        }
    }

    /**
     * Runs one inventory under m_syncLock. It clears the tag report manager, runs CmdInventory,
     * passes each non-null report to OnInventoryPICCFound only when the result is 0, and calls
     * OnInventoryFinish whatever the result.
     */
    @Override
    public int PICC_Inventory(byte AIType, byte[] AntennaIDs, int mTimeout, SpecInvenParamSet InvenParams) {
        int ret;
        Vector<TagDataReport> m_report = new Vector<TagDataReport>();

        m_syncLock.lock();

        ClearTDRManager();
        ret = CmdInventory(mTimeout,AIType,AntennaIDs,InvenParams,m_report);
        if(ret == 0)
        {
            for(int i=0;i<m_report.size();i++)
            {
                TagDataReport p = m_report.get(i);
                if(p != null)
                {
                    OnInventoryPICCFound(p);
                }
            }
        }

        OnInventoryFinish();

        m_syncLock.unlock();
        return ret;
    }

    /**
     * Fetches buffered tag reports from the reader. Type 0 returns only the 16-bit count of tags
     * still buffered; types 1 and 2 also return a set-count byte and reports in the inventory
     * report layout. A type above 2 gives -3, a short reply -26 and a decoder overrun -27.
     * LeftCnt[0] is written only on success, and no lock is taken here, so the caller must hold
     * it.
     */
    private int CmdGetTagBuffer(byte type,long[] LeftCnt, Vector<TagDataReport> report)
    {
        pbSnd.flush();
        pbRecv.flush();
        BufferPack sndpck = pbSnd;
        BufferPack recv_packet = pbRecv;
        int iret;
        int bSetCnt;
        UINT16 wNLeft = new UINT16((char)0);
        int backReadLen;

        if(type > 2)
            return -3;

        sndpck.WriteData((char)M60_CMD_GETTAGBUFFER);
        sndpck.WriteData((byte)type);
        // transceive strips the 3-byte header, so recv_packet begins with the left count.
        iret = transceive(M60_CMD_GETTAGBUFFER,sndpck,recv_packet,1000,false);
        if(iret != 0)
            return iret;

        if(recv_packet.readable_length() < 2)
            return -26; //RSP_FORMAT_ERR

        recv_packet.ReadData(wNLeft);
        if(type == 1 || type ==2)
        {
            if(recv_packet.readable_length() < 1)
                return -26;
            bSetCnt = (int)recv_packet.ReadData();
            if(bSetCnt < 0)
                bSetCnt += 256;
            for(int setIndex = 0; setIndex<bSetCnt; setIndex++)
            {
                TagDataReport tagreport;
                long reportLen;
                TypeEBV ebv = new TypeEBV();
                if(!TypeEBV.ParseDWordEBV(recv_packet,ebv))
                    break;
                reportLen = ebv.ToDWord();
                if(recv_packet.readable_length() < reportLen)
                    break;
                tagreport = null;
                byte protID = recv_packet.ReadData();   //protocol id
                backReadLen = recv_packet.readable_length();
                if(protID == M60_PROT_ID_ISO18000_6C)
                {
                    L0_APL apl = m_L0RFID.GetAPLByHardID(protID);
                    if( apl != null)
                        tagreport = apl.DecodeInvenTagReport(recv_packet,reportLen-1);
                }

                if(backReadLen - recv_packet.readable_length() > reportLen-1)
                    return -27;
                recv_packet.ReadData(null,(int)(reportLen-1-(backReadLen - recv_packet.readable_length())));
                if(tagreport != null)
                    report.add(tagreport);
            }
        }
        LeftCnt[0] = wNLeft.getValue();

        return 0;
    }

    /**
     * Builds the ISO 18000-6C air-protocol layer and its tag class, links both to this reader,
     * registers the tag class with the layer and the layer with m_L0RFID, where inventory decoding
     * and PICC_Connect look it up. If the tag class cannot be created, the layer is still
     * registered; if the layer cannot be created, nothing is. Returns 0 in every case.
     */
    @Override
    int AirProtocolLayerInit()
    {
        M60_AIP_ISO180006C aplISO180006c;
        M60_PICC_ISO18000_6C picc_iso18000c;

        aplISO180006c = M60_AIP_ISO180006C.create();
        if(aplISO180006c != null)
        {
            aplISO180006c.m_reader = this;

            picc_iso18000c = M60_PICC_ISO18000_6C.create();
            if(picc_iso18000c != null)
            {
                picc_iso18000c.m_apl = aplISO180006c;
                picc_iso18000c.m_reader = this;

                aplISO180006c.RegisterPicc(picc_iso18000c);
            }

            m_L0RFID.RegisterAPL(aplISO180006c);
        }



        return 0;
    }

    /**
     * Fills m_DefInvenParams, which CmdInventory uses when it gets null parameters: an enabled
     * stop trigger of type 3 with a 10000 ms timeout and value 0, plus an ISO 18000-6C entry, when
     * it can be created, with select, inventory-read and metadata turned off. With these defaults
     * CmdInventory waits 10000 + 800 = 10800 ms, whatever timeout PICC_Inventory was given.
     */
    @Override
    int LowLevelInit()
    {
        SpecAIPInvenParamISO180006C iso180006cParam;

        iso180006cParam = SpecAIPInvenParamISO180006C.create();
        m_DefInvenParams.m_StopTrigger.m_enable = true;
        m_DefInvenParams.m_StopTrigger.m_triggerType = 0x03;
        m_DefInvenParams.m_StopTrigger.m_timeout = 10000;
        m_DefInvenParams.m_StopTrigger.m_triggerValue = 0;

        if(iso180006cParam != null)
        {
            iso180006cParam.m_metaDataOption = 0x01;
            iso180006cParam.m_enSelectParam = false;
            iso180006cParam.m_enInventoryRead = false;
            iso180006cParam.m_enMetaData = false;
            iso180006cParam.m_protoParam.m_selType = 0;
            iso180006cParam.m_protoParam.m_session = 0;
            iso180006cParam.m_protoParam.m_Target = 0;
            // -1 is stored as the byte 0xFF.
            iso180006cParam.m_protoParam.m_Q = (byte)-1;
            m_DefInvenParams.AddAirProtocol(iso180006cParam);
        }
        return 0;
    }

    /**
     * Sends the load-default command with address byte 0xC0 under m_syncLock and returns the
     * transceive result; the reply payload is not read.
     */
    @Override
    public int LoadFactoryDefault()
    {
        byte cfgAddr;
        int iret;

        m_syncLock.lock();

        pbSnd.flush();
        pbRecv.flush();

        pbSnd.WriteData((char)M60_CMD_LOADDEFAULT);
        cfgAddr = (byte)(0xC0);
        pbSnd.WriteData(cfgAddr);

        iret = transceive(M60_CMD_LOADDEFAULT,pbSnd,pbRecv, 1000,false);
        if(iret != 0)
        {
            m_syncLock.unlock();
            return iret;
        }

        m_syncLock.unlock();

        return 0;
    }

    /**
     * Sends one output command covering the whole linked list of records. Each record goes out as
     * its output number, a mode byte, and the active and inactive values as 16-bit values. Returns
     * the transceive result; an empty list sends only the command code.
     */
    @Override
    public int SetOutput(SpecOutputSet outRecords) {
        SpecOutputRecord p;
        int iret;

        m_syncLock.lock();

        pbSnd.flush();
        pbRecv.flush();


        pbSnd.WriteData((char)M60_CMD_OUTPUT);
        p=outRecords.m_outputSet;
        while(p != null)
        {
            byte mode = p.outputMode;
            int outputFrequency = p.outputFrequency;
            // For mode 3 the frequency is packed above the two mode bits: frequency 5 gives 3 | (5
            // << 2) = 23 (0x17). The compound assignment keeps only the low 8 bits, so frequencies
            // above 63 lose their high bits.
            if(p.outputMode == 3)
                mode |= (outputFrequency<<2);
            pbSnd.WriteData(p.outputNum);
            pbSnd.WriteData(mode);
            pbSnd.WriteData((char)p.outputActive);
            pbSnd.WriteData((char)p.outputInactive);
            p= (SpecOutputRecord) p.m_next;
        }

        iret = transceive(M60_CMD_OUTPUT, pbSnd,pbRecv, 1000, false);
        m_syncLock.unlock();
        return iret;
    }


    /**
     * Opens a tag for access under m_syncLock. It finds the layer by Params.m_AIPId and the tag
     * class by Params.m_TagId, lets the tag class fill retPICCHandle, and registers the handle in
     * m_ConnPICCs so that PICC_Access accepts it. Returns -3 for null Params, -7 when the layer or
     * tag class is unknown, -6 when no handle was produced, or the tag class's own error; every
     * return path releases the lock.
     */
    @Override
    public int PICC_Connect(SpecConnectParams Params, TagOperateHandle retPICCHandle) {
        int iret;
        m_syncLock.lock();

        if(Params == null)
        {
            iret = -3;
            m_syncLock.unlock();
            return iret;
        }
        L0_APL apl = m_L0RFID.GetAPL(Params.m_AIPId);
        if(apl == null)
        {
            iret = -7;
            m_syncLock.unlock();
            return iret;
        }
        L0_PICC picc = apl.GetPicc(Params.m_TagId);
        if(picc == null)
        {
            iret = -7;
            m_syncLock.unlock();
            return iret;
        }

        iret = picc.Connect(Params,retPICCHandle);
        if(iret != 0)
        {
            m_syncLock.unlock();
            return iret;
        }
        // Stored as soon as the connect succeeds, even if the handle check below then fails.
        m_lastConnectTagTypeStore = Params.m_TagId;

        if(retPICCHandle.getTagHandle()== null)
        {
            iret = -6;
            m_syncLock.unlock();
            return iret;
        }

        m_ConnPICCs.Register(retPICCHandle.getTagHandle());
        retPICCHandle.getTagHandle().m_reader = (ADReader) this;

        m_syncLock.unlock();
        return 0;
    }

    /**
     * Runs a tag access under m_syncLock, but only for handles that PICC_Connect registered and
     * that are bound to a tag class. Returns -3 for a null handle, -7 for an unregistered or
     * unbound one, and otherwise the tag class's result.
     */
    @Override
    public int PICC_Access(L0_PICC_HANDLE hPICC, SpecTagAccess tagAccess) {
        int iret;
        m_syncLock.lock();

        if(hPICC == null)
        {
            iret = -3;
            m_syncLock.unlock();
            return iret;
        }
        if(!m_ConnPICCs.Find(hPICC))
        {
            iret = -7;
            m_syncLock.unlock();
            return iret;
        }

        if(hPICC.m_picc == null)
        {
            iret = -7;
            m_syncLock.unlock();
            return iret;
        }

        iret= ((L0_PICC)hPICC.m_picc).Access(hPICC,tagAccess);
        m_syncLock.unlock();
        return iret;
    }

    /**
     * Matches the four antennas that the power getters and setters accept, while m_antennas holds
     * 64 entries for inventory.
     */
    @Override
    public int GetAntennaInterfaceCount() {
        return 4;
    }
    /**
     * Refreshes m_firmVer and m_productType from the device info, and assigns them even when the
     * query fails, in which case the fresh arrays are still zero. Version bytes 0x01, 0x23 give
     * 0x0123 and product bytes 0x12, 0x34, 0x56 give 0x123456; the masks keep bytes at or above
     * 0x80 from sign-extending.
     */
    @Override
    public int OnlineCheck() {
        byte[] byVersion = new byte[2];
        byte[] byProductType = new byte[3];
        byte[] bySerialnum = new byte[5];

        int iret = CmdGetDeviceInfor(byVersion,byProductType,bySerialnum);

        m_firmVer = ((byVersion[1]& 0xFF)|(byVersion[0]<<8& 0xFF00));

        m_productType = ((byProductType[0]<<16 & 0xFF0000)|(byProductType[1]<<8& 0xFF00)|(byProductType[2] & 0xFF));

        return iret;
    }
    /**
     * Appends "version:product:serial" to buffer, keeping its existing contents. The version is
     * two lower-case hex bytes joined by a dot, so bytes 0x01, 0x23 give "01.23"; the other fields
     * are upper-case hex. A query error is returned unchanged.
     */
    @Override
    public int GetReaderInfor(StringBuffer buffer) {
        byte[] byVersion = new byte[2];
        byte[] byProductType = new byte[3];
        byte[] bySerialnum = new byte[5];
        int iret;

        iret = CmdGetDeviceInfor(byVersion,byProductType,bySerialnum);
        if(iret != 0)
            return iret;

        String strFirmwareVersion = String.format("%02x.%02x", byVersion[0],byVersion[1]);
        String strProductType = String.format("%02X%02X%02X",byProductType[0],byProductType[1],byProductType[2]);
        String strSerial = String.format("%02X%02X%02X%02X%02X",bySerialnum[0],bySerialnum[1],bySerialnum[2],bySerialnum[3],bySerialnum[4]);
        String strInfo = String.format("%s:%s:%s",strFirmwareVersion,strProductType,strSerial);

        buffer.append(strInfo);
        return 0;
    }

    /**
     * Queries device info under m_syncLock. The payload must hold at least 10 bytes, split into 2
     * version, 3 product-type and 5 serial bytes; otherwise it returns -12 and leaves the arrays
     * untouched. Both callers pass arrays of exactly those sizes.
     */
    private int CmdGetDeviceInfor(byte[] byVersion,byte[] byProductType,byte[] bySerialnum)
    {
        int iret;
        m_syncLock.lock();
        pbSnd.flush();
        pbRecv.flush();

        pbSnd.WriteData((char)M60_CMD_GETDEVINFO);

        iret = transceive(M60_CMD_GETDEVINFO, pbSnd,pbRecv, 1000, false);
        if(iret != 0)
        {
            m_syncLock.unlock();
            return iret;
        }
        if(pbRecv.readable_length() < 10)
        {
            iret = -12;
            m_syncLock.unlock();
            return iret;
        }
        pbRecv.ReadData(byVersion,2);
        pbRecv.ReadData(byProductType,3);
        pbRecv.ReadData(bySerialnum,5);

        m_syncLock.unlock();
        return 0;
    }

    /**
     * Writes one configuration block under m_syncLock as the command, a 6-bit block address, a
     * 16-bit mask and 14 data bytes. At most 14 bytes are taken from cfgdata and the rest of the
     * block is zero, so cfgdata must hold at least min(nSize, 14) bytes. The power setters set
     * mask bit i for each block byte i they change.
     */
    @Override
    public int WriteConfigBlock(int cfgno, byte[] cfgdata, int nSize, int mask)
    {
        int iret;
        byte[] cfgblock = new byte[CFGBLK_SIZE];
        byte cfgAddr;

        if(nSize > CFGBLK_SIZE)
            nSize = CFGBLK_SIZE;

        for(int i = 0; i < nSize; i++)
            cfgblock[i] = cfgdata[i];

        m_syncLock.lock();

        pbSnd.flush();
        pbRecv.flush();

        // Only the low 6 bits address a block, so numbers run from 0 to 63 and 64 becomes 0.
        cfgAddr = (byte)(cfgno & 0x3F);
        pbSnd.WriteData((char)M60_CMD_WRITECFG);
        pbSnd.WriteData(cfgAddr);
        pbSnd.WriteData((char)mask);
        pbSnd.WriteData(cfgblock,0,CFGBLK_SIZE);
        iret = transceive(M60_CMD_WRITECFG,pbSnd,pbRecv, 1000,false);
        if(iret != 0)
        {
            m_syncLock.unlock();
            return iret;
        }
        m_syncLock.unlock();
        return 0;
    }

    /**
     * Sends the write-config command for the block with address bit 7 set, a zero mask and 14 zero
     * bytes, and returns any error. The power setters call it after WriteConfigBlock.
     */
    @Override
    public int SaveConfigBlock(int cfgno)
    {
        int iret;
        byte[] cfgblock = new byte[CFGBLK_SIZE];
        byte cfgAddr;

        m_syncLock.lock();

        pbSnd.flush();
        pbRecv.flush();

        cfgAddr = (byte)(cfgno & 0x3F);
        cfgAddr |= 0x80;
        pbSnd.WriteData((char)M60_CMD_WRITECFG);
        pbSnd.WriteData(cfgAddr);
        pbSnd.WriteData((char)0);
        pbSnd.WriteData(cfgblock,0,CFGBLK_SIZE);
        iret = transceive(M60_CMD_WRITECFG,pbSnd,pbRecv, 1000,false);
        if(iret != 0)
        {
            m_syncLock.unlock();
            return iret;
        }

        m_syncLock.unlock();
        return 0;
    }

    /**
     * Reads one block under m_syncLock. The request asks for a count of 1, and the reply holds a
     * block count followed by that many 14-byte blocks. At most cfgdata.length bytes are copied,
     * so a 14-byte array gets one whole block; it returns -12 if the reply is shorter than its
     * count says.
     */
    @Override
    public int ReadCfgBlock(int cfgNo, byte[] cfgdata) {
        int iret;
        byte cfgAddr;
        int nCopy;
        int numCfgRead;

        m_syncLock.lock();

        pbSnd.flush();
        pbRecv.flush();

        cfgAddr = (byte)(cfgNo&0x3F);
        pbSnd.WriteData((char)M60_CMD_READCFG);
        pbSnd.WriteData(cfgAddr);
        pbSnd.WriteData((byte)1);
        iret = transceive(M60_CMD_READCFG,pbSnd,pbRecv, 1000, false);
        if(iret != 0)
        {
            m_syncLock.unlock();
            return iret;
        }

        if(pbRecv.readable_length() < 1)
        {
            iret = -12;
            m_syncLock.unlock();
            return iret;
        }

        numCfgRead = pbRecv.ReadData();
        if(pbRecv.readable_length() < numCfgRead*CFGBLK_SIZE)
        {
            iret = -12;
            m_syncLock.unlock();
            return iret;
        }
        nCopy = numCfgRead*CFGBLK_SIZE;
        if(nCopy > cfgdata.length)
        {
            nCopy= cfgdata.length;
        }
        pbRecv.ReadData(cfgdata,nCopy);

        m_syncLock.unlock();
        return 0;
    }

    /**
     * Staging area private to transceive: raw packets are assembled here, and only their payload
     * is copied to the caller's buffer.
     */
    private byte[] mTranBuffer = new byte[1024*50];
    private BufferPack mTranRecvBuf = new BufferPack(1024*50);

    /**
     * Sends snd and waits up to timeout ms for a reply whose 16-bit command equals reqCmd, then
     * copies the bytes after the 3-byte header (command and status) into recv. Returns 0; -17 with
     * the reader code kept on a nonzero status; -5 on timeout; or a transport error. With
     * waitEndPacket true, packets that carry a payload are appended to recv and waiting goes on
     * until one arrives with an empty payload; every call in this class passes false.
     */
    public int transceive(char reqCmd, BufferPack snd,
                           BufferPack recv, long timeout,boolean waitEndPacket)
    {
        long curTime;
        UINT16 resp_cmd = new UINT16((char)0);
        UINT8 resp_sta = new UINT8((byte) 0);
        int iret;
        int recvResult;
        int[] mReadLen;

        mTranRecvBuf.flush();
        Arrays.fill(mTranBuffer,(byte) 0);
        m_LastReaderErrCode = 0;

        m_transport.ioctrol(1);

        iret = m_transport.send(snd.GetBuffer(),snd.getBufferLen(),0);

        if(iret != 0)
            return iret;
        curTime = System.currentTimeMillis();
        while(true)
        {
            if(System.currentTimeMillis()-curTime > timeout)
                return -5;  //TIMEOUT

            // The staging buffer is flushed for each packet, so a reply for another command, or
            // one shorter than 3 bytes, is dropped before reading again.
            mTranRecvBuf.flush();
            while(true)
            {
                mReadLen = new int[1];
                mReadLen[0] = mTranBuffer.length;
                recvResult = m_transport.recv(mTranBuffer,mReadLen,0);
                if(recvResult == -12)
                {
                    mTranRecvBuf.WriteData(mTranBuffer,0,mReadLen[0]);
                    continue;
                }
                if(recvResult < 0)
                    return recvResult;
                if(recvResult > 0)
                    mTranRecvBuf.WriteData(mTranBuffer,0,recvResult);
                if(mTranRecvBuf.readable_length() < 3)
                    break;
                mTranRecvBuf.ReadData(resp_cmd);
                mTranRecvBuf.ReadData(resp_sta);
                if(resp_cmd.getValue() != reqCmd)
                {
                    break;
                }

                // Copies from offset 3 of the staging buffer, which holds exactly this packet
                // because it was flushed before reading. recv is not flushed here, so the payload
                // is appended after whatever the caller left in it.
                recv.WriteData(mTranRecvBuf.GetBuffer(),3,mTranRecvBuf.getBufferLen()-3);
                if(waitEndPacket && mTranRecvBuf.readable_length() > 0)
                    break;

                // The status is checked after the copy, so recv holds the payload even when -17 is
                // returned.
                if(resp_sta.getValue() != 0)
                {
                    SetLastReaderErrCode(resp_sta.getValue());
                    return -17;
                }
                return 0;
            }
        }
    }

    /**
     * Builds and runs an inventory request without taking the lock, which PICC_Inventory holds
     * around it. The layout is a 16-bit command, 16-bit flags, then in flag order an antenna count
     * with tx/rx pairs, an air-protocol count with its entries, and the stop trigger. Null
     * InvenParams selects m_DefInvenParams, and AIType 2 sets the continuous flag.
     */
    public int CmdInventory(int mTimeout,byte AIType,byte[] AntennaIDs,SpecInvenParamSet InvenParams,
                            Vector<TagDataReport> report)
    {
        BufferPack invnprm;
        BufferPack AIPs;
        byte airInterfaceCnt;
        BufferPack snd_packet = pbSnd;

        pbSnd.flush();
        pbRecv.flush();

        SpecInvenParamSet pInvenParams = InvenParams;

        if(pInvenParams == null)
            pInvenParams = m_DefInvenParams;

        if(mTimeout <= 0)
            mTimeout = defaultInventoryTimeout;

        char invnFlags = 0;

        // The antenna flag depends only on the list being non-empty, so a list of only invalid IDs
        // still sends the section with a count of 0.
        if(AntennaIDs != null && AntennaIDs.length > 0)
            invnFlags |= M60_INV_FLAG_BIT_MASK_ANTENNA;

        if(pInvenParams.m_AirProtocolParams != null)
            invnFlags |= M60_INV_FLAG_BIT_MASK_PROTOCOL;

        //add stop trigger
        if(pInvenParams.m_StopTrigger.m_enable)
            invnFlags |= M60_INV_FLAG_BIT_MASK_STOP_TRIGGER;

        //continue 连续盘存
        if(AIType == 2)
            invnFlags |=  M60_INV_FLAG_BIT_MASK_CONTINUE;

        snd_packet.WriteData((char)M60_CMD_INVENTORY);
        snd_packet.WriteData((char)invnFlags);

        if(AntennaIDs != null && AntennaIDs.length > 0)
        {
            byte antCnt = 0;
            BufferPack antPairs = new BufferPack(AntennaIDs.length*2);
            for(int i=0; i<AntennaIDs.length; i++)
            {
                int antId = AntennaIDs[i] & 0xFF;
                if (antId == 0 || antId > m_antennas.length)
                    continue;
                // IDs are 1-based: ID 1 sends the tx/rx pair of m_antennas[0]. ID 0 and IDs above
                // 64 send no pair and are not counted.
                antPairs.WriteData((m_antennas[antId-1].m_tx));
                antPairs.WriteData((m_antennas[antId-1].m_rx));
                antCnt++;
            }
            snd_packet.WriteData(antCnt);
            snd_packet.WriteData(antPairs);
        }
        //write AIPs

        if(pInvenParams.m_AirProtocolParams != null)
        {
            airInterfaceCnt = 0;
            SpecAirProtocInvenParam p;
            AIPs = new BufferPack(256);
            p = pInvenParams.m_AirProtocolParams;
            while(p != null)
            {
                // Parameter entries whose type has no registered layer are skipped and not
                // counted; the protocol flag stays set because it depends only on the list being
                // non-null.
                L0_APL apl = m_L0RFID.GetAPL(p.m_aipType);
                if(apl != null)
                {
                    invnprm = new BufferPack(128);
                    apl.EncodeInvenParam(p,invnprm);
                    // Each entry is the layer's hardware ID, the antenna ID, an EBV length of the
                    // encoded parameters, and then those parameters.
                    AIPs.WriteData((byte)apl.GetHardId());
                    AIPs.WriteData((byte)p.m_antID);
                    TypeEBV ebv = new TypeEBV();
                    ebv.FromDWord(invnprm.getBufferLen());
                    AIPs.WriteData(ebv.m_value,0,(int)ebv.m_len);
                    AIPs.WriteData(invnprm);
                    airInterfaceCnt++;
                }
                p = (SpecAirProtocInvenParam) p.m_next;
            }
            snd_packet.WriteData(airInterfaceCnt);
            snd_packet.WriteData(AIPs);
        }
        //write stop trigger
        if(pInvenParams.m_StopTrigger.m_enable)
        {
            snd_packet.WriteData(pInvenParams.m_StopTrigger.m_triggerType); //stopTrigger类型
            snd_packet.WriteData((int)pInvenParams.m_StopTrigger.m_timeout);
            snd_packet.WriteData((char)pInvenParams.m_StopTrigger.m_triggerValue);
            // An enabled stop trigger replaces the receive timeout with its own timeout plus 800
            // ms, so 10000 becomes 10800 and the caller's mTimeout is ignored.
            mTimeout = (int)(pInvenParams.m_StopTrigger.m_timeout+800);
        }
        int iret = InventoryTransceive(snd_packet,mTimeout,report);
        return iret;
    }

    /**
     * Indexed by antenna ID minus one; CmdInventory sends the m_tx/m_rx bytes of each selected
     * entry.
     */
    public SeprAntenna[] m_antennas = null;

    /**
     * The transmit and receive port numbers of one logical antenna, as sent in the inventory
     * antenna pairs.
     */
    public class SeprAntenna{
        public byte m_tx;
        public byte m_rx;

        public SeprAntenna()
        {
            m_tx = 0;
            m_rx = 0;
        }
    }

    /**
     * CmdInventory ORs these into the 16-bit flags word, and the packet sections follow in the
     * order antenna, protocol, stop trigger.
     */
    private char M60_INV_FLAG_BIT_MASK_ANTENNA = 0x01;    //用于指示盘存设置中是否包含天线参数
    private char M60_INV_FLAG_BIT_MASK_PROTOCOL = 0x02;   //用于指示参数设置中是否包含空口协议参数
    private char M60_INV_FLAG_BIT_MASK_STOP_TRIGGER = 0x04;  //用于指示参数设置中是否包含停止触发器参数
    private char M60_INV_FLAG_BIT_MASK_CONTINUE = 0x08;   //用于指示是否连续盘存模式

    /**
     * Replaces the access antenna list. It is cleared first, so a null array or an nSize of 0 or
     * less leaves it empty; at most min(nSize, antennas.length) entries are copied.
     */
    @Override
    public int SetMultiAccessAntennas(byte[] antennas, int nSize) {
        mAccessAntennas.clear();
        if(antennas == null || nSize <= 0)
            return 0;
        for(int i=0;i<nSize && i<antennas.length;i++)
        {
            mAccessAntennas.add(antennas[i]);
        }
        return 0;
    }

    /**
     * Replaces the list with one entry; the ID is cut to its low byte, so 300 becomes 44.
     */
    @Override
    public int SetAcessAntenna(int AntennaID) {
        mAccessAntennas.clear();
        mAccessAntennas.add((byte)AntennaID);
        return 0;
    }

    /**
     * Sets antenna ant's read power in the device and saves it, reading the block first so the
     * other bytes are sent back unchanged. Antenna 1 uses block 3 at offset 0; antennas 2, 3 and 4
     * use block 5 at offsets 0, 4 and 8. Any other ant gives -3, and the error of the first
     * failing step is returned.
     */
    @Override
    public int SetReadPower(int ant, int power) {
        int iret;
        byte byt[] = new byte[CFGBLK_SIZE];
        int cfgBlock;
        int offset;
        int mask = 0;

        if(ant == 1) // 1#的功率读写参数保存在配置0x03中
        {
            cfgBlock = 3;
            offset = 0;
        }else if(ant == 2) // 2# read 保存在配置0x05中
        {
            cfgBlock = 5;
            offset = 0;
        }else if(ant == 3) // 3# read 保存在配置0x05中
        {
            cfgBlock = 5;
            offset = 4;
        }else if(ant == 4) // 4# read 保存在配置0x05中
        {
            cfgBlock = 5;
            offset = 8;
        }else
            return -3;

        iret = ReadCfgBlock(cfgBlock,byt);
        if(iret != 0)
            return iret;
        // Stored low byte first: 3000 (0x0BB8) becomes 0xB8, 0x0B, and only the low 16 bits are
        // kept.
        byt[offset] = (byte)((power)&0xFF);
        byt[offset+1] = (byte)((power>>>8)&0xFF);
        // Marks only the two changed bytes; for antenna 3 (offset 4) the mask is 0x30.
        mask |= (1<<(offset));
        mask |= (1<<(offset+1));
        iret = WriteConfigBlock(cfgBlock,byt,byt.length,mask);
        if(iret != 0)
            return iret;
        return SaveConfigBlock(cfgBlock);
    }

    /**
     * Reads antenna ant's read power from the block and offset SetReadPower uses, low byte first,
     * and stores it into Power through NdkSupport.SetIntegerValue; bytes 0xB8, 0x0B give 3000.
     * Returns -3 for an antenna outside 1 to 4.
     */
    @Override
    public int GetReadPower(int ant, Integer Power) {
        int iret;
        byte byt[] = new byte[CFGBLK_SIZE];
        int cfgBlock;
        int offset;

        if(ant == 1) // 1#的功率读写参数保存在配置0x03中
        {
            cfgBlock = 3;
            offset = 0;
        }else if(ant == 2) // 2# read 保存在配置0x05中
        {
            cfgBlock = 5;
            offset = 0;
        }else if(ant == 3) // 3# read 保存在配置0x05中
        {
            cfgBlock = 5;
            offset = 4;
        }else if(ant == 4) // 4# read 保存在配置0x05中
        {
            cfgBlock = 5;
            offset = 8;
        }else
            return -3;

        iret = ReadCfgBlock(cfgBlock,byt);
        if(iret != 0)
            return iret;

        long value = 0;
        value = byt[offset]&0xFF;
        value |= (byt[offset+1] <<8);
        NdkSupport.SetIntegerValue(Power,(int)value);
        return 0;
    }

    /**
     * Same steps as SetReadPower, but each write power sits two bytes after the read power in its
     * slot: block 3 offset 2 for antenna 1, and block 5 offsets 2, 6 and 10 for antennas 2 to 4.
     */
    @Override
    public int SetWritePower(int ant, int power) {
        int iret;
        byte byt[] = new byte[CFGBLK_SIZE];
        int cfgBlock;
        int offset;
        int mask = 0;

        if(ant == 1) // 1#的功率读写参数保存在配置0x03中
        {
            cfgBlock = 3;
            offset = 2;
        }else if(ant == 2) // 2# write 保存在配置0x05中
        {
            cfgBlock = 5;
            offset = 2;
        }else if(ant == 3) // 3# write 保存在配置0x05中
        {
            cfgBlock = 5;
            offset = 6;
        }else if(ant == 4) // 4# write 保存在配置0x05中
        {
            cfgBlock = 5;
            offset = 10;
        }else
            return -3;

        iret = ReadCfgBlock(cfgBlock,byt);
        if(iret != 0)
            return iret;
        byt[offset] = (byte)((power)&0xFF);
        byt[offset+1] = (byte)((power>>>8)&0xFF);
        // For antenna 4 (offset 10) the mask is bits 10 and 11, which is 0xC00.
        mask |= (1<<(offset));
        mask |= (1<<(offset+1));
        iret = WriteConfigBlock(cfgBlock,byt,byt.length,mask);
        if(iret != 0)
            return iret;
        return SaveConfigBlock(cfgBlock);
    }

    /**
     * Reads the write power from the block and offset SetWritePower uses, low byte first, and
     * stores it into Power; returns -3 for an antenna outside 1 to 4.
     */
    @Override
    public int GetWritePower(int ant, Integer Power) {
        int iret;
        byte byt[] = new byte[CFGBLK_SIZE];
        int cfgBlock;
        int offset;

        if(ant == 1) // 1#的功率读写参数保存在配置0x03中
        {
            cfgBlock = 3;
            offset = 2;
        }else if(ant == 2) // 2# write 保存在配置0x05中
        {
            cfgBlock = 5;
            offset = 2;
        }else if(ant == 3) // 3# write 保存在配置0x05中
        {
            cfgBlock = 5;
            offset = 6;
        }else if(ant == 4) // 4# write 保存在配置0x05中
        {
            cfgBlock = 5;
            offset = 10;
        }else
            return -3;

        iret = ReadCfgBlock(cfgBlock,byt);
        if(iret != 0)
            return iret;

        long value = 0;
        value = byt[offset]&0xFF;
        value |= (byt[offset+1] <<8);
        NdkSupport.SetIntegerValue(Power,(int)value);
        return 0;
    }
}
