/*
 * Drives a gate control center over a network or HID link by exchanging command frames. Each frame
 * starts with a sync code and a command code, followed by a payload. Every device command takes
 * m_syncLock, flushes the shared pbSnd/pbRecv buffers, calls the inherited transceive and releases
 * the lock on each return path. Replies are parsed from BCD times and fixed or length-prefixed
 * fields, then placed into three report stores: alarms, history and today. Callers fill the stores
 * with FetchStoredDataAndAlaramFromGate or BuffMode_FetchRecords, walk them with GetBufRecordCount
 * and ReadBufRecord, and decode each handle with the matching Parse method.
 */
package com.milerio.reader;

import com.milerio.anapi.LSGHistoryReport;
import com.milerio.anapi.LSGTodayReport;
import com.milerio.basetype.UINT32;
import com.milerio.l0.L0_PICC_HANDLE;
import com.milerio.spec.SpecConnectParams;
import com.milerio.spec.SpecInvenParamSet;
import com.milerio.spec.SpecTagAccess;
import com.milerio.transport.BufferPack;
import com.milerio.transport.LSGControlCenterTransport;
import com.milerio.utility.TagOperateHandle;

public class DriverLSGControlCenter extends DriverLS405
{
	/**
	 * Installs the control-center transport into the inherited m_transport, which OpenNet, OpenHid
	 * and Close then drive directly.
	 */
	public DriverLSGControlCenter()
	{
		m_transport = new LSGControlCenterTransport();
	}
	@Override
	public int OpenNet(String remoteIp,int remotePort)
	{
		// commType records which open call ran last so RDR_GetCommType can report it: 0 means
		// network, 1 means HID.
		commType = 0;
		return m_transport.connectNetClent(remoteIp, remotePort);
	}
	@Override
	public int OpenHid(String usbDes)
	{
		commType=1;
		return m_transport.connectUsb(usbDes);
	}
	
	@Override
	public int RDR_GetCommType()
	{
		// Maps the internal commType to the reported code: network (0) gives 1, and any other
		// value gives 4.
		if(commType==0)
			return 1;
		else
			return 4;
	}
	@Override
	public String GetDeviceName(){
		return "LSGControlCenter";
	}
	@Override 
	public int Close()
	{
		return m_transport.disConnect();
	}
	@Override
	public int PICC_Inventory(byte AIType,byte[] AntennaIDs,int mTimeout, SpecInvenParamSet InvenParams)
	{
		// Tag inventory, factory default, tag connect and tag access send nothing here; each
		// returns the fixed code -7.
		return -7;
	}
	@Override
	int AirProtocolLayerInit()
	{
		// Both init hooks succeed immediately with 0 and touch no device state.
		return 0;
	}
	@Override
	int LowLevelInit()
	{
		return 0;
	}	
	@Override
	public int LoadFactoryDefault()
	{
		return -7;
	}
	@Override
	public int PICC_Connect(SpecConnectParams Params, TagOperateHandle retPICCHandle)
	{
		return -7;
	}
	@Override	
	public int PICC_Access(L0_PICC_HANDLE hPICC,SpecTagAccess tagAccess)
	{
		return -7;
	}
	@Override
	public int GetReaderInfor(StringBuffer buffer)
	{
		// The buffer sizes match the field widths CmdGetDeviceInfor reads: 2 version, 3 product, 5
		// serial and 2 hardware bytes.
		byte[] byVersion=new byte[2];
		byte[] byProductType=new byte[3];
		byte[] bySerialnum=new byte[5];
		byte[] byHardWare=new byte[2];        
		int iret=CmdGetDeviceInfor(byVersion,byProductType,byHardWare,bySerialnum);
		if(iret!=0)
			return iret;
		// The result is version:product:serial. Version bytes 0x01,0x0a give "01.0a" in lowercase,
		// while product and serial use uppercase hex, so serial bytes 00 11 22 33 44 give
		// "0011223344".
		String strFirmwareVersion=String.format("%02x.%02x",byVersion[0],byVersion[1]);
		String strProductType=String.format("%02X%02X%02X",byProductType[0],byProductType[1],byProductType[2]);
	    String strSerial=String.format("%02X%02X%02X%02X%02X",bySerialnum[0],bySerialnum[1],bySerialnum[2],bySerialnum[3],bySerialnum[4]);
		String strInfo=String.format("%s:%s:%s", strFirmwareVersion,strProductType,strSerial);
		buffer.append(strInfo);
		return 0;
	}
	
	@Override
	protected byte GetNextSyncCode()
	{
		// Sync code 0 is never handed out. The counter runs 1 up to 0xFF and wraps to 0, and that
		// 0 is turned into 1 on the next call.
		if(m_syncCode==0)
			m_syncCode=1;
		byte sc=m_syncCode;
		m_syncCode=(byte)((m_syncCode+1)&0xff);
		return sc;
	}
	
	/**
	 * Every command in this class uses these two buffers; each one flushes both under m_syncLock
	 * so one exchange cannot overwrite another's frame.
	 */
	private BufferPack pbSnd=new BufferPack(512);
	private BufferPack pbRecv=new BufferPack();	
	/**
	 * Starts at 0, is set to 0 by OpenNet and to 1 by OpenHid.
	 */
	private int commType=0;
	//获得版本
	private int CmdGetDeviceInfor(byte[] byVersion,byte[] byProductType,byte[] byHardWare,byte[] bySerialnum)
	{
		// The request is the sync code, LSG428_CTRL_GETINFOR and the INFO_S_BA selector. Each
		// early return releases m_syncLock itself, since no finally block does it.
		m_syncLock.lock();
		pbSnd.flush();
		pbRecv.flush();
		m_curSyncCode = GetNextSyncCode();
		pbSnd.WriteData(m_curSyncCode);
		pbSnd.WriteData(LSG428_CTRL_GETINFOR);
		pbSnd.WriteData((byte)INFO_S_BA);
		int iret = transceive(LSG428_CTRL_GETINFOR, pbSnd, pbRecv, 5000);
		if (iret != 0){
			m_syncLock.unlock();
			return iret;
		}
		// This first check needs only 2 bytes; the full 12-byte body (3+2+2+5) is checked only
		// when the info-type byte has the INFO_S_BA bit.
		if (pbRecv.readable_length() < 2){
			iret = -12;	
			m_syncLock.unlock();
			return iret;
		}
		
		byte infoType = pbRecv.ReadData();	
		if ((infoType&INFO_S_BA) != 0){
			if (pbRecv.readable_length() < (3+2+2+5)){
				iret = -12;
				m_syncLock.unlock();
				return iret;
			}
			// Fields arrive as product type, firmware version, hardware, then serial. If INFO_S_BA
			// is clear, the arrays stay zero and 0 is still returned.
			pbRecv.ReadData(byProductType,3);
			pbRecv.ReadData(byVersion,2);
			pbRecv.ReadData(byHardWare,2);
			pbRecv.ReadData(bySerialnum,5);
		}
		iret=0;
		m_syncLock.unlock();
		return iret;
	}
	//读取进出通过计数
	@Override
	public int GetPassingCounter(long []inFlow, long[] outFlow) 
	{
		// Sends the sync code, LSG428_GET_RECORD and selector 1, then expects one leading byte
		// plus two 4-byte counters; a shorter reply gives -12.
		m_syncLock.lock();
		pbSnd.flush();
		pbRecv.flush();
		final byte[] dwInFlow=new byte[4];
		final byte[] dwOutFlow=new byte[4];
		m_curSyncCode = GetNextSyncCode();
		pbSnd.WriteData(m_curSyncCode);
		pbSnd.WriteData(LSG428_GET_RECORD);
		pbSnd.WriteData((byte)1);
		int iret = transceive(LSG428_GET_RECORD, pbSnd, pbRecv, 500);
		if (iret != 0) {
			m_syncLock.unlock();
			return iret;
		}

		if (pbRecv.readable_length() < 1 + 4 + 4) {
			iret = -12;	
			m_syncLock.unlock();
			return iret;
		}
		
		pbRecv.ReadData();	
	    pbRecv.ReadData(dwInFlow,4);
		pbRecv.ReadData(dwOutFlow,4);
		
		// Counters arrive least-significant byte first. Each signed byte is lifted to 0..255
		// before shifting, so the bytes 10 27 00 00 (hex) give 0x2710 = 10000.
		int bytes []= new int[4];
		for(int i=0;i<4;i++){
			bytes[i]=dwInFlow[i];
			if(bytes[i]<0)
				bytes[i]+=256;
		}
		inFlow[0]= (long)(bytes[0] | bytes[1] << 8 | bytes[2] << 16 | bytes[3] << 24) ;
		for(int i=0;i<4;i++){
			bytes[i]=dwOutFlow[i];
			if(bytes[i]<0)
				bytes[i]+=256;
		}
		outFlow[0] = (long)(bytes[0] | bytes[1] << 8 | bytes[2] << 16 | bytes[3] << 24) ;
		m_syncLock.unlock();
		return 0;
	}
	@Override
	public int BuffMode_FetchRecords(byte flags) 
	{
		// ClearTDRManager runs under the lock before the request, so it completes before any
		// record from this reply is delivered.
		m_syncLock.lock();
		ClearTDRManager();
		pbSnd.flush();
		pbRecv.flush();
		m_curSyncCode = GetNextSyncCode();
		pbSnd.WriteData(m_curSyncCode);
		pbSnd.WriteData(LSG428_GET_RECORD);
		// Action byte 0x02 asks for alarm records. flags==1 adds 0x10, the bit
		// FetchStoredDataAndAlaramFromGate sets when its del argument is true, giving 0x12.
		if(flags == 1)
        {
            pbSnd.WriteData((byte)(0x10+0x02));
        }
        else
        {
            pbSnd.WriteData((byte)0x02);
        }
		int iret = transceive(LSG428_GET_RECORD, pbSnd, pbRecv, 5000);
		if (iret != 0) {
			m_syncLock.unlock();
			return iret;
		}

		// The reply is one leading byte (skipped), an unsigned alarm count, then that many
		// variable-length records.
		if (pbRecv.readable_length() < 2) {
			m_syncLock.unlock();
			return -12;
		}
		
		pbRecv.ReadData();
		int alarmCount = pbRecv.ReadData();	
		if(alarmCount<0)
			alarmCount+=256;
		for (int i = 0; i < alarmCount; i++) {
			byte[] m_time = new byte[7];
			byte m_type=0;
			byte m_direction=0;
			int m_uidlen = 0;
			int m_barcodelen = 0;
			byte[] uidData =null;
			byte[] barcodeData = null;

	        // Each record needs at least SID (1), BCD time (7) and a data flag (1). A truncated
	        // record aborts with -12, and records already passed to OnInventoryPICCFound stay
	        // delivered.
	        if (pbRecv.readable_length() < 1 + 7 + 1)
	        {
	    		m_syncLock.unlock();
	            return -12;
	        }
	        //先读取SID
	        pbRecv.ReadData();
	        //读取日期
	        pbRecv.ReadData(m_time,7);
	        //读取数据标志
	        byte m_dataFlg = pbRecv.ReadData();
	        // Data flag layout: the high nibble is the event type, bits 2-3 the direction, bit 0
	        // means a UID follows and bit 1 means a barcode follows. For example, 0x97 gives type
	        // 9, direction (0x97>>2)&3 = 1, and both fields present.
	        m_type = (byte)((m_dataFlg>>4)&0xF);
	        m_direction = (byte)((m_dataFlg>>2)&0x3);
	        //判断UID数据
	        if ((m_dataFlg & (byte)0x01) != 0)
	        {
	            if (pbRecv.readable_length() < 1)
	            {
	        		m_syncLock.unlock();
	                return -12;
	            }
	            // Lengths are single unsigned bytes (0..255). A zero length leaves the data array
	            // null and reads nothing more.
	            m_uidlen = pbRecv.ReadData();
	            if(m_uidlen<0)
	            	m_uidlen+=256;
	            if(pbRecv.readable_length() < m_uidlen)
	            {
	        		m_syncLock.unlock();
	                return -12;
	            }
	            if(m_uidlen>0)
	            {
	            	uidData=new byte[m_uidlen];
	            	pbRecv.ReadData(uidData,m_uidlen);
	            }
	        }
	        
	        if((m_dataFlg & (byte)0x02) != 0)
	        {
	            if(pbRecv.readable_length() < 1)
	            {
	        		m_syncLock.unlock();
	                return -12;
	            }
	            m_barcodelen = pbRecv.ReadData();
	            if(m_barcodelen<0)
	            	m_barcodelen+=256;
	            if(pbRecv.readable_length() < m_barcodelen)
	            {
	        		m_syncLock.unlock();
	                return -12;
	            }
	            if(m_barcodelen>0)
	            {
	            	barcodeData = new byte[m_barcodelen];
	            	pbRecv.ReadData(barcodeData,m_barcodelen);
	            }
	        }			

			// 上报数据
			LSGWarningReport pNewRecord=new LSGWarningReport();
			pNewRecord.m_eventType = m_type;
			pNewRecord.m_direction = m_direction;
			//要对取得的时间进行BCD到STRING的转换
			m_time[0]=BCDByteToInt(m_time[0]);
			m_time[1]=BCDByteToInt(m_time[1]);
			m_time[2]=BCDByteToInt(m_time[2]);
			m_time[3]=BCDByteToInt(m_time[3]);
			m_time[4]=BCDByteToInt(m_time[4]);
			m_time[5]=BCDByteToInt(m_time[5]);
			m_time[6]=BCDByteToInt(m_time[6]);
			//复制时间至LSGReport中，丢弃第一个字节
			System.arraycopy(m_time, 1, pNewRecord.m_time, 0, 6);
			// m_rawData holds the record as type, direction, six time bytes, UID length, UID,
			// barcode length and barcode.
			pNewRecord.m_rawData.WriteData(pNewRecord.m_eventType);
			pNewRecord.m_rawData.WriteData(pNewRecord.m_direction);		
			pNewRecord.m_rawData.WriteData(pNewRecord.m_time,0,6);
			pNewRecord.m_rawData.WriteData((byte)m_uidlen);
			pNewRecord.m_rawData.WriteData(uidData,0,m_uidlen);
			pNewRecord.m_rawData.WriteData((byte)m_barcodelen);
			pNewRecord.m_rawData.WriteData(barcodeData,0,m_barcodelen);
			//广播告警消息
			OnInventoryPICCFound(pNewRecord);	
		}
		// OnInventoryFinish runs once after the loop, even for a count of 0. iret is 0 here,
		// because only a zero transceive result reaches this point.
		OnInventoryFinish();
		m_syncLock.unlock();
		return iret;
	}
	//重置通过计数
	@Override
	public int ResetPassingCounter(int flag)
	{
		// Sends LSG428_INIT_FLOW with two int zeros, the same frame InitPC builds for type 0 when
		// both counts are 0.
		m_syncLock.lock();
		pbSnd.flush();
		pbRecv.flush();
		m_curSyncCode = GetNextSyncCode();
		pbSnd.WriteData(m_curSyncCode);
		pbSnd.WriteData(LSG428_INIT_FLOW);
		pbSnd.WriteData(0);
		pbSnd.WriteData(0);
		int iret=transceive(LSG428_INIT_FLOW, pbSnd, pbRecv, 500);
		m_syncLock.unlock();
		return iret;
	}
	/**
	 * Converts BCD to binary as the low nibble plus ten times the high nibble, so 0x59 gives 9 +
	 * 5*10 = 59. Nibbles above 9 are not rejected.
	 */
	static byte BCDByteToInt(byte val) {
		byte result = 0;
		result = (byte) ((((val) & 0x0f)) + (byte) (((val)>>4) & 0x0f) * 10);
		return result;
	}
	/**
	 * Puts the ones digit in the low nibble and the tens digit in the high nibble, so 12 becomes
	 * 0x12; this is meant for values 0..99.
	 */
	static byte IntToBCDByte(byte val) {
		byte result = 0;
		result = (byte) ((((val) % 10) & 0x0f) | (((val / 10) << 4) & 0xf0));
		return result;
	}
	@Override
	public int SetSysTime(int year, int month, int day, int hour, int min, int sec) 
	{
		m_syncLock.lock();
		pbSnd.flush();
		pbRecv.flush();
		// The year goes out as two BCD bytes, century first and then the last two digits. Month,
		// day, hour, minute and second follow as one BCD byte each.
		byte bcdYear1=IntToBCDByte((byte)(year/100));
		byte bcdYear2=IntToBCDByte((byte)(year%100));
		byte bcdMonth=IntToBCDByte((byte)month);
		byte bcdDay=IntToBCDByte((byte)day);
		byte bcdHour=IntToBCDByte((byte)hour);
		byte bcdMinute=IntToBCDByte((byte)min);
		byte bcdSecond=IntToBCDByte((byte)sec);
		m_curSyncCode = GetNextSyncCode();
		pbSnd.WriteData(m_curSyncCode);
		pbSnd.WriteData(LSG428_MODIFY_CURRENT_DATE_TIME);
		pbSnd.WriteData(bcdYear1);
		pbSnd.WriteData(bcdYear2);
		pbSnd.WriteData(bcdMonth);
		pbSnd.WriteData(bcdDay);
		pbSnd.WriteData(bcdHour);
		pbSnd.WriteData(bcdMinute);
		pbSnd.WriteData(bcdSecond);
		int iret=transceive(LSG428_MODIFY_CURRENT_DATE_TIME, pbSnd, pbRecv, 500);
		m_syncLock.unlock();
		return iret;

	}
	@Override
	public int GetSysTime(StringBuffer strTime)
	{
		m_syncLock.lock();
		pbSnd.flush();
		pbRecv.flush();
		m_curSyncCode = GetNextSyncCode();
		pbSnd.WriteData(m_curSyncCode);
		pbSnd.WriteData(LSG428_GET_CURRENT_DATE_TIME);
		int iret=transceive(LSG428_GET_CURRENT_DATE_TIME, pbSnd, pbRecv, 500);
		if (iret != 0){
			m_syncLock.unlock();
			return iret;
		}
		// The reply must hold a leading byte plus six BCD fields. Only the two-digit year comes
		// back, so the string prefixes a literal "20".
		if (pbRecv.readable_length() < 1+6){
			iret = -12;
			m_syncLock.unlock();
			return iret;
		}
		pbRecv.ReadData();
		byte byYear2=pbRecv.ReadData();
		byte byMonth=pbRecv.ReadData();
		byte byDay=pbRecv.ReadData();
		byte byHour=pbRecv.ReadData();
		byte byMinute=pbRecv.ReadData();
		byte bySecond=pbRecv.ReadData();
		// Printing BCD bytes in hex shows their decimal digits directly, so month 0x09 prints "09"
		// without BCDByteToInt.
		strTime.append(String.format("20%02X-%02X-%02X %02X:%02X:%02X", byYear2,byMonth,byDay,byHour,byMinute,bySecond));
		m_syncLock.unlock();
		return 0;
	
	}

	@Override
	public int FetchStoredDataAndAlaramFromGate(boolean del,long []additional, byte gid, long[] pcInTotal,long[] pcOutTotal,long[] pcInDay, long[] pcOutDay) 
	{
		m_syncLock.lock();
		int iret = 0;
		Boolean b=false;
		// Only the low five bits of additional[0] choose what to request. If none is set, no frame
		// is sent and 0 is returned with the outputs untouched.
		if ((additional[0]&0x1f) != 0) {
			m_curSyncCode = GetNextSyncCode();
			//检查数据类型
			byte action = 0;
            // The alarm store gets only TRCInit, while the history and today stores below also get
            // DeleteAllReports before being refilled.
            m_TDRMgr.TRCInit();
            // Action bits: 0x02 (alarms) is always set. Request bit 0x01 adds 0x01, 0x02 adds
            // 0x04, 0x04 adds 0x08, 0x08 adds 0x20, 0x10 adds 0x40, and del adds 0x10. For
            // example, additional 0x11 without del gives 0x43.
            action |= (byte)(0x02);
            if((additional[0]&0x0001)>0){
                action |= (byte)(0x01);
            }           
            //判断是否查询历史数据
            if((additional[0]&0x0002)>0){
                m_TDRHistoryMgr.TRCInit();
                m_TDRHistoryMgr.DeleteAllReports();
                action |= (byte)(0x04);
            }
            //判断是否查询当日数据
            if((additional[0]&0x0004)>0){
                m_TDRTodayMgr.TRCInit();
                m_TDRTodayMgr.DeleteAllReports();
                action |= (byte)(0x08);
            }
            if((additional[0]&0x0008)>0){
                action |= (byte)(0x20);
            }
            if((additional[0]&0x0010)>0){
                action |= (byte)(0x40);
            }
            //判断是否删除这些内容
            if(del){
                action |= (byte)(0x10);
            }			
			// The sync code was taken above, before the flush; it is written first, then the
			// command and the action byte.
			pbSnd.flush();
			pbRecv.flush();
			pbSnd.WriteData(m_curSyncCode);		
			pbSnd.WriteData(LSG428_GET_RECORD);
			pbSnd.WriteData(action);
			// The gate id follows the action byte only when request bit 0x08 is set.
			if((additional[0]&0x0008)>0){
				pbSnd.WriteData(gid);
			}
			// This call uses the longest timeout in the class (10000). Errors in this method
			// return -27 where the other commands use -12.
			iret = transceive(LSG428_GET_RECORD, pbSnd, pbRecv, 10000);
			if (iret == 0) {
				// The first reply byte, recvflag, lists the sections that follow in fixed order:
				// 0x01 totals, 0x02 alarms, 0x04 history, 0x08 today, 0x10 day totals. Each
				// section is parsed only when its bit is set.
				if (pbRecv.readable_length() < 1) {
					iret = -27;
					m_syncLock.unlock();
					return iret;
				}
				//获得设备的数据返回类型
	        	byte recvflag = pbRecv.ReadData();
	        	//是否返回了总流量1
	        	if((recvflag&0x01)!=0){
					// Totals are two UINT32 values written to pcInTotal and pcOutTotal, so those
					// arrays must be non-null whenever the gate returns this section.
					UINT32 t_inTotal = new UINT32(0);
					UINT32 t_outTotal = new UINT32(0);
					pbRecv.ReadData(t_inTotal);
					pbRecv.ReadData(t_outTotal);
					pcInTotal[0] = (int) t_inTotal.getValue();
					pcOutTotal[0] = (int) t_outTotal.getValue();
	        	}
	        	//检查返回数据中告警数据2
	        	if((recvflag&0x02)!=0){//读取告警数据
	        		// Alarm records have the same layout as in BuffMode_FetchRecords, but here the
	        		// SID is kept in the report.
	        		int count = pbRecv.ReadData() & 0xff;
					for (int i = 0; i < count; i++) {
						byte[] m_time = new byte[7];
						byte m_sid=0;
						byte m_type=0;
						byte m_direction=0;
						int m_uidlen = 0;
						int m_barcodelen = 0;
						byte[] uidData =null;
						byte[] barcodeData = null;
			            if (pbRecv.readable_length() < 1 + 7 + 1)
			            {
			                iret = -27;
			                m_syncLock.unlock();
			                return iret;
			            }
			            //先读取SID
			            m_sid = pbRecv.ReadData();
			            //读取日期
			            pbRecv.ReadData(m_time,7);
			            //读取数据标志
			            byte m_dataFlg = pbRecv.ReadData();
			            m_type = (byte)((m_dataFlg>>4)&0xF);
			            m_direction = (byte)((m_dataFlg>>2)&0x3);
			            //判断UID数据
			            if ((m_dataFlg & (byte)0x01) > 0)
			            {
			                if (pbRecv.readable_length() < 1)
			                {
			                    iret = -27;
			                    m_syncLock.unlock();
			                    return iret;
			                }
			                m_uidlen = pbRecv.ReadData() & 0xff;
			                if(m_uidlen>0){
			                	uidData=new byte[m_uidlen];
			                }
			                if(pbRecv.readable_length() < m_uidlen)
			                {
				                iret = -27;
			                    m_syncLock.unlock();
			                    return iret;
			                }      
			                if(m_uidlen>0)
			                {
			                	pbRecv.ReadData(uidData,m_uidlen);
			                }
			            }
			            
			            if((m_dataFlg & (byte)0x02) > 0)
			            {
			                if(pbRecv.readable_length() < 1)
			                {
				                iret = -27;
			                    m_syncLock.unlock();
			                    return iret;
			                }
			                m_barcodelen = pbRecv.ReadData() & 0xff;
			                if(m_barcodelen>0){
			                	barcodeData = new byte[m_barcodelen];
			                }
			                if(pbRecv.readable_length() < m_barcodelen)
			                {
				                iret = -27;
			                    m_syncLock.unlock();
			                    return iret;
			                }      
			                if(m_barcodelen>0)
			                {
			                	pbRecv.ReadData(barcodeData,m_barcodelen);
			                }
			            }			
						
						LSGWarningReport pNewRecord=new LSGWarningReport();
						pNewRecord.m_direction=m_direction;
						pNewRecord.m_sid=m_sid;
						pNewRecord.m_eventType = m_type;
						//要对取得的时间进行BCD到STRING的转换
						m_time[0]=BCDByteToInt(m_time[0]);
						m_time[1]=BCDByteToInt(m_time[1]);
						m_time[2]=BCDByteToInt(m_time[2]);
						m_time[3]=BCDByteToInt(m_time[3]);
						m_time[4]=BCDByteToInt(m_time[4]);
						m_time[5]=BCDByteToInt(m_time[5]);
						m_time[6]=BCDByteToInt(m_time[6]);
						// All seven converted time bytes are copied. UID and barcode are also
						// stored separately in m_uid and m_userBank, which ParseAlaramRecord
						// reads.
						System.arraycopy(m_time, 0, pNewRecord.m_time, 0, 7);
						pNewRecord.m_rawData.WriteData(pNewRecord.m_eventType);
						pNewRecord.m_rawData.WriteData(pNewRecord.m_direction);		
						pNewRecord.m_rawData.WriteData(pNewRecord.m_time,0,7);
						pNewRecord.m_rawData.WriteData((byte)m_uidlen);
						if(m_uidlen>0)
						{
							pNewRecord.m_rawData.WriteData(uidData,0,m_uidlen);
							pNewRecord.m_uid=new byte[m_uidlen];
							System.arraycopy(uidData, 0, pNewRecord.m_uid, 0, m_uidlen);
						}
						pNewRecord.m_rawData.WriteData((byte)m_barcodelen);
						if(m_barcodelen>0)
						{
							pNewRecord.m_rawData.WriteData(barcodeData,0,m_barcodelen);
							pNewRecord.m_userBank=new byte[m_barcodelen];
							System.arraycopy(barcodeData, 0, pNewRecord.m_userBank, 0, m_barcodelen);
						}
						//广播告警消息
						OnInventoryPICCFound(pNewRecord);	
					}	
					// OnInventoryFinish is called here only when the reply carried the alarm
					// section.
					OnInventoryFinish();
	        	}
	        	//历史数据4
				if ((recvflag & 4) > 0) {
					// History entries are a fixed 12 bytes each (4-byte BCD date, in counter, out
					// counter), so the whole list is length-checked up front; 5 entries need 60
					// bytes.
					int count = pbRecv.ReadData() & 0xff;
                    if (pbRecv.readable_length() < (4 + 4 + 4) * count)
                    {
                        iret = -27;
                        m_syncLock.unlock();
                        return iret;
                    }
					for (int i = 0; i < count; i++) {
						byte[] m_time = new byte[4];
						UINT32 m_inFlowValue = new UINT32(0);
						UINT32 m_outFlowValue = new UINT32(0);
						// 先读取日期
						pbRecv.ReadData(m_time, 4);
						pbRecv.ReadData(m_inFlowValue);
						pbRecv.ReadData(m_outFlowValue);
						LSGHistoryReport pNewRecord = new LSGHistoryReport();
						pNewRecord.m_inFlowCounter = m_inFlowValue.getValue();
						pNewRecord.m_outFlowCounter = m_outFlowValue.getValue();
						// 要对取得的时间进行BCD到STRING的转换
						m_time[0] = BCDByteToInt(m_time[0]);
						m_time[1] = BCDByteToInt(m_time[1]);
						m_time[2] = BCDByteToInt(m_time[2]);
						m_time[3] = BCDByteToInt(m_time[3]);
						System.arraycopy(m_time, 0, pNewRecord.m_time, 0, 4);
						pNewRecord.timeLength = 4;
						// 添加记录
						if (m_TDRHistoryMgr.AddNewReport(pNewRecord, b))
							m_TDRHistoryMgr.TRCMoveLast();
					}
					// After loading, the history cursor is moved back to the first entry. The
					// today store below is not rewound.
					m_TDRHistoryMgr.TRCMoveFirst();
				}
				//读取当日数据8
				if((recvflag&8)>0){
					// Today entries are also 12 bytes each: a 7-byte BCD time, one direction byte
					// and one UINT32 flow value.
					int count = pbRecv.ReadData() & 0xff;
                    //判断大小是否够
                    if (pbRecv.readable_length() < (7 + 1 + 4) * count)
                    {
                        iret = -27;
                        m_syncLock.unlock();
                        return iret;
                    }
					for (int i = 0; i < count; i++) {
						byte[] m_time = new byte[7];
						byte m_direction = 0;
						UINT32 m_flowValue = new UINT32(0);
						// 先读取日期
						pbRecv.ReadData(m_time, 7);
						m_direction = pbRecv.ReadData();
						pbRecv.ReadData(m_flowValue);
						// 处理报表数据
						LSGTodayReport pNewRecord = new LSGTodayReport();
						// Device direction 0 is stored as 1, 1 as 2, and any other value as 0.
						if (m_direction == 0)
							pNewRecord.m_direction = 1;
						else if (m_direction == 1)
							pNewRecord.m_direction = 2;
						else
							pNewRecord.m_direction = 0;
						pNewRecord.m_flowValue = m_flowValue.getValue();

						// 要对取得的时间进行BCD到STRING的转换
						m_time[0] = BCDByteToInt(m_time[0]);
						m_time[1] = BCDByteToInt(m_time[1]);
						m_time[2] = BCDByteToInt(m_time[2]);
						m_time[3] = BCDByteToInt(m_time[3]);
						m_time[4] = BCDByteToInt(m_time[4]);
						m_time[5] = BCDByteToInt(m_time[5]);
						m_time[6] = BCDByteToInt(m_time[6]);
						System.arraycopy(m_time, 0, pNewRecord.m_time, 0, 7);
						pNewRecord.timeLength = 7;
						// 添加记录
						if (m_TDRTodayMgr.AddNewReport(pNewRecord, b))
							m_TDRTodayMgr.TRCMoveLast();
					}
				}
				//读取当日流量
				if((recvflag&0x10)!=0){
					// Day totals are two UINT32 values written to pcInDay and pcOutDay.
					UINT32 t_inDay=new UINT32(0);
					UINT32 t_outDay=new UINT32(0);
					pbRecv.ReadData(t_inDay);
					pbRecv.ReadData(t_outDay);
					pcInDay[0] = (int) t_inDay.getValue();
					pcOutDay[0] = (int) t_outDay.getValue();
				}
			}
		}
		m_syncLock.unlock();
		return iret;
	}
	@Override
	public int GetBufRecordCount(byte type) 
	{
		// type selects the store: 0 is alarms (m_TDRMgr), 1 history and 2 today, the same
		// numbering ReadBufRecord uses. Any other type gives 0.
		int c=0;	
		switch (type) {
		case 0:
			c=m_TDRMgr.GetTagReportCount();
			break;
		case 1:
			c=m_TDRHistoryMgr.GetTagReportCount();
			break;
		case 2:
			c=m_TDRTodayMgr.GetTagReportCount();
			break;
		default:
			break;
		}
		return c;
	}
	@Override
	public Object ReadBufRecord(byte seek,byte type)
	{
		// seek 1 moves to the first report, 2 to the next and 3 to the last, then returns the
		// report at the cursor. Any other seek or type returns null without moving. To walk a
		// store, call seek 1 once, then seek 2 repeatedly.
		Object h=null;
		switch (type) {
		case 0:
			if(seek==1){
				m_TDRMgr.TRCMoveFirst();
				h=m_TDRMgr.TRCGetReport();
			}else if(seek==2){
				m_TDRMgr.TRCMoveNext();
				h=m_TDRMgr.TRCGetReport();
			}else if(seek==3){
				m_TDRMgr.TRCMoveLast();
				h=m_TDRMgr.TRCGetReport();
			}
			break;
		case 1:
			if(seek==1){
				m_TDRHistoryMgr.TRCMoveFirst();
				h=m_TDRHistoryMgr.TRCGetReport();
			}else if(seek==2){
				m_TDRHistoryMgr.TRCMoveNext();
				h=m_TDRHistoryMgr.TRCGetReport();
			}else if(seek==3){
				m_TDRHistoryMgr.TRCMoveLast();
				h=m_TDRHistoryMgr.TRCGetReport();
			}
			break;
		case 2:
			if(seek==1){
				m_TDRTodayMgr.TRCMoveFirst();
				h=m_TDRTodayMgr.TRCGetReport();
			}else if(seek==2){
				m_TDRTodayMgr.TRCMoveNext();
				h=m_TDRTodayMgr.TRCGetReport();
			}else if(seek==3){
				m_TDRTodayMgr.TRCMoveLast();
				h=m_TDRTodayMgr.TRCGetReport();
			}
			break;
		default:
			break;
		}
		return h;
	}
	@Override
	public int ParseAlaramRecord(Object hTagReport, byte[] sid, byte[] date, byte[] eventType, long[] dFla, 
			byte[] uid,long[] uSize, byte[] user,long[] userSize)
	{
		// Returns -3 when the handle is not an alarm report, or when date is shorter than the
		// report's m_time array.
		if (hTagReport instanceof LSGWarningReport==false)
			return -3;
		LSGWarningReport obj = (LSGWarningReport) hTagReport;
		sid[0]=obj.m_sid;
		if (date.length < obj.m_time.length)
			return -3;
		System.arraycopy(obj.m_time, 0, date, 0, obj.m_time.length);
		eventType[0]=obj.m_eventType;
		// dFla starts as the direction; 0x04 is OR'd in when a UID is present and 0x08 when
		// user-bank data is present. Direction 1 with both gives 0x0D.
		dFla[0]=obj.m_direction;
		int len = 0;
		byte flag=0;
		if (obj.m_uid != null) {
			// Copies are truncated to the caller's buffer, and uSize/userSize receive the copied
			// length rather than the stored length.
			if (obj.m_uid.length > uid.length)
				len = uid.length;
			else
				len = obj.m_uid.length;
			flag=(byte)dFla[0];
			flag|=0x04;
			dFla[0]=flag;
			System.arraycopy(obj.m_uid, 0, uid, 0, len);
			uSize[0]=len;
		}
		// flag is reloaded from dFla[0] before use, so the UID bit set above survives.
		flag=0;
		if (obj.m_userBank != null) {
			flag=(byte)dFla[0];
			flag|=0x08;
			if (obj.m_userBank.length > user.length)
				len = user.length;
			else
				len = obj.m_userBank.length;
			dFla[0]=flag;
			System.arraycopy(obj.m_userBank, 0, user, 0, len);
			userSize[0] = len;
		}
		return 0;
	}
	
	@Override	
	public int ParseDayPCRecord(Object hTagReport,byte[] date,long[] inPC,long[] outPC)
	{
		// Accepts only history reports. The date copy takes as many bytes as both arrays allow,
		// which is 4 for entries loaded by FetchStoredDataAndAlaramFromGate.
		if (hTagReport instanceof LSGHistoryReport==false)
			return -3;
		LSGHistoryReport p = (LSGHistoryReport) hTagReport;
		inPC[0]=(int)p.m_inFlowCounter;
		outPC[0]=(int)p.m_outFlowCounter;
		System.arraycopy(p.m_time,0,date,0,Math.min(date.length,p.m_time.length));
		return 0;
	}
	@Override
	public int ParseRealtimePCRecord(Object hTagReport,byte[] date,byte[] dir,long[] PC) 
	{
		// Accepts only today reports. dir receives the mapped direction 0, 1 or 2, and date
		// receives up to the stored time bytes.
		if (hTagReport instanceof LSGTodayReport ==false)
			return -3;
		LSGTodayReport p = (LSGTodayReport) hTagReport;
		if (p == null)
			return -3;
		dir[0]=p.m_direction;
		PC[0]=p.m_flowValue;
		System.arraycopy(p.m_time,0,date,0,Math.min(date.length,p.m_time.length));
		return 0;
	}
	@Override
	public int InitPC(byte type, Integer pcIn,Integer pcOut)
	{
		// A type above 1 is rejected with -3 before the lock is taken. A negative type passes this
		// check but matches neither branch, so a sync code is consumed, nothing is sent and 0 is
		// returned.
		if(type>1)
		{
			return -3;
		}
		int iret=0;
		m_syncLock.lock();
		pbSnd.flush();
		pbRecv.flush();
		m_curSyncCode = GetNextSyncCode();
		// Type 0 sends LSG428_INIT_FLOW and type 1 sends LSG428_INITPC, each followed by the two
		// counts as int values.
		if(type==0)
		{
			pbSnd.WriteData(m_curSyncCode);
			pbSnd.WriteData(LSG428_INIT_FLOW);
			pbSnd.WriteData(pcIn.intValue());
			pbSnd.WriteData(pcOut.intValue());
			iret=transceive(LSG428_INIT_FLOW, pbSnd, pbRecv, 1000);
		}
		else if(type==1)
		{
			pbSnd.WriteData(m_curSyncCode);
			pbSnd.WriteData(LSG428_INITPC);
			pbSnd.WriteData(pcIn.intValue());
			pbSnd.WriteData(pcOut.intValue());	
			iret=transceive(LSG428_INITPC, pbSnd, pbRecv, 1000);
		}
		m_syncLock.unlock();
		return iret;
	}
	@Override
	public int Alaram() 
	{
	      // Requests bit 0x08 only, so the action byte is 0x22 with gid 0 appended; all four count
	      // arrays are passed as null.
	      long[] addtion={8};
	      return  FetchStoredDataAndAlaramFromGate(false,addtion,(byte)0,null,null,null,null);
	}
	
	@Override
	public int FetchPCFromGate(byte option, long[] pcInTotal,long[] pcOutTotal,long[] pcInDay, long[] pcOutDay)
	{
		long[] flag=new long[1];		
		int iret;
		// Option 1 asks for totals (bit 0x01, action 0x03), option 2 for day counts (0x10, action
		// 0x42), and any other value for both (0x11, action 0x43). del is false each time.
		if(option==1)
		{
			flag[0] = 1;
			iret = FetchStoredDataAndAlaramFromGate(false,flag,(byte)0,pcInTotal,pcOutTotal,pcInDay,pcOutDay);
		}
		else if(option==2)
		{
			flag[0] = 0x10;
			iret = FetchStoredDataAndAlaramFromGate(false,flag,(byte)0,pcInTotal,pcOutTotal,pcInDay,pcOutDay);
		}
		else
		{
			flag[0] = 0x11;
			iret = FetchStoredDataAndAlaramFromGate(false,flag,(byte)0,pcInTotal,pcOutTotal,pcInDay,pcOutDay);
		}
		return iret;
	}
	
	 /**
	  * Command codes passed to transceive and written into frames. This class itself sends
	  * LSG428_CTRL_GETINFOR, LSG428_GET_RECORD, LSG428_INIT_FLOW, LSG428_INITPC and the two
	  * date-time codes.
	  */
	 public static final char LSG428_DOOR_SEARCH            =  0xEAA;
	 public static final char LSG428_GET_SEARCHDOOR_DATA   =   0x13AA;
	 public static final char LSG428_CMD_DIAGNOSIS          =  0xCAA;
	 public static final char LSG428_SAVE_SERACH_DOOR     =    0xFAA;
	 public static final char LSG428_SINGAL_DOOR_OPERATE      =0xDAA;
	 public static final char LSG428_TRANSPARENT_SEND	  =   0x14AA;
	 public static final char LSG428_TRANSPARENT_RCV	 =    0x15AA;
	 public static final char LSG428_RESUMETHEFT         =    0x17AA;
	 public static final char LSG428_STOPANTITHEFT       =    0x16AA;
   
	 public static final char LSG428_CTRL_GETINFOR          =   0x08AA;
	 
	 public static final char LSG428_CFG_READ      		=   0x01AA;
	 public static final char LSG428_CFG_WRITE    		 =  0x02AA;
	 public static final char LSG428_READ_CFG_LOCK   	  =  0x04AA;
	 public static final char LSG428_CFG_RESET       		=0x05AA;
	 public static final char LSG428_CFG_LOCK       		= 0x03AA;
	 public static final char LSG428_SYS_RESET            = 0x06AA;
	 public static final char LSG428_SYS_UPDATEDEVINFOR=  0x07AA;
	 
	 public static final char LSG428_MODIFY_CURRENT_DATE_TIME     = 0x0BAA;
	 public static final char LSG428_GET_CURRENT_DATE_TIME     = 0x0AAA;
	 public static final char LSG428_START_BOOT_LOADER    =  0x09AA;
	 
	 public static final char LSG428_INIT_FLOW                    =  0x10AA;
	 public static final char LSG428_GET_RECORD           =  0x11AA;
	 public static final char LSG428_RECORD_CLEAR=  0x12AA;
	 public static final char LSG428_INITPC =  0x1DAA;
	
	/**
	 * Selector bits for the device-info request. CmdGetDeviceInfor sends INFO_S_BA and tests the
	 * same bit in the reply.
	 */
	public static final char INFO_S_BA   =  0x0001;
	public static final char INFO_S_PS   =  0x0004;
	public static final char INFO_S_MS   =  0x0008;
	public static final char INFO_S_AS   =  0x0002;
	public static final char INFO_S_IF   =  0x0010;
	public static final char INFO_S_RFU    =     0x8000;
}
