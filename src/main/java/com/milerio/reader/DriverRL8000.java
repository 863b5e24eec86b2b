/*
 * Talks to a reader over HID, serial or Ztek transports using block-framed messages. transceive
 * wraps each request in an I-block made of SOF, LEN, RID, PCB, payload and a CRC-16, and replies
 * are rebuilt from a circular parser buffer until a CRC-valid frame appears. An Open method must
 * run first: it creates the transport and the RL8000_COMM link state, then sends an S-block resync
 * that zeroes both sequence bits. Higher-level commands (inventory, tag connect and access, RF
 * control, config blocks) fill the shared snd_packet, call transceive and decode recv_packet while
 * holding m_syncLock. Tag records are turned into reports through the protocol layers built by
 * AirProtocolLayerInit, and connected tag handles are tracked in m_ConnPICCs.
 */
package com.milerio.reader;

import android.util.Log;

import com.milerio.basetype.UINT16;
import com.milerio.basetype.UINT32;
import com.milerio.basetype.UINT8;
import com.milerio.l0.L0_APL;
import com.milerio.l0.L0_PICC;
import com.milerio.l0.L0_PICC_HANDLE;
import com.milerio.spec.SpecAIPInvenParamISO14443A;
import com.milerio.spec.SpecAIPInvenParamISO14443B;
import com.milerio.spec.SpecAIPInvenParamISO15693;
import com.milerio.spec.SpecAirProtocInvenParam;
import com.milerio.spec.SpecConnPrmsISO114443a;
import com.milerio.spec.SpecConnectParams;
import com.milerio.spec.SpecInvenParamSet;
import com.milerio.spec.SpecTagAccess;
import com.milerio.spec.SpecTagTransc;
import com.milerio.spec.rl8000.RL8600ISO14443aPiccConnHandle;
import com.milerio.spec.rl8000.RL8600PiccISO14443aCommon;
import com.milerio.spec.rl8000.RL8600PiccMFCLS50;
import com.milerio.spec.rl8000.RL8600PiccNTAG21x;
import com.milerio.spec.rl8000.RL8600PiccNxpIcodeSLI;
import com.milerio.spec.rl8000.RL8600PiccNxpIcodeSLIX;
import com.milerio.spec.rl8000.RL8600PiccNxpIcodeSLIX2;
import com.milerio.spec.rl8000.RL8600PiccUltralight;
import com.milerio.spec.rl8000.RL8600_APL_ISO14443a;
import com.milerio.spec.rl8000.RL8600_APL_ISO14443b;
import com.milerio.spec.rl8000.RL8600_APL_ISO15693;
import com.milerio.transport.BufferPack;
import com.milerio.transport.IComm;
import com.milerio.transport.Transport_Bluetooth;
import com.milerio.transport.Transport_Hid;
import com.milerio.transport.Transport_SerialPort;
import com.milerio.transport.Transport_TcpClient;
import com.milerio.transport.Transport_Ztek;
import com.milerio.utility.TagDataReport;
import com.milerio.utility.TagOperateHandle;

public class DriverRL8000 extends ADReader {

	/**
	 * Command codes. Each request payload starts with one of these, and IBlock_Transceive requires
	 * the first byte of the reply header to echo it.
	 */
	public final static byte CMD_READCFGBLK = (byte)0x01;
	public final static byte CMD_WRITECFGBLK = (byte)0x02;
	public final static byte CMD_LOADFACTORYSETTING = (byte)0x03;
	public final static byte CMD_GETSYSINFO = (byte)0x04;
	public final static byte CMD_RESET = (byte)0x05;
	public final static byte CMD_SETGPIO = (byte)0x06;
	public final static byte CMD_GETGPIO = (byte)0x07;
	public final static byte CMD_RFCONTROL = (byte)0x08;
	public final static byte CMD_STATE_QUERY = (byte)0x09;
	public final static byte CMD_RF_RESET = (byte)0x0A;

	public final static byte CMD_GET_RANDOM = (byte)0x0B;

	public final static byte CMD_DOWNLOAD_KEY = (byte)0x0C;
	public final static byte CMD_UPDATE_SERIALNUM = (byte)0x0D;
	public final static byte CMD_BOOTLOADER_START = (byte)0xF0;
	
	/**
	 * Tag-level command codes used by inventory, connect, disconnect and access.
	 */
	public final static byte CMD_TAG_INVENTORY = (byte)0x31;
	public final static byte CMD_TAG_CONNECT = (byte)0x32;
	public final static byte CMD_TAG_DISCONNECT = (byte)0x33;
	public final static byte CMD_TAG_ACCESS = (byte)0x34;

	/**
	 * CMD_GET_TAG_BUFFER fetches inventory records that did not fit in the first inventory reply.
	 */
	public final static byte CMD_GET_TAG_BUFFER = (byte)0x35;
	public final static byte CMD_ISO14443p4_TRANSC = (byte)0x36;

	public final static byte APDU_CMD_WGIF_TEST_WGIF = (byte)0xe0;

	/**
	 * Config blocks are written and read in units of exactly this many bytes; WriteConfigBlock
	 * pads shorter data with zeros.
	 */
	private final static int CFGBLK_SIZE = 14;

	/**
	 * Values returned by RDR_GetCommType for the active transport.
	 */
	private final static int COMMTYPE_TCP = 0x01;
	private final static int COMMTYPE_COM = 0x02;
	private final static int COMMTYPE_BLUETOOTH = 0x03;
	private final static int COMMTYPE_HID = 0x04;
	
	private final static byte T1_MINI_FRAME_SIZE = 6; // SOF LEN RID PCB CRC(2)
	/**
	 * ParseIncomeData scans the received bytes for this start byte to find frame starts.
	 */
	private final static byte T1_SOF = (byte)0xFA;
	
	/**
	 * PCB bits: 0xC0 both set marks an S-block, 0x20 marks an S-block response and the low nibble
	 * carries the S-block type (0 is resync). Bit 7 clear marks an I-block, and its bit 6 carries
	 * the send sequence number.
	 */
	private final static byte T1_S_BLOCK = (byte)0xc0;
	private final static byte T1_S_RESPONSE = (byte)0x20;
	private final static byte T1_S_RESYNC = 0;
	
	private final static byte T1_I_BLOCK = 0x00;
	private final static byte T1_I_NS = 0x40;
	
	/**
	 * Active transport. It is null before an Open call and after a successful Close, and
	 * RDR_GetCommType reports 0 while it is null.
	 */
	private IComm m_if = null;
	
	/**
	 * Bits of the inventory request flag byte. PICC_Inventory always sets the air-protocol bit and
	 * adds the stop-trigger and more bits case by case.
	 */
	byte INVN_FLAG_BIT_MSK_ANT = 0x01;
	byte INVN_FLAG_BIT_MSK_AIP = 0x02;
	byte INVN_FLAG_BIT_MSK_STOPTRIGGER = 0x04;
	byte INVN_FLAG_BIT_MSK_MORE = 0x08;
	byte INVN_FLAG_BIT_MSK_EMBEDDEDCMD = (byte)0x80;

	/**
	 * Bits of each tag record's flag byte. Each set bit means the matching field is present, in
	 * the order antenna, protocol id, tag id, then UID length and UID.
	 */
	byte TAG_REPORT_FLAG_BIT_ANT = 0x01;
	byte TAG_REPORT_FLAG_BIT_PROTID = 0x02;
	byte TAG_REPORT_FLAG_BIT_TAGID = 0x04;
	byte TAG_REPORT_FLAG_BIT_UID = 0x08;
	byte TAG_REPORT_FLAG_BIT_EMBEDDED = (byte)0x80;
	
	/**
	 * Key selection stored by SelectAuthKey; no method in this class sends it to the reader.
	 */
	public long m_AuthKeySelect = 0; 
	
	/**
	 * Link state (frame buffers, parser buffer and sequence bits) created by each Open call; every
	 * transceive goes through it.
	 */
	private RL8000_COMM hCom = null;
	
	/**
	 * Shared request and response buffers reused by every command. Each command flushes them first
	 * while holding m_syncLock, so two commands running at once without the lock would overwrite
	 * each other's data.
	 */
	public BufferPack snd_packet = new BufferPack(512);
	public BufferPack recv_packet = new BufferPack(51200);
	/**
	 * Scratch buffers for building the per-protocol part of an inventory request.
	 */
	private BufferPack encodedInvnParams = new BufferPack(51200);
	private BufferPack invnprm = new BufferPack(51200);
	
	/**
	 * Sets the inventory timeout, in ms, that PICC_Inventory uses when it is given zero or less.
	 */
	public DriverRL8000() {
		super();
		defaultInventoryTimeout = 2000;
	}
	
	
	/**
	 * Opens the HID transport, builds the link state and resyncs. A transport failure returns the
	 * transport's own code, while a failed resync closes the transport and returns -2.
	 */
	@Override
	public int OpenHid(String usbDes) {
		int iret;
		Transport_Hid m_com;
		
		m_if = new Transport_Hid();
		m_com = (Transport_Hid)m_if;
		
		iret = m_com.Connect(usbDes);
		if (iret != 0) {
			return iret;
		}
		
		// The comm state must exist before RL8000_Connect, since SBlock_Resync writes and reads
		// through hCom.
		hCom = RL8000_CommOpen();
		
		if (hCom == null){
        	return -2;
        }
		
		iret = RL8000_Connect();
		if (iret != 0){
			Close();
			return -2;
		}
		return iret;
	}
	
	/**
	 * Same sequence as OpenHid, but over a serial port; addr is not used by this method.
	 */
	@Override
	public int OpenCom(String sPath,int m_baud,String sFrame,byte addr)
	{
		int iret;
		Transport_SerialPort m_com;
		
		m_if = new Transport_SerialPort();
		m_com = (Transport_SerialPort)m_if;
		
		iret = m_com.Connect(sPath,m_baud,sFrame);
		if (iret != 0) {
			return iret;
		}
		
		hCom = RL8000_CommOpen();
		
		if (hCom == null){
        	return -2;
        }
		
		iret = RL8000_Connect();
		if (iret != 0){
			Close();
			return -2;
		}
		
		
		return iret;
	}

	/**
	 * Same sequence as OpenHid, over the Ztek transport selected by a numeric port.
	 */
	@Override
	public int OpenZTEK(int port,int baud,String frame,byte addr)
	{
		int iret;
		Transport_Ztek m_com;
		
		m_if = new Transport_Ztek();
		m_com = (Transport_Ztek)m_if;
		
		iret =  m_com.Connect(port,baud, frame);
		if (iret != 0){
			return iret;
		}
		
		hCom = RL8000_CommOpen();
		
		if (hCom == null){
        	return -2;
        }
		
		iret = RL8000_Connect();
		if (iret != 0){
			Close();
			return -2;
		}
		
		return iret;
	}

	/**
	 * A link counts as connected only when the reader answers an S-block resync request.
	 */
	private int RL8000_Connect()
	{
		return SBlock_Resync(hCom);
	}



	/**
	 * Maps the transport class to a COMMTYPE value. No transport, or one that matches none of the
	 * four checks, gives 0.
	 */
	@Override
	public int RDR_GetCommType() {

		if (m_if == null)
			return 0;
		
		if (m_if instanceof Transport_Bluetooth)
			return COMMTYPE_BLUETOOTH;
		if (m_if instanceof Transport_TcpClient)
			return COMMTYPE_TCP;
		if (m_if instanceof Transport_SerialPort)
			return COMMTYPE_COM;
		if (m_if instanceof Transport_Hid)
			return COMMTYPE_HID;
		return 0;
	}


	/**
	 * m_if is cleared only when DisConnect returns 0, so after a failed disconnect the transport
	 * stays in place and Close can be called again.
	 */
	@Override
	public int Close() {
		int iret;
		
		if (m_if == null)
			return 0;
		
		iret = m_if.DisConnect();
		if (iret == 0)
		{
			m_if = null;
		}
		
		return iret;
	}

	@Override
	public String GetDeviceName()
	{
		return "RL8000";
	}	
	
	/**
	 * Sends GETSYSINFO and formats the 12-byte reply (3 product, 2 firmware, 5 serial and 2
	 * hardware bytes) as firmware:product:serial; the hardware version is read but left out of the
	 * text. For firmware bytes 01 0A, product 11 22 33 and serial 01 to 05, the text appended is
	 * "01.0a:112233:0102030405".
	 */
	@Override
	public int GetReaderInfor(StringBuffer buffer) {
		byte[] prodID = new byte[3];
		byte[] firmVer = new byte[2];
		byte[] serial = new byte[5];
		byte[] hardVer = new byte[2];
		int iret;
		
		// Every return path below releases the lock before leaving.
		m_syncLock.lock();
		
		snd_packet.flush();
		recv_packet.flush();
		
		snd_packet.WriteData(CMD_GETSYSINFO);
		
		iret = transceive(CMD_GETSYSINFO,snd_packet,recv_packet,3000);
		if (iret != 0) {
			m_syncLock.unlock();
			return iret;
		}
		
		// Check size
		if (recv_packet.readable_length() < 12) {
			iret = -12;
			m_syncLock.unlock();
			return iret;
		}
	
		// Parse response
		recv_packet.ReadData(prodID, 3);
		recv_packet.ReadData(firmVer, 2);
		recv_packet.ReadData(serial, 5);
		recv_packet.ReadData(hardVer, 2);

		String strFirmwareVersion = String.format("%02x.%02x",firmVer[0], firmVer[1]); 
		String strProductType = String.format("%02X%02X%02X", prodID[0],prodID[1],prodID[2]);
		
		String strSerial = String.format("%02X%02X%02X%02X%02X",
				serial[0], serial[1],serial[2],serial[3],serial[4]);
		
		
		String strInfo = String.format("%s:%s:%s", strFirmwareVersion,strProductType,strSerial);
		buffer.append(strInfo);
		iret = 0;

		m_syncLock.unlock();
		return iret;
	}

	/*-----------------------------------------------------------------------------
		Inventory report decoder
    -----------------------------------------------------------------------------*/
	private int CmdGetTagBuffer(byte type,UINT32 LeftCnt,long timeout)
    {
        // Fetches tag records still buffered on the reader. Type 0 only returns the count still
        // waiting, while types 1 and 2 also decode one set of records and pass each report to
        // OnInventoryPICCFound. LeftCnt receives the reader's remaining count, which
        // PICC_Inventory uses to decide whether to call again. A record cut short ends decoding
        // with 0 rather than an error.
        int iret = 0;
        int i;

        byte bSetCnt;
        byte tagID = 0;
        byte protID = 0;
	    byte antID = 0;
        byte uidLen = 0;
        int maxTagCnt = 0;
		UINT16 wNLeft = new UINT16((char)0);


        snd_packet.flush();
        recv_packet.flush();

        // Types above 2 are rejected with -3 before anything is sent.
        if (type > 2)  // ONLY support 0, 1, 2
            return -3;

		snd_packet.WriteData(CMD_GET_TAG_BUFFER);
		snd_packet.WriteData(type);
		
        iret = transceive(CMD_GET_TAG_BUFFER,snd_packet,recv_packet,timeout);
		if (iret != 0) 
			return iret;
		

		if (recv_packet.readable_length() < 2)
			return -12;
		
		// The two-byte remaining count comes first for every type.
		recv_packet.ReadData(wNLeft);
		LeftCnt.setValue(wNLeft.getValue());
		
		if (type == 1 ||type ==2)   // Inventory tag report | Tag access report
		{
			if (recv_packet.readable_length() < 1)
				return -12;
				
			bSetCnt =  recv_packet.ReadData();
		}
		else
			return 0;

		// bSetCnt is the number of records in this reply. It exists only for types 1 and 2,
		// because type 0 has already returned.
		maxTagCnt = bSetCnt;
		
		for (i = 0; i < maxTagCnt; i++)
		{
			TagDataReport pTagReport;
			
			byte flag;
			
			pTagReport = null;
			
			if (recv_packet.readable_length() < 1)
				return 0;
			
			flag = recv_packet.ReadData();
			
			// Each optional field falls back to 0 when its flag bit is clear, so a record without
			// a protocol byte looks up the protocol layer with hard id 0.
			if ((TAG_REPORT_FLAG_BIT_ANT & flag) > 0)
			{
				if (recv_packet.readable_length() < 1)
					return 0;
				
				antID = recv_packet.ReadData();
			}
			else
				antID = 0;
			
			if((TAG_REPORT_FLAG_BIT_PROTID & flag) > 0 )
			{
				if (recv_packet.readable_length() < 1)
					return 0;
				protID = recv_packet.ReadData();
			}
			else
				protID = 0;
			
			if((TAG_REPORT_FLAG_BIT_TAGID & flag) > 0)
			{
	            if (recv_packet.readable_length() < 1)
	            {
	                    return 0;
	            }

	            tagID = recv_packet.ReadData();
			}
			else
				tagID = 0;
			
			if( (TAG_REPORT_FLAG_BIT_UID & flag ) > 0)
			{

	            if (recv_packet.readable_length() < 1)
	            {

	                    return 0;
	            }

	            // The UID is length-prefixed, and decoding requires uidLen bytes to still be
	            // buffered.
	            uidLen = recv_packet.ReadData();

	            if (recv_packet.readable_length() < uidLen)
	            {
	                   
	                return 0;
	            }
			
				// The protocol layer decodes the UID directly from the readable part of
				// recv_packet, so this must run before the skip below. With no layer for protID,
				// the record is skipped and no report is made.
				L0_APL apl = m_L0RFID.GetAPLByHardID(protID);
				if (apl != null)
				{
					long piccId = 0;
					L0_PICC picc = apl.GetPiccByHardId(tagID);
					if (picc != null)
						piccId = picc.GetId();
					
					long antennaId = antID;
					pTagReport = apl.DecodeInvenTagReport(antennaId,piccId, recv_packet.GetReadtableBuffer(),uidLen);
				}

				// Moves past the UID bytes whether or not a report was decoded, so the next record
				// starts at the right byte.
				recv_packet.ReadData(null,uidLen);
			}
			else
				uidLen = 0;
			
			// Only records that carried a UID and a known protocol produce a report.
			if (pTagReport != null)
				OnInventoryPICCFound(pTagReport);

		}

     return iret;  
		
    }


    /**
     * Runs one inventory. It builds a request with one encoded entry per configured air protocol
     * plus an optional stop trigger, decodes the first set of tag records from the reply, then
     * drains any remaining records with CmdGetTagBuffer. It returns -21 when the reader reports
     * stop type 1, otherwise 0 or the first error met.
     */
    @Override
    public int PICC_Inventory(byte AIType,byte[] AntennaIDs,int mTimeout,SpecInvenParamSet InvenParams)
    {
    	int iret;
    	byte protFlag;
    	byte airInterfaceCnt;
    	int i;
    	byte hardId;
		byte StopType;
		UINT32 dwLeftCnt;

		protFlag =  0;
        byte SetCnt;
        byte flag;
        
        byte antID = 0;
        byte protID;
        byte tagID = 0;
        byte uidLen = 0;
        
		SpecAirProtocInvenParam p;
		
    
    	m_syncLock.lock();

		snd_packet.flush();
		recv_packet.flush();
		
		encodedInvnParams.flush();
		invnprm.flush();
		// Example: a timeout of 0 becomes defaultInventoryTimeout, which the constructor sets to
		// 2000 ms.
		if (mTimeout <= 0)
            mTimeout = defaultInventoryTimeout;
        
        // Reports from an earlier inventory are cleared before new ones are added through
        // OnInventoryPICCFound.
        ClearTDRManager();
        
        // When the caller passes null parameters, the defaults built in LowLevelInit are used.
        SpecInvenParamSet pInvenParams = InvenParams;
        if (pInvenParams == null)
        	pInvenParams = m_DefInvenParams;

        protFlag |= INVN_FLAG_BIT_MSK_AIP;
        
        if (pInvenParams.m_StopTrigger.m_enable)
        {
            protFlag |= INVN_FLAG_BIT_MSK_STOPTRIGGER;
        }
        
        // AIType 2 sets the more bit; any other value leaves it clear.
        if (AIType == 2)
        {
            protFlag |= INVN_FLAG_BIT_MSK_MORE;
        }
        

        // Build Header
        snd_packet.WriteData(CMD_TAG_INVENTORY);
        snd_packet.WriteData(protFlag);
        
        
        //AIP
        if ((INVN_FLAG_BIT_MSK_AIP & protFlag) > 0)
        {  
            // Walks the linked list of protocols. Each protocol with a registered layer adds an
            // entry made of its hard id, a zero byte, the encoded length as one byte and the
            // encoded data, and only those entries are counted. Protocols without a layer add
            // nothing but still move the walk forward.
            airInterfaceCnt = 0;
            p = pInvenParams.m_AirProtocolParams;

            while (p != null)
            {
                if (p != null)
                {
                	L0_APL apl = m_L0RFID.GetAPL(p.m_aipType);
                	if (apl != null)
                	{
                		apl.EncodeInvenParam(p,invnprm);
	                	hardId = (byte) apl.GetHardId();
		                
		                encodedInvnParams.WriteData(hardId);
		                encodedInvnParams.WriteData((byte)0);
		                encodedInvnParams.WriteData((byte)invnprm.getBufferLen());
		                encodedInvnParams.WriteData(invnprm);
		                airInterfaceCnt ++;
                	}

                	p = (SpecAirProtocInvenParam)p.m_next;
                	
                }

            }

            // The count byte is written before the entries, which is why the entries were built in
            // a separate buffer first.
            snd_packet.WriteData(airInterfaceCnt);
            snd_packet.WriteData(encodedInvnParams);
        }
        
        // Stop-trigger fields follow the protocol entries only when the trigger is enabled,
        // matching the flag bit set above.
        if ((INVN_FLAG_BIT_MSK_STOPTRIGGER & protFlag) > 0)
        {
            snd_packet.WriteData(pInvenParams.m_StopTrigger.m_triggerType);
            snd_packet.WriteData((int)pInvenParams.m_StopTrigger.m_timeout);
            snd_packet.WriteData((int)pInvenParams.m_StopTrigger.m_triggerValue);
        }

        iret = transceive(CMD_TAG_INVENTORY,snd_packet,recv_packet,mTimeout);
		if (iret != 0) {
			m_syncLock.unlock();
			return iret;
		}
				
		// Parse payload
		// sizeof (StopType + TotalCnt + bSetCnt)
		if (recv_packet.readable_length() < 3)
		{
			iret = -12;
			m_syncLock.unlock();
			return iret;
		}
		
		UINT16 TotalCnt = new UINT16((char)0);
		
		
		// Reply header: the stop type, a two-byte total count, then the number of records in this
		// reply.
		StopType = recv_packet.ReadData();
		recv_packet.ReadData(TotalCnt);
		
		SetCnt = recv_packet.ReadData();
		TagDataReport pTagReport;
	    // Records use the same layout as in CmdGetTagBuffer. A truncated record ends the loop, but
	    // the draining and stop-type handling below still run.
	    for ( i = 0; i < SetCnt; i++)
	    {
	    	pTagReport = null;
	    
            if (recv_packet.readable_length() < 1)
            	
                    break;


            flag =  recv_packet.ReadData();       


            if ((TAG_REPORT_FLAG_BIT_ANT & flag) > 0)
            {

                if (recv_packet.readable_length() < 1)
                     break;
                antID = recv_packet.ReadData();
            }
            else
                antID = 0;

            

            if ((TAG_REPORT_FLAG_BIT_PROTID & flag ) > 0)
            {

                if (recv_packet.readable_length() < 1)
                    break;

                protID =  recv_packet.ReadData();
            }
            else
                protID = 0;

            

            if ((TAG_REPORT_FLAG_BIT_TAGID & flag )  > 0)
            {

                if (recv_packet.readable_length() < 1)
                    break;

                tagID =  recv_packet.ReadData();
            }
            else
                tagID = 0;
            

            if ((TAG_REPORT_FLAG_BIT_UID & flag) > 0)
            {

                if (recv_packet.readable_length() < 1)
                    break;
                
                uidLen =  recv_packet.ReadData();

                if (recv_packet.readable_length() < uidLen)
                      break;

                
                 L0_APL apl = m_L0RFID.GetAPLByHardID(protID);
				if (apl != null)
				{
					long piccId = 0;
					L0_PICC picc = apl.GetPiccByHardId(tagID);
					if (picc != null)
						piccId = picc.GetId();
					long antennaId = antID;
					pTagReport = apl.DecodeInvenTagReport(antennaId,piccId,recv_packet.GetReadtableBuffer(),uidLen);
				}
                recv_packet.ReadData(null,uidLen);
            }
            else
                uidLen = 0;

          
			if (pTagReport != null)
				OnInventoryPICCFound(pTagReport);

            

	    }

	    // Example: TotalCnt 40 with SetCnt 15 leaves 25 records on the reader. CmdGetTagBuffer
	    // type 1 is then called until its remaining count reaches 0, each call reporting another
	    // set.
	    if (TotalCnt.getValue() > SetCnt)
	    {
	        // Read more
	    	do {
		        dwLeftCnt = new UINT32(0);
		        
		        iret = CmdGetTagBuffer((byte)1, dwLeftCnt, mTimeout);
		        
				if (iret != 0) {
					m_syncLock.unlock();
					return iret;
				}
	    	}while (dwLeftCnt.getValue() != 0);
	    }

	    iret = 0;

	    // Stop type 1 gives -21 even though every decoded record has already been reported.
	    if (StopType == 1)
	    	iret = -21;
	    
	    m_syncLock.unlock();
	    
        return iret;
    }



	/**
	 * Builds the ISO 15693, ISO 14443B and ISO 14443A protocol layers and links each layer and tag
	 * type back to this reader. It registers the tag types under their layer and the layers in
	 * m_L0RFID, where GetAPL and GetAPLByHardID later find them. A create call that returns null
	 * skips that layer or tag type.
	 */
	@Override
	int AirProtocolLayerInit() {
		
		//ISO 15693 		
		RL8600_APL_ISO15693 aplIso15693 = RL8600_APL_ISO15693.create();
		if (aplIso15693 != null)
		{
			aplIso15693.m_reader = this;
			
			RL8600PiccNxpIcodeSLI icodesli = RL8600PiccNxpIcodeSLI.create();			
			if (icodesli != null)
			{
				icodesli.m_apl = aplIso15693;
				icodesli.m_reader = this;
				aplIso15693.RegisterPicc(icodesli);
			}
				
				
			RL8600PiccNxpIcodeSLIX icodeslix = RL8600PiccNxpIcodeSLIX.create();
			
			if (icodeslix != null)
			{
				icodeslix.m_apl = aplIso15693;
				icodeslix.m_reader = this;
				aplIso15693.RegisterPicc(icodeslix);
			}
				
			
			m_L0RFID.RegisterAPL(aplIso15693);
			
			RL8600PiccNxpIcodeSLIX2 icodeslix2 = RL8600PiccNxpIcodeSLIX2.create();
			
			if (icodeslix2 != null)
			{
				icodeslix2.m_apl = aplIso15693;
				icodeslix2.m_reader = this;
				aplIso15693.RegisterPicc(icodeslix2);
			}
				

			m_L0RFID.RegisterAPL(aplIso15693);

		}

		// ISO 14443 B 
		RL8600_APL_ISO14443b aplIso14443b = RL8600_APL_ISO14443b.create();
		if (aplIso14443b != null)
		{
			aplIso14443b.m_reader = this;
			m_L0RFID.RegisterAPL(aplIso14443b);

		}
		
		// ISO 14443 A
		RL8600_APL_ISO14443a aplIso14443a = RL8600_APL_ISO14443a.create();
		
		if (aplIso14443a != null)
		{
			aplIso14443a.m_reader = this;
			
			RL8600PiccISO14443aCommon PiccISO14443aCommon = RL8600PiccISO14443aCommon.create();
			if (PiccISO14443aCommon != null)
			{
				PiccISO14443aCommon.m_apl = aplIso14443a;
				PiccISO14443aCommon.m_reader = this;
				
				aplIso14443a.RegisterPicc(PiccISO14443aCommon);
			}
			
			RL8600PiccMFCLS50 piccS50 = RL8600PiccMFCLS50.create();
			if (piccS50 != null)
			{
				piccS50.m_reader = this;
				piccS50.m_apl = aplIso14443a;
				
				aplIso14443a.RegisterPicc(piccS50);
				
			}
			
			RL8600PiccUltralight piccUltralight = RL8600PiccUltralight.create();
			if (piccUltralight != null)
			{
				piccUltralight.m_reader = this;
				piccUltralight.m_apl = aplIso14443a;
				
				aplIso14443a.RegisterPicc(piccUltralight);
				
			}

			RL8600PiccNTAG21x piccNTag21x = RL8600PiccNTAG21x.create();
			if (piccNTag21x != null)
			{
				piccNTag21x.m_reader = this;
				piccNTag21x.m_apl = aplIso14443a;
				aplIso14443a.RegisterPicc(piccNTag21x);
			}
			
			m_L0RFID.RegisterAPL(aplIso14443a);
		}
		
		
		
		
		
		return 0;
	}

	/**
	 * Sets the default inventory parameters used when PICC_Inventory is given null: ISO 15693 with
	 * aipType 1, antenna 0, AFI off and slot type 0, then ISO 14443A and 14443B on antenna 0,
	 * added in that list order.
	 */
	@Override
	int LowLevelInit() {

		SpecAIPInvenParamISO15693 iso15693param = SpecAIPInvenParamISO15693.create();
		if (iso15693param != null)
		{
			iso15693param.m_aipType = 1;
			iso15693param.m_antID = 0;
			iso15693param.m_enableAFI = false;
			iso15693param.m_AFI = 0;
			iso15693param.m_slotType = 0;
			
			m_DefInvenParams.AddAirProtocol(iso15693param);
		}

		
		SpecAIPInvenParamISO14443A iso14443a = SpecAIPInvenParamISO14443A.create();
		if (iso14443a != null)
		{
			iso14443a.m_antID = 0;
			m_DefInvenParams.AddAirProtocol(iso14443a);
		}

		SpecAIPInvenParamISO14443B iso14443b = SpecAIPInvenParamISO14443B.create();
		if (iso14443b != null)
		{
			iso14443b.m_antID = 0;
			m_DefInvenParams.AddAirProtocol(iso14443b);
		}

		return 0;

	}

	/**
	 * Sends the load-factory-setting command with the fixed argument byte -64 (0xC0). The 500 ms
	 * timeout is raised to 1000 ms by CommTransceive, and the result is only the transceive
	 * status.
	 */
	@Override
	public int LoadFactoryDefault()
    {
        byte boot_factory = -64;
        int iret;
        
        m_syncLock.lock();
        
        snd_packet.flush();
        recv_packet.flush();
        
        snd_packet.WriteData(CMD_LOADFACTORYSETTING);

        snd_packet.WriteData(boot_factory);
		iret = transceive(CMD_LOADFACTORYSETTING,snd_packet,recv_packet,500);
		
		m_syncLock.unlock();
		return iret;
    }	

	/**
	 * Looks up the protocol layer and tag type by the ids in Params (-7 if either is missing),
	 * lets the tag type connect, and registers the returned handle so that PICC_Access and
	 * PICC_Transceive accept it later. Null Params gives -3, and a connect that yields no handle
	 * gives -6.
	 */
	@Override
	public int PICC_Connect(SpecConnectParams Params,TagOperateHandle retPICCHandle)
    {
       
		int iret; 

		if (Params == null)
			return -3;

        L0_APL apl = m_L0RFID.GetAPL(Params.m_AIPId);
        
        if (apl == null)
        {
        	return -7;
        }
        
        L0_PICC picc = apl.GetPicc(Params.m_TagId);
        if (picc == null)
        	return -7;
        
        iret = picc.Connect(Params, retPICCHandle);
        if (iret != 0)
        	return iret;

        // The tag type id is stored once the connect succeeds, even when the handle check below
        // then fails.
        m_lastConnectTagTypeStore = Params.m_TagId;
        
        if (retPICCHandle.getTagHandle() == null)
        	return -6;
        
        m_ConnPICCs.Register(retPICCHandle.getTagHandle());
        
        retPICCHandle.getTagHandle().m_reader = this;
        return 0;
    }

	/**
	 * Accepts only handles registered by PICC_Connect; the tag type that owns the handle carries
	 * out the access itself.
	 */
	@Override
	public  int PICC_Access(L0_PICC_HANDLE hPICC,SpecTagAccess tagAccess)
    {	
        if (hPICC == null)
            return -3;



        if (!m_ConnPICCs.Find(hPICC))
            return -7;
        
        if (hPICC.m_picc == null) 
        	return -1;    

        return ((L0_PICC)hPICC.m_picc).Access(hPICC, tagAccess);    
        
    }

	/**
	 * Always reports the reader as online without sending anything.
	 */
	@Override
	public int OnlineCheck() {
		return 0;
	}




	/**
	 * Holds the four header bytes of a frame: SOF, LEN, RID and PCB.
	 */
	class frameHeader{
		public byte sof;
	    public byte len;
	    public byte rid;
	    public byte pcb;
	    
	    public frameHeader() {
	    	sof = 0;
	    	len = 0;
	    	rid = 0;
	    	pcb = 0;
	    }
	}

    /**
     * Ring buffer state. readPos is where parsing resumes, writePos is where the next received
     * bytes go, cursor is the scan position used by the CBCS helpers, and size is the capacity.
     */
    class CIR_BUFFER {
    	public long size;
    	public long readPos;
    	public long writePos;
    	public long overflow;
    	public long cursor;
    	public byte[] Buffer;
    	
    	public CIR_BUFFER() {
    		size = 0;
    		readPos = 0;
    		writePos = 0;
    		overflow = 0;
    		cursor = 0;
    		Buffer = null;
    	}
    }

    /**
     * Per-link state. sndBuf holds the outgoing frame and sndLen its length. rcvBuf holds the last
     * validated frame without its CRC and rcvLen its length, and rcvPopIdx and rcvPopLeft track
     * the read position within it. cbParser holds the raw received bytes, and NS and NR are the
     * I-block send and expected-receive sequence bits.
     */
    class RL8000_COMM {
    	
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
    	
    	public RL8000_COMM() {
    		sndBuf = null;
    		rcvBuf = null;
    		sndLen = new UINT16((char)0);
        	rcvLen = new UINT16((char)0);
        	rcvPopLeft = new UINT16((char)0);
        	rcvPopIdx = new UINT16((char)0);
        	cbParser = new CIR_BUFFER();
        	NS = new UINT8((byte)0);
        	NR = new UINT8((byte)0);
        	DAD =  new UINT8((byte)0);
        	hTag =  new UINT8((byte)0);
    	}
    }
    
    
    /**
     * Starts both sequence bits at 0 and DAD at 0xFF. The parser buffer is 512 bytes, twice one
     * Receive read in CommTransceive.
     */
    private RL8000_COMM RL8000_CommOpen()
    {
		
    	byte[] parserBuf = new byte[512];
    	

    	RL8000_COMM h = new RL8000_COMM();
    	
    	
    	// Both frame buffers are 256 bytes, the range a one-byte LEN can describe. Header, payload
    	// and CRC of a request together have to fit in sndBuf.
    	h.sndBuf = new byte[256];
    	h.rcvBuf = new byte[256];
    	h.NR.setValue((byte)0);
		h.NS.setValue((byte)0);
		h.DAD.setValue((byte)-1);

		cirbuf_init(h.cbParser,512,parserBuf);

        return h;
    }

    /**
     * Returns -1 for a null buffer, null storage or zero size; otherwise it attaches the storage
     * and starts both positions at 0.
     */
    private int cirbuf_init(CIR_BUFFER circular_buf,long size,byte[] ptr)
    {
        if ((circular_buf == null) 
        	|| (ptr == null) || size == 0)
        {

            return -1;
        }
        	
        circular_buf.Buffer = ptr;
        circular_buf.size = size;
        circular_buf.readPos = 0;
        circular_buf.writePos = 0;
        circular_buf.overflow = 0;



        return 0;
    }

    // Flush circular buffer
    private static int cirbuf_flush(CIR_BUFFER circular_buf)
    {
    	// Resets both positions, so every buffered byte is discarded; the storage stays attached.
    	int retval = 0;

        if (circular_buf != null)
        {
        	circular_buf.writePos = 0;
        	circular_buf.readPos = 0;
        	circular_buf.overflow = 0;
        }
        else
        {
            retval = -1;
        }

        return retval;
    }

    /**
     * Prepares a new exchange. It clears the outgoing length, discards unparsed bytes and the last
     * frame, and resets the transport input, so a late reply to an earlier request is not taken as
     * the reply to the next one.
     */
    private void INIT_SEND()
    {
        hCom.sndLen.setValue ( (char)0);
        cirbuf_flush(hCom.cbParser);
        hCom.rcvLen.setValue((char)0);
        m_if.ResetInputStream();
    }

    /**
     * Reserves the four header bytes at the start of sndBuf; CommTransceive fills them in once the
     * payload length is known.
     */
    private void OFFSET_HEADER()
    {
    	 hCom.sndLen.setValue((char)(SIZEOF_FRAMEHEADER()));     		    
    }
    
    /**
     * Keeps the low six bits of cmd under pcb. Example: pcb 0xC0 with cmd 0 gives 0xC0, the resync
     * request.
     */
    private static byte T1_S_SET_CMD(byte pcb, byte cmd)
    {
        return (byte) ((cmd & (0x3f)) | pcb);
    }
    
     /**
      * Reflected CRC-16 using polynomial 0x8408 and initial value 0xFFFF, with no final inversion,
      * over pLen bytes starting at offset. A length of zero returns 0 rather than 0xFFFF.
      */
     private static char cal_crc16_ext(byte[] pCrcData, int offset,int pLen)
     {
         int POLYNOMIAL;
         int CRC;
         int i,j;

         CRC = 0x0000ffff;          // Initial value
         POLYNOMIAL = 0x00008408;  // CCITT polynomial (reflected)

         if (pLen == 0)
             return (0);
         

         for(i=0; i<pLen; i++)
         {
             CRC ^= (pCrcData[i+offset]&0xff);            
             
             for(j=0; j<8; j++)
             {
                 if((CRC & 0x00000001)!=0)
                 {
                     CRC  =  (CRC >> 1) ^ POLYNOMIAL;
                 }   
                 else
                 {
                     CRC = (CRC >> 1);
                 }
             }
         }
         return ((char)CRC);
     }
     
     /**
      * Appends one byte at sndLen; only the array's own bounds limit it.
      */
     private void PUSH_SEND_BYTE(byte val)
     {
         hCom.sndBuf[hCom.sndLen.getValue()] = val;
         hCom.sndLen.setValue((char)(hCom.sndLen.getValue() + 1));
     }
     
     /** 
      * Push data to circular buffer.
      * @param circular_buf Circular buffer instance.
      * @param buffer Data to push into circular buffer.
      * @param size Pushed data size.
      */
     private static int cirbuf_push(CIR_BUFFER circular_buf,byte[] buffer,int size)
     {
         if(circular_buf == null)
         {
            return (0);
         }
         // Example with size 512: writePos 500 and 20 bytes copies 12 bytes to positions 500 to
         // 511 and 8 bytes to 0 to 7, leaving writePos at 8.
         long nextWritePos=circular_buf.writePos+ size;
         long itmp;
         
         if(nextWritePos<=circular_buf.size)
         {
        	 System.arraycopy(buffer,0, circular_buf.Buffer, (int)circular_buf.writePos, size);
         }
         else
         {
             itmp=circular_buf.size-circular_buf.writePos;
             System.arraycopy(buffer,0, circular_buf.Buffer, (int)circular_buf.writePos, (int)itmp);
             System.arraycopy(buffer,(int)itmp, circular_buf.Buffer, 0, (int)(nextWritePos-circular_buf.size));
         }
         if(nextWritePos>=circular_buf.size)
             circular_buf.writePos=nextWritePos-circular_buf.size;
         else
             circular_buf.writePos=nextWritePos;

         return size;
     }

     
     /**
	 * Data Transceive.
     * @param pcb protocol control byte.
     * @param timeout receive timeout in ms, at least 1000
     * @return 0 - Success, -2 - send failure, -5 - timeout
     */
     private int CommTransceive(byte pcb,long timeout)
     {
         byte chksum_lower;         // CRC LSB
         byte chksum_upper;         // CRC MSB
         char chksum;
	 	 int readyToSnd;
	 	 
	 	 long curTime;
	 	 char nRW;
	 	 boolean fRet;
	 	 
	 	 // Timeouts below 1000 ms are raised to 1000 ms.
	 	 if (timeout < 1000)
	 		 timeout = 1000;

	 	 byte[] tmpbuf = new byte[256];

         // LEN counts every byte after SOF, including the CRC: sndLen (header plus payload) minus
         // the SOF plus the 2 CRC bytes. Example: 2 payload bytes give sndLen 6 and LEN 7.
         hCom.sndBuf[0] = T1_SOF; // SOF
         hCom.sndBuf[1] = (byte) (hCom.sndLen.getValue() - 1 + 2);        // LEN
         hCom.sndBuf[2] = hCom.DAD.getValue();                              // RID
         hCom.sndBuf[3] = pcb;

         // From LEN to the end of the payload (before CRC)
         chksum = cal_crc16_ext(hCom.sndBuf, 1, hCom.sndLen.getValue() - 1);
         
         // The CRC is sent low byte first.
         chksum_lower = (byte)( chksum & 0xff);
         chksum_upper = (byte)((chksum >> 8) & 0xff);
         PUSH_SEND_BYTE(chksum_lower);
         PUSH_SEND_BYTE(chksum_upper);
         
         readyToSnd = hCom.sndLen.getValue();
         
         m_syncLock.lock();

         // Send
         if ((char)m_if.Send(hCom.sndBuf,0,readyToSnd)!=0)
         {
             m_syncLock.unlock();
             return -2;
         }

         
         // Then receive
         curTime = System.currentTimeMillis();
         
         // Polls the transport until a CRC-valid frame has been parsed or the time runs out. Bytes
         // from several reads pile up in cbParser, so a frame split across reads is still found.
         while (true)
         {
        	fRet = (System.currentTimeMillis()-curTime) <= timeout;
        	if (!fRet)
        		break;
        	
 	        nRW=(char) m_if.Receive(tmpbuf,tmpbuf.length);
 	        if(nRW>0)
 	        {
 	        	cirbuf_push(hCom.cbParser,tmpbuf, nRW);
 	        	
 	           if(ParseIncomeData(hCom))
 	           {
 	                m_syncLock.unlock();
 	                return 0;
 	           }
 	            
 	        }

         }

         m_syncLock.unlock();
         // -5 is returned when no valid frame arrived within the timeout.
         return -5;
     }
     
    /**
     * Scans cbParser from readPos for a frame: a SOF, a LEN of at least 5, LEN more bytes buffered
     * and a matching CRC. On success the frame, SOF through payload, is copied to rcvBuf and
     * rcvLen is set. Otherwise readPos moves to the first SOF whose frame was incomplete, or past
     * every scanned byte if there was none, so the next call resumes from there.
     */
    private boolean ParseIncomeData(RL8000_COMM h)
    {
        int bcs;
        byte sof;
        int theFrmlen;
        int theCbcLen;
        int newPos;
        CIR_BUFFER cb = new CIR_BUFFER();
        boolean blRet = false;
        long readPos,writePos;
        boolean blRet1;


        // Initialize
        int implePos = 0;

        implePos = -1;

        // Work on a copy of the parser buffer positions
        readPos =  h.cbParser.readPos ;
        writePos = h.cbParser.writePos;
        cb.readPos = readPos;
        cb.writePos = writePos;
        cb.Buffer = h.cbParser.Buffer;
        cb.size = h.cbParser.size; 


        if (readPos == writePos)
            return false;

        blRet = false;
        
        cb.cursor = cb.readPos;
    	while(cb.cursor != cb.writePos)
    	{
    		bcs = (int) cb.cursor;
    		
    		sof = cb.Buffer[(int) cb.cursor];
    		
    		
			// Any byte that is not a SOF is skipped.
			if (sof != T1_SOF)
			{
				CBCS_MOVE_NEXT(cb);
			}
			else
			{
                // Parsing continues from the LEN field
                CBCS_MOVE_NEXT(cb);
                
				if (!CBCS_IS_END(cb))
                {

                    // Read LEN (unsigned)
                    frameHeader pHdr = new frameHeader();
                    
                    // The length byte is widened to 0 to 255 below.
                    pHdr.len =  (byte)(cb.Buffer[(int) cb.cursor] & 0xff);
                    theFrmlen = pHdr.len;
                    
                    if (theFrmlen < 0)
                    	theFrmlen += 256;

                    // A frame this short cannot hold RID, PCB and CRC, so scanning resumes at the
                    // LEN byte itself.
                    if (theFrmlen < T1_MINI_FRAME_SIZE - 1)
                    {
                        continue;
                    }

                    // Number of bytes buffered from the LEN byte up to writePos.
                    theCbcLen = CBCS_GET_LEN(cb);
                    
                    if (theCbcLen < 0)
                    	theCbcLen += 256;
                    
                    if (theFrmlen > theCbcLen)
                    {
                        // Found SOF, but the frame is not complete yet
                		if (implePos == -1)
                			implePos = bcs;
                        continue;
                    }

                    // retrieve packet
                    h.rcvBuf[0] = sof;     
                    // Copies LEN bytes (LEN through CRC) into rcvBuf after the SOF; CBCS_READ
                    // leaves cursor on the LEN byte. Example: LEN 7 fills rcvBuf[0] to rcvBuf[7].
                    CBCS_READ(cb, h.rcvBuf,1,theFrmlen);
                    // CRC validation
                    char cksum1 = cal_crc16_ext(h.rcvBuf, 1,theFrmlen - 2);
                    // The CRC covers LEN through payload, theFrmlen - 2 bytes, and is stored
                    // little-endian in the frame's last two bytes.
                    char cksum2 = (char)((h.rcvBuf[theFrmlen + 1 - 2])&0xff | (h.rcvBuf[theFrmlen + 1 - 1] << 8 & 0xff00));
                    if (cksum1 != cksum2)
                    {
                        // Not a real frame start, keep searching
                        continue;
                    }

                    // Frame length including SOF, without CRC
                    h.rcvLen.setValue((char)(theFrmlen + 1 - 2));

                    
                    // Example: LEN 7 gives rcvLen 6, which is four header bytes and two payload
                    // bytes.
                    blRet1 = true;
                    
                    // newPos is the position just after the frame's last CRC byte, because cursor
                    // still points at LEN. When newPos passes the buffer end, readPos wraps;
                    // otherwise readPos jumps to writePos and every buffered byte counts as
                    // consumed.
                    newPos =  (int) (cb.cursor + theFrmlen);
                    if (newPos>=cb.size)
                    	h.cbParser.readPos = newPos - cb.size;
                    else
                    	h.cbParser.readPos = h.cbParser.writePos;
                    
                    return blRet1;
                }
                else
                {
                	// A SOF is buffered but its LEN has not arrived yet, so its position is
                	// remembered and scanning stops.
                	if (implePos == -1)
                		implePos = bcs;

                    break;
                }  
			}
    	}
    	
        // Moves the real readPos; the scan above only moved the copy in cb.
        if (implePos == (-1))
            h.cbParser.readPos = cb.writePos;
        else
            h.cbParser.readPos = implePos;

        return blRet;

    }
    
    /**
     * Copies up to bytesToRead bytes starting at cursor, stopping at writePos, then puts cursor
     * back so the caller's scan position is unchanged. It returns the number of bytes copied.
     */
    private int CBCS_READ(CIR_BUFFER pcb,byte[] pMEM,int offset,int bytesToRead)
    {
        int i = 0, bc;
        bc = (int)pcb.cursor;

        while (bytesToRead > 0 && pcb.cursor != pcb.writePos)
        {
        	
            pMEM[offset +  i++] = pcb.Buffer[(int)pcb.cursor];
            
            bytesToRead--;
            CBCS_MOVE_NEXT(pcb);
            
        }
        pcb.cursor = bc;
        return i;
    }

    /**
     * Example: size 512, cursor 510 and writePos 4 give 6 bytes.
     */
    private int CBCS_GET_LEN(CIR_BUFFER pcb)
    {
        int left = 0;
        if (pcb.cursor <= pcb.writePos)
            left = (int) (pcb.writePos - pcb.cursor);
        else
            left = (int) (pcb.size - pcb.cursor + pcb.writePos);
        return left;
    }

    /**
     * The cursor wraps to 0 at the end of the storage.
     */
    private void CBCS_MOVE_NEXT(CIR_BUFFER pcb)
    {
        pcb.cursor++;
        if (pcb.cursor >= pcb.size)
            pcb.cursor = 0;
    }

    private boolean CBCS_IS_END(CIR_BUFFER pcb)
    {
        return (pcb.cursor == pcb.writePos);

    }

    /**
     * rcvPopLeft becomes the same UINT16 object as rcvLen, so later pops also lower rcvLen until
     * the next frame sets it again.
     */
    private  void INIT_RCV_POP(RL8000_COMM h)
    {
        h.rcvPopLeft = h.rcvLen;
        h.rcvPopIdx.setValue((char)0);
    }
    
	private int SIZEOF_FRAMEHEADER()
    {
        return (4);
    }
	
    /**
     * True when the response bit 0x20 is set.
     */
    private boolean T1_S_IS_RESPONSE(byte pcb)
    {
        return ((pcb & T1_S_RESPONSE) != 0);
    }
    
    /**
     * The S-block type is the low nibble.
     */
    private byte T1_S_TYPE(byte pcb)
    {
        return ((byte) (pcb & 0xf));
    }
    
    /**
     * Sends an S-block resync with no payload (LEN 5, PCB 0xC0) and expects an S-block response of
     * type resync. On success both sequence bits go back to 0, so the next I-block goes out with
     * N(S) 0. Errors are the CommTransceive codes, -12 for a short frame and -3 for any other
     * reply.
     */
    private int SBlock_Resync(RL8000_COMM h)
    {
         frameHeader pHdr = new frameHeader();
         byte pcb;
         int iret;
         byte[] byDes ;
        
    	 INIT_SEND();

         OFFSET_HEADER();

         // S Block Resync Request
         pcb = T1_S_BLOCK;

         
         // Set
         pcb = T1_S_SET_CMD(pcb, T1_S_RESYNC);

         h.rcvLen.setValue((char)(0));

         iret = CommTransceive(pcb,500);
         if (iret != 0)
         {
        	 Log.d("RL8000", "CommTransceive fail 1\n");
             return iret;
         }

         INIT_RCV_POP(h);

         if (h.rcvPopLeft.getValue() < SIZEOF_FRAMEHEADER())
         {
        	 Log.d("RL8000", "CommTransceive fail  2 \n");
             return (-12);
         }

         // The header bytes are only peeked; nothing after them is used.
         byDes =  GET_POP_CUR(h,4);


         pHdr.sof = byDes[0];
         pHdr.len = byDes[1];
         pHdr.rid = byDes[2];
         pHdr.pcb = byDes[3];
         
         
         

         if (!T1_S_IS_RESPONSE(pHdr.pcb))
         {
        	 Log.d("RL8000", "CommTransceive fail  3 \n");
             return (-3);
         }

         if (T1_S_TYPE(pHdr.pcb) != T1_S_RESYNC)
         {
        	 Log.d("RL8000", "CommTransceive fail  4 \n");
             return (-3);
         }

         h.NR.setValue((byte)0);
         h.NS.setValue((byte)0);
         Log.d("RL8000", "CommTransceive ok \n");
         return (0);
    }
    
    /**
     * Flips the sequence bit between 0 and 1.
     */
    private void T1_I_INC_SN(UINT8 sn)
    {        
        byte b = (byte) (sn.getValue() ^ 0x01);
        sn.setValue(b);
    }
    
    /**
     * I-blocks have bit 7 clear.
     */
    private boolean T1_IS_I_BLOCK(byte pcb)
    {
        return ((pcb & 0x80) == T1_I_BLOCK);
    }

    /**
     * S-blocks have both top bits set.
     */
    private boolean T1_IS_S_BLOCK(byte pcb)
    {
        return ((pcb & T1_S_BLOCK) == T1_S_BLOCK);
    }

    /**
     * Example: pcb 0x40 gives 1 and pcb 0x00 gives 0.
     */
    private byte T1_I_GET_NS(byte pcb)
    {
        return (byte) ((pcb & T1_I_NS) >> 6);
    }
    
    /**
     * Copies nPop bytes when buf is given and advances the pop position; nPop is cut to what
     * remains.
     */
    private int RCV_POP_PTR(RL8000_COMM h,byte[] buf,char nPop)
    {
        
        if (nPop > h.rcvPopLeft.getValue())
            nPop = h.rcvPopLeft.getValue();

        if (buf != null)
        	System.arraycopy(h.rcvBuf, h.rcvPopIdx.getValue(),buf, 0, nPop);

        h.rcvPopIdx.setValue((char)(h.rcvPopIdx.getValue() + nPop));
        h.rcvPopLeft.setValue((char)(h.rcvPopLeft.getValue()- nPop));
        return (nPop);

    }
    
    /**
     * Peeks up to ByLenToGet bytes at the current pop position without advancing, returning fewer
     * when less remains.
     */
    private static byte[] GET_POP_CUR(RL8000_COMM h,int ByLenToGet)
    {

        int byLen = ByLenToGet;

        if (h.rcvPopLeft.getValue() < byLen)
            byLen = h.rcvPopLeft.getValue();
        
        byte[] mDest = new byte[byLen];

        int idx = h.rcvPopIdx.getValue();
        
        for (int i = 0; i < mDest.length; i++)
        	mDest[i] = h.rcvBuf[idx + i];
        
        return mDest;
        
    }    
    
    /**
     * The I-block response header is 3 bytes: the echoed command byte and a two-byte status, low
     * byte first.
     */
    private static int SIZEOF_IBLOCKRESPHEADER()
    {
    	return (3);
    }
    
    class IBlockRespHeader{
		public byte cmd;
	    public char sta;
	    
	    public IBlockRespHeader() {
	    	cmd = 0;
	    	sta = 0;
	    }
	}
    
    /**
     * Sends the payload already in sndBuf as an I-block carrying NS, then checks the reply. The
     * reply must be an I-block whose sequence bit equals NR, its first payload byte must echo cmd,
     * and its status must be 0. On success the pop position is left at the start of the command's
     * data. NS advances whenever the exchange returns, and NR only when the reply's bit matches.
     */
    private int IBlock_Transceive(byte cmd,long timeout)
    {
        frameHeader pHdr = new frameHeader();
        IBlockRespHeader pIBRespHdr = new IBlockRespHeader();

        byte pcb;
        byte[] byDes ;

        int iret;


        // Set pcb
        pcb = 0;
        // With pcb 0 this gives 0x00 for NS 0 and 0x40 for NS 1.
        pcb = T1_I_SET_NS(pcb, hCom.NS.getValue());



        // Transceive
        hCom.rcvLen.setValue( (char)(0));



        iret = CommTransceive(pcb,timeout);

        // A -35 result also advances NS before returning.
        if (iret == -35)
        {

            T1_I_INC_SN(hCom.NS);
     
            return iret;
        }

        if (iret != 0)
        {
            return iret;
        }
        
        // First, we need to parse MiniFrame

        T1_I_INC_SN(hCom.NS);

        // Check response
        // Mini frame
        INIT_RCV_POP(hCom);

        if (hCom.rcvPopLeft.getValue() < SIZEOF_FRAMEHEADER())
        {
            return (-12);
        }

        byDes = GET_POP_CUR(hCom,4);

        pHdr.sof = byDes[0];
        pHdr.len = byDes[1];
        pHdr.rid = byDes[2];
        pHdr.pcb = byDes[3];

		
		// S-blocks, R-blocks and any other non-I reply all give -3.
		if (!T1_IS_I_BLOCK(pHdr.pcb))
        {
            if (T1_IS_S_BLOCK(pHdr.pcb))
            {
                return (-3);
            }
            if (T1_IS_R_BLOCK( pHdr.pcb))
            {
                
                return (-3);
            }
            return (-3);
        }

        // A reply whose N(S) differs from NR gives -1 and leaves NR unchanged.
        if (hCom.NR.getValue() != T1_I_GET_NS(pHdr.pcb))
            return (-1);

        hCom.NR.setValue((byte)(hCom.NR.getValue() ^ 0x01));


        // Check remaining frame size
        RCV_POP_PTR(hCom,null,(char)SIZEOF_FRAMEHEADER());

        if (hCom.rcvPopLeft.getValue() < SIZEOF_IBLOCKRESPHEADER())
        {
            return (-12);
        } 

        
        byDes = GET_POP_CUR (hCom,SIZEOF_IBLOCKRESPHEADER());

		pIBRespHdr.cmd = byDes[0];

		// The status is little-endian.
		pIBRespHdr.sta = (char)((byDes[1] & 0xff) | (byDes[2] << 8) & 0xff00);


        // Check command & status
        if (pIBRespHdr.cmd != cmd)
        {          
            return (-3);
        }

        // A non-zero status is stored as the last reader error and reported as -17.
        if (pIBRespHdr.sta != 0)
        {
        	SetLastReaderErrCode(pIBRespHdr.sta);
            return (-17);
        }
        
        // Skips the response header, so only the command data remains to be popped.
        RCV_POP_PTR(null,SIZEOF_IBLOCKRESPHEADER());
        return (0);
    }
    
    @Override
    void SetLastReaderErrCode(int error)
    {
    	m_LastReaderErrCode = error;
    }
    
    /**
     * Appends nSize bytes after the current send length; the data must fit in sndBuf.
     */
    private void PUSH_SEND_PTR(byte[] buf,int nSize)
    {
    	System.arraycopy(buf, 0, hCom.sndBuf,hCom.sndLen.getValue(), nSize);
        hCom.sndLen.setValue( (char)(hCom.sndLen.getValue() + nSize));

    }
    
    /**
     * Public entry used by every command. It copies snd's bytes after the reserved header, runs
     * one I-block exchange, and appends the reply data that follows the status header to recv.
     * recv is not cleared here, so callers flush it first, and snd together with 6 bytes of header
     * and CRC must fit in the 256-byte frame.
     */
    public int transceive(byte reqCmd,BufferPack snd,BufferPack recv,long timeout)
    {
    	int iret;
    	int recvLen;
    	byte[] dataRecv;
    	
    	INIT_SEND();
        OFFSET_HEADER();
        PUSH_SEND_PTR(snd.GetBuffer(), snd.getBufferLen());

        iret = IBlock_Transceive(reqCmd,timeout);
        if (iret != 0)
        {
            return iret;
        }
   
        
        recvLen = hCom.rcvPopLeft.getValue();

        if (recvLen > 0)
        {
        	dataRecv = GET_POP_CUR(hCom,recvLen);
        	recv.WriteData(dataRecv,0,dataRecv.length);
        	
        }
        
        return iret;
        
        
    }
    
    /**
     * Same as the other RCV_POP_PTR, but it works on hCom directly.
     */
    private int RCV_POP_PTR(byte[] buf,int nPop)
    {
        if (nPop > hCom.rcvPopLeft.getValue())
            nPop = hCom.rcvPopLeft.getValue();

        if (buf != null)
        	System.arraycopy(hCom.rcvBuf, hCom.rcvPopIdx.getValue(),buf, 0, nPop);

        hCom.rcvPopIdx.setValue((char)(hCom.rcvPopIdx.getValue() + nPop));
        hCom.rcvPopLeft.setValue((char)(hCom.rcvPopLeft.getValue()- nPop));
        return (nPop);

    }
    
    /**
     * Checked only after the I-block and S-block tests, so it sees what is left of bit 7 set.
     */
    private static boolean T1_IS_R_BLOCK(byte pcb)
    {
        return ((pcb & 0x80) == 0x80);
    }

	/**
	 * ns 0 clears bit 6 and ns 1 sets it; the other bits of pcb are kept.
	 */
	private static byte T1_I_SET_NS(byte pcb, byte ns)
    {
        return (byte) ((ns == 0) ? ((~((ns << 6) & T1_I_NS)) & pcb) : ((ns << 6) & T1_I_NS | pcb));
    }
	/**
	 * Only antenna 1 reaches the reader; other ids return 0 with nothing sent.
	 */
	@Override
	public int OpenRFTransmitter(byte mAntId) {
		if (mAntId == (byte)0x01)
			return OpenRFTransmitter();
		return 0;
	}

	/**
	 * Sends RF control with argument 1 to switch the field on.
	 */
	@Override
	public int OpenRFTransmitter() {
		int iret;
		m_syncLock.lock();
		
		snd_packet.flush();
		recv_packet.flush();
		
		snd_packet.WriteData(CMD_RFCONTROL);
		snd_packet.WriteData((byte)1);
		
		iret = transceive(CMD_RFCONTROL,snd_packet,recv_packet,1000);
		
		m_syncLock.unlock();
		return iret;
	
	}

	/**
	 * Sends RF control with argument 0 to switch the field off.
	 */
	@Override
	public int CloseRFTransmitter() {
		int iret;
		
		m_syncLock.lock();
		
		snd_packet.flush();
		recv_packet.flush();
		
		snd_packet.WriteData(CMD_RFCONTROL);
		snd_packet.WriteData((byte)0);
		
		iret = transceive(CMD_RFCONTROL,snd_packet,recv_packet,1000);
		
		m_syncLock.unlock();
		return iret;
		

	}

	/**
	 * Accepts any antenna id and returns 0 without sending anything.
	 */
	@Override
	public int SetAcessAntenna(int AntennaID) {
		return 0;
	}

	/**
	 * Connects to an ISO 14443A tag by UID. The request carries subcommand 0, the protocol hard
	 * id, the tag hard id, the UID length and the UID. The first reply byte is the reader's
	 * connection id, which is kept in a new handle along with the UID. If the handle cannot be
	 * created, hOut receives null.
	 */
	public int CmdISO14443AConnect(L0_PICC picc,SpecConnPrmsISO114443a pConnParams,TagOperateHandle hOut)
	{
	    
	    int iret;
	    byte hTagConn;
	 
		m_syncLock.lock();
	    
		RL8600ISO14443aPiccConnHandle hTag;
		
		snd_packet.flush();
		recv_packet.flush();	    	
		
	    L0_APL apl = (L0_APL) picc.m_apl;

	    // Build header
	    snd_packet.WriteData(CMD_TAG_CONNECT);
	    snd_packet.WriteData((byte)0x00); // subcmd
	    snd_packet.WriteData((byte)apl.GetHardId());
	    snd_packet.WriteData((byte) picc.GetHardId());

	    // Connect parameters
		snd_packet.WriteData(pConnParams.m_UIDLen);
		snd_packet.WriteData(pConnParams.m_UID,0,pConnParams.m_UIDLen);
	    
	    iret = transceive(CMD_TAG_CONNECT,snd_packet,recv_packet,500); 
		if (iret != 0) {
			m_syncLock.unlock();
			return iret;
		}
		
		
		if (recv_packet.GetReadtableBuffer().length < 1)
		{
			iret = -12;
			m_syncLock.unlock();
			return iret;
		}
		
		// This connection id is what CmdTagDisconnect and access_transceive send back to address
		// the tag.
		hTagConn =  recv_packet.ReadData();
		
		hTag = RL8600ISO14443aPiccConnHandle.Create();
		
		if (hTag != null)
		{
			hTag.m_picc = picc;
			hTag.m_conn_id = hTagConn;
			hTag.m_uidlen = pConnParams.m_UIDLen;
			System.arraycopy(pConnParams.m_UID ,	0	,	hTag.m_uid	,	0,	pConnParams.m_UIDLen);				
		}
		
		hOut.setTagHandle(hTag);
	    
        iret = 0;
		
		m_syncLock.unlock();
		
		return iret; 
	}
	
	/**
	 * Ends the connection the reader numbered connID; only the transceive status is returned.
	 */
	public int CmdTagDisconnect(byte connID)
	{
	    int iret;

	    
		m_syncLock.lock();
	    
		snd_packet.flush();
		recv_packet.flush();
		
		
		snd_packet.WriteData(CMD_TAG_DISCONNECT);
		snd_packet.WriteData(connID);

        iret = transceive(CMD_TAG_DISCONNECT,snd_packet,recv_packet,500); 
		if (iret != 0) {
			m_syncLock.unlock();
			return iret;
		}

		m_syncLock.unlock();
		return 0;		
	}
	
	
	
	/**
	 * Checks the handle the same way PICC_Access does, then hands the exchange to the protocol
	 * layer that owns the tag type, all while holding m_syncLock.
	 */
	@Override
	public int PICC_Transceive(L0_PICC_HANDLE hPICC, SpecTagTransc tagTransc)
	{
	    
	    int iret =0;
		m_syncLock.lock();
	    
		snd_packet.flush();
		recv_packet.flush();	    	
	    if (hPICC == null)
	    {
	        iret = -3;
			m_syncLock.unlock();
			
			return iret;
	    }
	      
	    if (!m_ConnPICCs.Find(hPICC))
	    {
	        iret = -7;
			m_syncLock.unlock();
			return iret;
	    }
	    
	    if (hPICC.m_picc == null) 
	    {
	    	iret = -1;
			m_syncLock.unlock();
			return iret;
	    }
	    
	    L0_APL pAPL = (L0_APL) ((L0_PICC)hPICC.m_picc).m_apl;
	    if (pAPL == null)
	    {
	        iret = -1;
			m_syncLock.unlock();
			return iret;
	    }
	    
	    iret = pAPL.Transceive(hPICC, tagTransc);
	    
    	m_syncLock.unlock(); 
		return iret;
	    
	}
	
	/**
	 * Only stores the key type; nothing is sent to the reader.
	 */
	@Override
	public int SelectAuthKey(byte keyType)
	{
		m_AuthKeySelect = keyType;
		return 0;
	}


	/**
	 * Writes one 14-byte config block. The block number is masked to 0 to 63, the mask is sent as
	 * a two-byte value, and data shorter than 14 bytes is zero-padded while longer data is cut.
	 * Example: nSize 4 sends cfgdata[0] to cfgdata[3] followed by ten zero bytes.
	 */
	@Override
	public int WriteConfigBlock(int cfgno,byte[]cfgdata,int nSize,int mask)
	{
		int iret;
		byte[] cfgblock = new byte[CFGBLK_SIZE];
		
		m_syncLock.lock();
		
		snd_packet.flush();
		recv_packet.flush();
		
		if (nSize > CFGBLK_SIZE)
			nSize = CFGBLK_SIZE;
		
		for (int i = 0; i < nSize; i++)
			cfgblock[i] = cfgdata[i];

		byte cfgAddr = (byte) ((cfgno) & 0x3F);
		snd_packet.WriteData(CMD_WRITECFGBLK);
		snd_packet.WriteData(cfgAddr);
		snd_packet.WriteData((char)mask);
		snd_packet.WriteData(cfgblock,0,CFGBLK_SIZE);

        iret = transceive(CMD_WRITECFGBLK,snd_packet,recv_packet,1000);
		if (iret != 0) {
			m_syncLock.unlock();
			return iret;
		}

		iret = 0;
		
		m_syncLock.unlock();
		return iret;
    
	}



	/**
	 * Sends the same write command with mask 0 and an all-zero block, but with bit 0x80 set in the
	 * block address.
	 */
	@Override
	public int SaveConfigBlock(int cfgno) {
		int iret;
		byte[] cfgblock = new byte[CFGBLK_SIZE];
		
		m_syncLock.lock();
		
		snd_packet.flush();
		recv_packet.flush();
		
		byte cfgAddr  = (byte) ((cfgno) & 0x3F);
		cfgAddr |= 0x80; //0x80 -> next boot take effect
		
		snd_packet.WriteData(CMD_WRITECFGBLK);
		snd_packet.WriteData(cfgAddr);
		snd_packet.WriteData((char)0);
		snd_packet.WriteData(cfgblock,0,CFGBLK_SIZE);
		

        iret = transceive(CMD_WRITECFGBLK,snd_packet,recv_packet,1000);
		if (iret != 0) {
			m_syncLock.unlock();
			return iret;
		}

		iret = 0;
		
		m_syncLock.unlock();
		return iret;
		
	}
	
	/**
	 * Requests one block. The reply is a count byte followed by count times 14 bytes, and the copy
	 * into cfgdata is limited to its length.
	 */
	@Override
	public int ReadCfgBlock(int cfgNo,byte[] cfgdata) {
		int iret;
		
		m_syncLock.lock();
		
		snd_packet.flush();
		recv_packet.flush();
		
		byte cfgAddr = (byte) ((cfgNo) & 0x3F);
		
		snd_packet.WriteData(CMD_READCFGBLK);
		snd_packet.WriteData(cfgAddr);
		snd_packet.WriteData((byte)1);
		
        iret = transceive(CMD_READCFGBLK,snd_packet,recv_packet,1000);
		if (iret != 0) {
			m_syncLock.unlock();
			return iret;
		}

		if (recv_packet.readable_length() < 1) {
			iret = -12;
			m_syncLock.unlock();
			return iret;
		}
		// Example: a count of 1 with a 10-byte cfgdata copies only the first 10 of the 14 bytes.
		byte numCfgRead = recv_packet.ReadData();

		if (recv_packet.readable_length() < numCfgRead * CFGBLK_SIZE) {
			iret  = -12;
			m_syncLock.unlock();
			return iret;
		}

		
		

		int nCopy = numCfgRead * CFGBLK_SIZE;
		if (nCopy > cfgdata.length)
			nCopy = cfgdata.length;
		recv_packet.ReadData(cfgdata,nCopy);
		
		
	   
		iret = 0;
		
		m_syncLock.unlock();
		return iret;
		
	}


	/**
	 * Builds a tag access request and checks the access header of the reply, leaving any result
	 * data in result for the caller. It takes no lock of its own and does not flush result. A
	 * connId of 0 makes the request carry inline connect parameters in place of an existing
	 * connection.
	 */
	public int access_transceive(L0_PICC_HANDLE h, byte connId, BufferPack connParam, 
			long accessCode,BufferPack accessParam,BufferPack result,long timeout)
	{
		int iret; 
		
		snd_packet.flush();
		
		L0_PICC picc = (L0_PICC) h.m_picc;
		L0_APL apl = (L0_APL) picc.m_apl;

		if (accessParam.getBufferLen() > 0xffff)
			return -3;

		// Build header
		snd_packet.WriteData(CMD_TAG_ACCESS);
		snd_packet.WriteData(connId);

		// Connect Parameters
		if (connId == 0) {
			snd_packet.WriteData((byte) 0);// send param
			snd_packet.WriteData((byte) apl.GetHardId());
			snd_packet.WriteData((byte) picc.GetHardId());
			snd_packet.WriteData((byte) connParam.getBufferLen());
			snd_packet.WriteData(connParam);
		}

		// Access Params
		if ((accessParam.getBufferLen() + 2) < 0xFF)
			snd_packet.WriteData((byte) ((accessParam.getBufferLen() + 2) & 0xff));
		else {
			// The access length counts the 2-byte access code plus the params. Below 255 it is one
			// byte; otherwise the 0xFF marker is followed by a two-byte value. Example: 10 bytes
			// of params give 12, and 300 bytes give 0xFF then 302.
			snd_packet.WriteData((byte) 0xff);
			snd_packet.WriteData((char) (0xffff & (accessParam
					.getBufferLen() + 2)));
		}
		snd_packet.WriteData((char) accessCode);
		snd_packet.WriteData(accessParam);
		
		iret = transceive(CMD_TAG_ACCESS,snd_packet,result,timeout);
        if (iret != 0) {
            return iret;
        }
		
		// Parse response
		// Length (1 or 3 bytes)
			if (result.readable_length()  < 1)
				return (-12);
		
		UINT16 acclen = new UINT16((char)0);
		
		// The reply length uses the same one-or-three-byte form.
		byte len1 =  result.ReadData();
		acclen.setValue((char)(len1 & 0xff));

		if (acclen.getValue() == 0xFF) {
			if (result.readable_length() < 2)
				return (-12);
				
			result.ReadData(acclen);

		}

		if (result.GetReadtableBuffer().length < acclen.getValue())
			return (-12);

		// The reply must hold at least the two-byte access code and the flag byte.
		if (acclen.getValue() < 3)
			return (-12);
		
		//  3 = sizeof(u16) + sizeof(u8)
		UINT16 respAccCode = new UINT16((char)0);
		result.ReadData(respAccCode);
		byte accFlag = result.ReadData();
		acclen.setValue( ((char)(acclen.getValue() - 3)));
		
		// The echoed access code must match the one sent.
		if (respAccCode.getValue() != accessCode)
			return (-12);
		
		// Flag 0 means failure and must carry exactly a two-byte status, which is stored as the
		// last reader error and reported as -17.
		if (accFlag == 0) {
			// Execute Error
			UINT16 status = new UINT16((char)0);
			if (acclen.getValue() != 2)
				return (-12);
				result.ReadData(status);
			
			iret = -17;
			SetLastReaderErrCode(status.getValue());
			return iret;
		}
    
		    
		    
	    // Any non-zero flag counts as success; the remaining acclen bytes are left in result for
	    // the caller.
	    iret = 0;
	    return iret;
	}
	
}
