/*
 * Wraps an ISO 15693 reader session: static helpers build inventory parameters and tag-access
 * command objects, and unpack tag reports and command results, while instance methods run single
 * commands against one connected tag. ISO15693_Connect must run first; it stores the reader in
 * m_reader and lets PICC_Connect fill hTag. Each later tag command builds one access object, sends
 * it with m_reader.PICC_Access on hTag's handle, then copies response fields into caller-supplied
 * holders, either boxed values set through NdkSupport or one-element arrays. Each CreateTA helper
 * can instead append its access object to a caller's SpecTagAccessSet for batched execution, which
 * the instance methods skip by passing null. Results are integer codes: 0 on success, mostly
 * negative codes for local checks, or whatever the reader returns.
 */
package com.milerio.anapi;

import com.milerio.iso15693.tagaccess.SpecDestroy;
import com.milerio.iso15693.tagaccess.SpecDisableEAS;
import com.milerio.iso15693.tagaccess.SpecEASCheck;
import com.milerio.iso15693.tagaccess.SpecEnable64BitsPwd;
import com.milerio.iso15693.tagaccess.SpecEnableEAS;
import com.milerio.iso15693.tagaccess.SpecEnablePrivacy;
import com.milerio.iso15693.tagaccess.SpecGetNxpSysInfo;
import com.milerio.iso15693.tagaccess.SpecGetRandom;
import com.milerio.iso15693.tagaccess.SpecGetRandomAndSetPwd;
import com.milerio.iso15693.tagaccess.SpecGetSysInfor;
import com.milerio.iso15693.tagaccess.SpecIncrementCounter;
import com.milerio.iso15693.tagaccess.SpecLockAFI;
import com.milerio.iso15693.tagaccess.SpecLockDSFID;
import com.milerio.iso15693.tagaccess.SpecLockEAS;
import com.milerio.iso15693.tagaccess.SpecLockMultipleBlocks;
import com.milerio.iso15693.tagaccess.SpecLockPageProtection;
import com.milerio.iso15693.tagaccess.SpecLockPassword;
import com.milerio.iso15693.tagaccess.SpecPasswordProtect;
import com.milerio.iso15693.tagaccess.SpecPresetCounter;
import com.milerio.iso15693.tagaccess.SpecProtectPage;
import com.milerio.iso15693.tagaccess.SpecReadMultipleBlocks;
import com.milerio.iso15693.tagaccess.SpecReadSignature;
import com.milerio.iso15693.tagaccess.SpecReset;
import com.milerio.iso15693.tagaccess.SpecSetPassword;
import com.milerio.iso15693.tagaccess.SpecWriteAFI;
import com.milerio.iso15693.tagaccess.SpecWriteDSFID;
import com.milerio.iso15693.tagaccess.SpecWriteEASID;
import com.milerio.iso15693.tagaccess.SpecWriteMultipleBlocks;
import com.milerio.iso15693.tagaccess.SpecWritePassword;
import com.milerio.reader.ADReader;
import com.milerio.spec.ISO15693TagDataReport;
import com.milerio.spec.SpecAIPInvenParamISO15693;
import com.milerio.spec.SpecConnPrmsISO15693;
import com.milerio.spec.SpecInvenParamSet;
import com.milerio.spec.SpecManageGPO;
import com.milerio.spec.SpecMultipleAccessTag;
import com.milerio.spec.SpecMultipleAccessTagSet;
import com.milerio.spec.SpecPresentPassword;
import com.milerio.spec.SpecReadConfiguration;
import com.milerio.spec.SpecReadDynamicConfiguration;
import com.milerio.spec.SpecTagAccessSet;
import com.milerio.spec.SpecWriteConfiguration;
import com.milerio.spec.SpecWriteDynamicConfiguration;
import com.milerio.transport.NdkSupport;
import com.milerio.utility.TagOperateHandle;

/**
 * ISO15693接口类，提供卡连接、命令设置、卡读写操作、安全、EAS等操作。
 */
public class ISO15693Interface extends Object{
	/**
	 * Receives the tag handle from PICC_Connect; every later PICC_Access and PICC_DisConnect reads
	 * it through getTagHandle, so one instance addresses one connected tag at a time.
	 */
	private	TagOperateHandle hTag = new TagOperateHandle();
	
//通用部分
	private   ADReader	m_reader = null;
	/**
	 * Builds an air-protocol entry and appends it to the inventory parameter set, returning null
	 * if the set is null or creation fails. hInvenParamSpecList must be a SpecInvenParamSet or the
	 * cast throws. The entry is returned so the inventory-read helpers below can configure it
	 * further.
	 */
	public static SpecAIPInvenParamISO15693 ISO15693_CreateInvenParam(java.lang.Object hInvenParamSpecList, byte AntennaID, Boolean en_afi, byte afi, byte slot_type)
	{		
		SpecInvenParamSet pInvenParam = (SpecInvenParamSet)hInvenParamSpecList;
		if(pInvenParam == null)
			return null;
		
		SpecAIPInvenParamISO15693  iso15693param = SpecAIPInvenParamISO15693.create();
		if(iso15693param == null)
			return null;
		
		// Type 1 is the same value the report parsers and ISO15693_AddNewAccessTag use; reports
		// with any other type are rejected by the parsers with -4.
		iso15693param.m_aipType = 1;
		iso15693param.m_antID = AntennaID;
		iso15693param.m_enableAFI = en_afi;
		iso15693param.m_AFI = (byte)afi;
		iso15693param.m_slotType = slot_type;			

		// The entry is added before returning, so the set keeps it even if the caller discards the
		// returned handle.
		pInvenParam.AddAirProtocol(iso15693param);
		
		return iso15693param;		
	}
	/**
	 * Turns on inventory-time reading for an entry from ISO15693_CreateInvenParam and stores mode
	 * and mask; the areas to read are added separately with ISO15693_AddInventoryReadBlockArea.
	 * Returns -3 for a null handle, else 0, and a non-entry object makes the cast throw.
	 */
	public static int ISO15693_SetInventoryReadParam(java.lang.Object hISO15693InvenParam, byte mode, byte mask)
	{
		int iret = 0;
		SpecAIPInvenParamISO15693 iso15693param = (SpecAIPInvenParamISO15693)hISO15693InvenParam;
		if(iso15693param ==null)
		{
			return -3;
		}
		
		iso15693param.m_enInventoryRead = true;
		iso15693param.m_readParam.m_mask = mask;
		iso15693param.m_readParam.m_inventoryReadMode = mode;
		return iret;
	}
	/**
	 * Adds one block area (start offset, count) to the entry's read parameters; call once per
	 * area. Returns -3 for a null handle or when AddAreaPara refuses the area, else 0.
	 */
	public static int ISO15693_AddInventoryReadBlockArea(java.lang.Object hISO15693InvenParam, long offset, long nRead)
	{
		int iret = 0;
		SpecAIPInvenParamISO15693 iso15693param = (SpecAIPInvenParamISO15693)hISO15693InvenParam;
		if(iso15693param ==null)
		{
			return -3;
		}
		if( !iso15693param.m_readParam.AddAreaPara(offset, nRead))
		{
			return -3;
		}
		
		return iret;
	}	
	/**
	 * Short form of the report parser that extracts only antenna id and UID. The instanceof test
	 * maps both null and non-report objects to -3; a report of another protocol type gives -4.
	 */
	public static int ISO15693_FridgeParseTagDataReport(java.lang.Object hTagReport, Long ant_id,byte[] uid)
	{
		ISO15693TagDataReport  ptdr = null;
		if(hTagReport instanceof  ISO15693TagDataReport)
			ptdr = (ISO15693TagDataReport)hTagReport;
		
		if(ptdr ==null)
			return -3;
		if(ptdr.m_AIPType != 1)
			return -4;	
		
		// ant_id is a boxed Long, so the value is handed to NdkSupport.SetLongValue rather than
		// assigned.
		NdkSupport.SetLongValue(ant_id, (long)ptdr.m_AntID);
		// At most 8 UID bytes are copied; a shorter buffer gets only its length, for example a
		// 4-byte uid receives the first 4 bytes. uid must not be null.
		int copyBytes = 8;

		if(uid.length < 8)
			copyBytes = uid.length;
		System.arraycopy(ptdr.m_uid, 0, uid, 0, copyBytes);
		
		return 0;
	}	
    /**
     * Same as the boxed form but writes the antenna id into ant_id[0], so ant_id needs at least
     * one element.
     */
    public static int ISO15693_FridgeParseTagDataReport(java.lang.Object hTagReport, long[] ant_id,byte[] uid)
    {
		ISO15693TagDataReport  ptdr = null;
		if(hTagReport instanceof  ISO15693TagDataReport)
			ptdr = (ISO15693TagDataReport)hTagReport;
		
		if(ptdr ==null)
			return -3;
		if(ptdr.m_AIPType != 1)
			return -4;	
		
		ant_id[0] = ptdr.m_AntID;
		int copyBytes = 8;

		if(uid.length < 8)
			copyBytes = uid.length;
		System.arraycopy(ptdr.m_uid, 0, uid, 0, copyBytes);
		
		return 0;
    }
	/**
	 * Extended parser that also returns rssi and read count. Outputs are boxed holders filled
	 * through NdkSupport, and uidLen receives the number of UID bytes actually copied,
	 * min(uid.length, 8).
	 */
	public static int ISO15693_ParseTagDataReportEx(java.lang.Object hTagReport, Long aip_id, Long tag_id, Long ant_id, Byte dsfid, Long rssi, Long ReadCnt, byte[] uid, Integer uidLen)
	{
		ISO15693TagDataReport  ptdr = null;
		if(hTagReport instanceof  ISO15693TagDataReport)
			ptdr = (ISO15693TagDataReport)hTagReport;
		
		if(ptdr ==null)
			return -3;
		if(ptdr.m_AIPType != 1)
			return -4;	
		
		NdkSupport.SetLongValue(aip_id, (long)ptdr.m_AIPType);
		NdkSupport.SetLongValue(tag_id, (long)ptdr.m_PICCType);
		NdkSupport.SetLongValue(ant_id, (long)ptdr.m_AntID);
		NdkSupport.SetByteValue(dsfid, ptdr.m_dsfid);
		NdkSupport.SetLongValue(rssi, (long)ptdr.rssi);
		NdkSupport.SetLongValue(ReadCnt, (long)ptdr.readCnt);
		
		
		int copyBytes = 8;
		
		if(uid.length < 8)
			copyBytes = uid.length;
		System.arraycopy(ptdr.m_uid, 0, uid, 0, copyBytes);
		// uidLen reports the clipped count, so with a 6-byte buffer it is 6, not 8.
		NdkSupport.SetIntegerValue(uidLen, copyBytes);
		return 0;
	}
	/**
	 * Array twin of the extended parser: every output array except uid must have at least one
	 * element, because index 0 is written without checks.
	 */
	public static int ISO15693_ParseTagDataReportEx(java.lang.Object hTagReport, long[] aip_id, long[] tag_id, long[] ant_id, byte[] dsfid, long[] rssi, long[] ReadCnt, byte[] uid, long[] uidLen)
	{
		ISO15693TagDataReport  ptdr = null;
		if(hTagReport instanceof  ISO15693TagDataReport)
			ptdr = (ISO15693TagDataReport)hTagReport;
		
		if(ptdr ==null)
			return -3;
		if(ptdr.m_AIPType != 1)
			return -4;	
		
		aip_id[0] = ptdr.m_AIPType;
		tag_id[0] = ptdr.m_PICCType;
		ant_id[0] = ptdr.m_AntID;
		dsfid[0] = ptdr.m_dsfid;
		rssi[0] = ptdr.rssi;
		ReadCnt[0] = ptdr.readCnt;
		int copyBytes = 8;
		
		if(uid.length < 8)
			copyBytes = uid.length;
		System.arraycopy(ptdr.m_uid, 0, uid, 0, copyBytes);
		uidLen[0] = copyBytes;
		return 0;		
	}
	/**
	 * Basic parser without rssi and read count; same -3/-4 checks and UID clipping as the extended
	 * form.
	 */
	public static int ISO15693_ParseTagDataReport(java.lang.Object hTagReport, Long aip_id, Long tag_id, Long ant_id, Byte dsfid, byte[] uid, Integer uidLen)
	{
		ISO15693TagDataReport  ptdr = null;
		if(hTagReport instanceof  ISO15693TagDataReport)
			ptdr = (ISO15693TagDataReport)hTagReport;
		
		if(ptdr ==null)
			return -3;
		if(ptdr.m_AIPType != 1)
			return -4;	
		
		NdkSupport.SetLongValue(aip_id, (long)ptdr.m_AIPType);
		NdkSupport.SetLongValue(tag_id, (long)ptdr.m_PICCType);
		NdkSupport.SetLongValue(ant_id, (long)ptdr.m_AntID);
		NdkSupport.SetByteValue(dsfid, ptdr.m_dsfid);					
		
		int copyBytes = 8;
		
		if(uid.length < 8)
			copyBytes = uid.length;
		System.arraycopy(ptdr.m_uid, 0, uid, 0, copyBytes);
		NdkSupport.SetIntegerValue(uidLen, copyBytes);
		return 0;
	}
	/**
	 * Array form of the basic parser; each single-value array is written at index 0 and uidLen[0]
	 * gets the clipped UID byte count.
	 */
	public static int ISO15693_ParseTagDataReport(java.lang.Object hTagReport, long[] aip_id, long[] tag_id, long[] ant_id, byte[] dsfid, byte[] uid, long[] uidLen)
	{
		ISO15693TagDataReport  ptdr = null;
		if(hTagReport instanceof  ISO15693TagDataReport)
			ptdr = (ISO15693TagDataReport)hTagReport;
		
		if(ptdr ==null)
			return -3;
		if(ptdr.m_AIPType != 1)
			return -4;	
		
		aip_id[0] = ptdr.m_AIPType;
		tag_id[0] = ptdr.m_PICCType;
		ant_id[0] = ptdr.m_AntID;
		dsfid[0] = ptdr.m_dsfid;
		
		
		int copyBytes = 8;
		
		if(uid.length < 8)
			copyBytes = uid.length;
		System.arraycopy(ptdr.m_uid, 0, uid, 0, copyBytes);
		uidLen[0] = copyBytes;
		return 0;
	}
	/**
	 * Fills an ISO15693Tag object instead of separate holders. A null tagData gives -26, checked
	 * only after the report tests, so a bad report still yields -3 or -4 first.
	 */
	public static int ISO15693_ParseTagDataReport(java.lang.Object hTagReport, ISO15693Tag tagData)
	{
		ISO15693TagDataReport  ptdr = null;
		if(hTagReport instanceof  ISO15693TagDataReport)
			ptdr = (ISO15693TagDataReport)hTagReport;
		
		if(ptdr ==null)
			return -3;
		if(ptdr.m_AIPType != 1)
			return -4;	

		if(tagData	== null)
			return -26;	
	
		tagData.aip_id = (long)ptdr.m_AIPType;
		tagData.tag_id = (long)ptdr.m_PICCType;
		tagData.ant_id = (long)ptdr.m_AntID;
		tagData.dsfid = ptdr.m_dsfid;

		// Unlike the other parsers this copies exactly 8 bytes with no clipping, so tagData.uid
		// must hold at least 8 elements.
		for(int j = 0; j < 8; j++)
		{
			tagData.uid[j] = ptdr.m_uid[j];
		}
		
		return 0;
	}
	/**
	 * Maps a tag type id, such as the m_PICCType the parsers deliver as tag_id, to a display name
	 * by exact comparison, so the branch order does not matter. Ids outside the listed set, for
	 * example 0 or 11, return the unknown-tag string.
	 */
	public static String GetTagNameById(long picc_tid)
    {
        String tagtype;
        if(picc_tid==1)
            tagtype = "NXP ICODE SLI" ;
        else if(picc_tid==2)
            tagtype = "Ti HF-I Plus" ;
        else if(picc_tid==3)
            tagtype = "ST M24LRxx" ;
        else if(picc_tid==4)
            tagtype = "Fujitsu MB89R118C" ;
        else if(picc_tid==5)
            tagtype = "ST M24LR64" ;
        else if(picc_tid==6)
            tagtype = "ST M24LR16E" ;
        else if(picc_tid==7)
        	tagtype = "NXP ICODE SLIX" ;
        else if(picc_tid==10)
        	tagtype = "NXP ICODE SLIX2" ;
        else if(picc_tid==8)
        	tagtype = "Ti HF-I Standard" ;
        else if(picc_tid==9)
        	tagtype = "Ti HF-I Pro" ;
        else if(picc_tid==20)
        	tagtype = "ST 25DV04K" ;
        else
        	tagtype = "Unknown Tag" ;
        return tagtype;
    }
	/**
	 * Opens a connection to one tag and keeps the reader for later commands. Returns 4 when hr is
	 * null and -6 when the connect parameters cannot be built; any nonzero result from
	 * PICC_Connect is returned as is.
	 */
	public int ISO15693_Connect(ADReaderInterface	hr, 
			long tagType, 
			byte address_mode,
			byte[] uid
			)
	{
		if(hr ==null)
			return 4;
		SpecConnPrmsISO15693 conn_params = ISO15693_CreateConnectParam( tagType, address_mode,  uid);
		if(conn_params==null)
			return -6;
		
		int iret = 0;
		// m_reader is set before the attempt and reset on failure, so after a failed connect every
		// tag command returns -1 until a connect succeeds, even if an earlier one had connected.
		m_reader = hr.GetReader();
		iret = m_reader.PICC_Connect(conn_params, hTag);
		if(iret	!= 0)
			m_reader = null;
		return iret;
	}
	/**
	 * Releases the tag handle; with no reader it returns 0 without doing anything. The handle is
	 * cleared only when PICC_DisConnect returns 0, and m_reader itself is kept.
	 */
	public int ISO15693_Disconnect()
	{
		int iret = 0;
		if(m_reader == null)
			return 0;
		iret = m_reader.PICC_DisConnect(hTag.getTagHandle());
		if(iret == 0)
			hTag.setTagHandle(null);	
		
		return iret;
	}
	/**
	 * Runs Get System Information and copies the response into array holders, skipping any null
	 * holder. Returns -1 with no connection, -6 if the access cannot be created, the reader's code
	 * on a failed access, else the parser's result.
	 */
	public int ISO15693_GetSystemInfo(byte[] uid, byte[] dsfid, byte[] afi, long[] blkSize, long[] numOfBloks, byte[] icRef)
	{
		if(m_reader == null)
    	 	return -1;
    	int iret = 0;

    	// Passing null keeps the access out of any batch set so it can be executed on its own
    	// right away.
    	SpecGetSysInfor tagAccess = ISO15693_CreateTAGetTagInfor(null); 
    	if(tagAccess	==null)
    		return  -6;

		// A nonzero reader code is returned as is and the response is not parsed.
		iret = m_reader.PICC_Access(hTag.getTagHandle(), tagAccess);
    	if(iret != 0)
    		return iret;
   		
    	iret = ISO15693_ParseGetSystemInfoResult(tagAccess, uid, dsfid,  afi,  blkSize,  numOfBloks,  icRef);
		return iret;
	}	
	/**
	 * Boxed-holder overload of the system-info read; same flow, with results passed through
	 * NdkSupport setters.
	 */
	public int ISO15693_GetSystemInfo(byte[] uid, Byte dsfid, Byte afi, Long blkSize,  Long numOfBloks,  Byte icRef)
	{
		if(m_reader == null)
    	 	return -1;
    	int iret = 0;
    	SpecGetSysInfor tagAccess = ISO15693_CreateTAGetTagInfor(null); 
    	if(tagAccess	==null)
    		return  -6;

    	iret = m_reader.PICC_Access(hTag.getTagHandle(), tagAccess);
    	if(iret != 0)
    		return iret;
   		
    	iret = ISO15693_ParseGetSystemInfoResult(tagAccess, uid, dsfid,  afi,  blkSize,  numOfBloks,  icRef);
		return iret;
	}

	/**
	 * Reads numOfBlksToRead blocks starting at blkAddr, optionally with security status. bufBlocks
	 * must not be null; its length is the copy limit, and bytesBlkDatRead, when given, receives
	 * the number of bytes copied.
	 */
	public int ISO15693_ReadMultiBlocks(boolean readSecSta, int blkAddr, int numOfBlksToRead, Integer numOfBlksRead, byte[] bufBlocks, Long bytesBlkDatRead)
	{
		if(m_reader == null)
    	 	return -1;
    	int iret = 0;

    	SpecReadMultipleBlocks tagAccess = ISO15693_CreateTAReadMultipleBlocks(null,  readSecSta,  blkAddr,  numOfBlksToRead);
    	if(tagAccess	==null)
    		return  -6;

		iret = m_reader.PICC_Access(hTag.getTagHandle(), tagAccess);
    	if(iret != 0)
    		return iret;
    	// Starts as the buffer capacity and is passed to the parser, which hands the ReadData
    	// count to NdkSupport.SetLongValue for it.
    	Long nCopy = new Long(bufBlocks.length);
    	iret = ISO15693_ParseReadMultiBlocksResult(tagAccess, numOfBlksRead, bufBlocks, nCopy);
    	if(bytesBlkDatRead	!= null)
    	{
    		NdkSupport.SetLongValue(bytesBlkDatRead, nCopy);
    	}

		return iret;		
	}	
	public int ISO15693_ReadMultiBlocks(boolean readSecSta, int blkAddr, int numOfBlksToRead, long[] numOfBlksRead, byte[] bufBlocks, long[] bytesBlkDatRead)
	{
		if(m_reader == null)
    	 	return -1;
    	int iret = 0;
    	SpecReadMultipleBlocks tagAccess = ISO15693_CreateTAReadMultipleBlocks(null,  readSecSta,  blkAddr,  numOfBlksToRead);
    	if(tagAccess	==null)
    		return  -6;

		iret = m_reader.PICC_Access(hTag.getTagHandle(), tagAccess);
    	if(iret != 0)
    		return iret;
    	// One-element array so the parser can overwrite it: it goes in as the capacity, such as 64
    	// for a 64-byte buffer, and comes back as the count ReadData returns, such as 16 if it
    	// returns 16.
    	long[] nCopy = new long[]{(long)bufBlocks.length};
    	iret = ISO15693_ParseReadMultiBlocksResult(tagAccess, numOfBlksRead, bufBlocks, nCopy);
    	if(bytesBlkDatRead	!= null)
    	{
    		bytesBlkDatRead[0] = nCopy[0];
    	}

		return iret;		
	}	
	/**
	 * Writes numOfBlks blocks from newBlksData starting at blkAddr, passing the whole array length
	 * as the byte count, so the array must hold exactly the data to write and must not be null.
	 * Returns 0 when PICC_Access succeeds, otherwise its code.
	 */
	public int ISO15693_WriteMultipleBlocks(int blkAddr, int numOfBlks, byte[] newBlksData)
	{
		if(m_reader == null)
    	 	return -1;
    	int iret = 0;
    	SpecWriteMultipleBlocks tagAccess = ISO15693_CreateTAWriteMultipleBlocks(null, blkAddr,  numOfBlks,  newBlksData, newBlksData.length);
    	if(tagAccess	==null)
    		return  -6;
    	
    	iret = m_reader.PICC_Access(hTag.getTagHandle(), tagAccess);
    	if(iret != 0)
    		return iret;
    	return 0;
	}

	
	/**
	 * Creates a Get System Information access; with a non-null set it is also appended there for
	 * batched execution and parsed later. Returns null if creation fails.
	 */
	public static SpecGetSysInfor  ISO15693_CreateTAGetTagInfor(SpecTagAccessSet hTagAccessSet)
	{
		SpecGetSysInfor p = SpecGetSysInfor.Create_2();
		if(p!=null)
		{
		    if(hTagAccessSet != null)
		    {
				hTagAccessSet.AddTagAccess(p);
		    }			
		}
		
		return p;
	}
	/**
	 * Copies the system-info response into boxed holders, skipping null ones. Any exception during
	 * the copy, such as from the UID arraycopy, is turned into -34.
	 */
	private static int ISO15693_ParseGetSystemInfoResult(SpecGetSysInfor tagAccess, byte[] uid, Byte dsfid, Byte afi,  Long blkSize,  Long numOfBloks,  Byte icRef)
	{
		SpecGetSysInfor p = tagAccess;
	    if(p==null)
	    	return -3;	    	
	    
	    try
	    {
		    // Up to 8 UID bytes are copied, fewer when the buffer is shorter.
		    if(uid != null)
		    {
		    	int byCpy = 8;
		    	if(uid.length < 8)
		    		byCpy = uid.length;
		    	System.arraycopy(p.m_respUID, 0, uid, 0, byCpy);
		    }
		    if(dsfid!=null)
		    {
		    	NdkSupport.SetByteValue(dsfid, p.m_respDSFID);
		    }
		    if(afi!= null)
		    {
		    	NdkSupport.SetByteValue(afi, p.m_respAFI);
		    }
		    if(blkSize!= null)
		    {
		    	//块大小按无符号字节处理
		    	long blkSizeTmp = p.m_respSizeOfBlock;
		    	// Example: a stored value of -128 becomes 128 and -1 becomes 255; non-negative
		    	// values pass unchanged.
		    	if(blkSizeTmp < 0)
		    		blkSizeTmp += 256;
		    	NdkSupport.SetLongValue(blkSize, blkSizeTmp);
		    }
		    if(numOfBloks!= null)
		    {
		    	NdkSupport.SetLongValue(numOfBloks, p.m_respTotalBlockNum);
		    }
		    if(icRef!= null)
		    {
		    	NdkSupport.SetByteValue(icRef, p.m_respICRef);
		    }
		    
	    }catch(Exception ex)
	    {
	    	return -34;
	    }

		return 0;
	}
	/**
	 * Array twin of the parser above; each non-null output array must have at least one element,
	 * otherwise the index write throws inside the try and -34 is returned.
	 */
	private static int ISO15693_ParseGetSystemInfoResult(SpecGetSysInfor tagAccess, byte[] uid, byte[] dsfid, byte[] afi,  long[] blkSize,  long[] numOfBloks,  byte[] icRef)
	{
		SpecGetSysInfor p = tagAccess;
	    if(p==null)
	    	return -3;	    	
	    
	    try
	    {
		    if(uid != null)
		    {
		    	int byCpy = 8;
		    	if(uid.length < 8)
		    		byCpy = uid.length;
		    	System.arraycopy(p.m_respUID, 0, uid, 0, byCpy);
		    }
		    if(dsfid!=null)
		    {
		    	dsfid[0] = p.m_respDSFID;
		    }
		    if(afi!= null)
		    {
		    	afi[0] = p.m_respAFI;
		    }
		    if(blkSize!= null)
		    {
		    	//块大小按无符号字节处理
		    	long blkSizeTmp = p.m_respSizeOfBlock;
		    	if(blkSizeTmp < 0)
		    		blkSizeTmp += 256;
		    	blkSize[0] = blkSizeTmp;
		    }
		    if(numOfBloks!= null)
		    {
		    	numOfBloks[0] = p.m_respTotalBlockNum;
		    }
		    if(icRef!= null)
		    {
		    	icRef[0] = p.m_respICRef;
		    }
		    
	    }catch(Exception ex)
	    {
	    	return -34;
	    }

		return 0;
	}	
	
	
	/**
	 * Creates a read-multiple-blocks access with start block, count and security-status flag set,
	 * optionally appended to a batch set. Returns null if creation fails.
	 */
	public static SpecReadMultipleBlocks ISO15693_CreateTAReadMultipleBlocks(SpecTagAccessSet hTagAccessSet, boolean readSecSta, int blkAddr, int numOfBlksToRead)
	{
		SpecReadMultipleBlocks p = SpecReadMultipleBlocks.Create_2();
		if(p!=null)
		{
			p.m_reqReadSecSta = readSecSta;
			p.m_reqStartAddr = blkAddr;
			p.m_reqNumBlkToRead = numOfBlksToRead;
		    if(hTagAccessSet != null)
		    {
				hTagAccessSet.AddTagAccess(p);
		    }			
		}
		
		return p;
	}		
	/**
	 * Unpacks a read-multiple-blocks response: numOfBlksRead gets the number of blocks read, when
	 * non-null, and ReadData copies into bufBlocks with nSize as the limit. nSize must not be
	 * null; its value is then passed to NdkSupport.SetLongValue with the ReadData count.
	 */
	public static int ISO15693_ParseReadMultiBlocksResult(SpecReadMultipleBlocks tagAccess, Integer numOfBlksRead, byte[] bufBlocks, Long nSize)
	{
		SpecReadMultipleBlocks p = tagAccess;
	    if(p==null)
	    	return -3;	    	
	    
	    if(numOfBlksRead != null)
	    {
	    	NdkSupport.SetIntegerValue(numOfBlksRead, p.m_respNumRead);
	    }
	    int byReaded = p.m_respBlocksData.ReadData(bufBlocks, (int)nSize.intValue());
	    NdkSupport.SetLongValue(nSize, byReaded);

		return 0;
	}
	/**
	 * Array form: nSize must have at least one element; nSize[0] is read as the capacity and
	 * overwritten with the count ReadData returns, for example capacity 32 becomes 16 when
	 * ReadData returns 16.
	 */
	public static int ISO15693_ParseReadMultiBlocksResult(SpecReadMultipleBlocks tagAccess, long[] numOfBlksRead, byte[] bufBlocks, long[] nSize)
	{
		SpecReadMultipleBlocks p = tagAccess;
	    if(p==null)
	    	return -3;	    	
	    
	    if(numOfBlksRead != null)
	    {
	    	numOfBlksRead[0] = p.m_respNumRead;
	    }
	    int byReaded =  p.m_respBlocksData.ReadData(bufBlocks, (int)nSize[0]);
	    nSize[0] = byReaded;

		return 0;
	}
		
	/**
	 * Creates a write-multiple-blocks access: start block, block count and the first bytesToWrite
	 * bytes of newBlksData are stored in the request before the optional append to a batch set.
	 */
	public static SpecWriteMultipleBlocks  ISO15693_CreateTAWriteMultipleBlocks(SpecTagAccessSet hTagAccessSet, int blkAddr, int numOfBlks, byte[] newBlksData, int bytesToWrite)
	{
		SpecWriteMultipleBlocks p = SpecWriteMultipleBlocks.Create_2();
		if(p!=null)
		{
			p.m_reqStartBlock = blkAddr;
			p.m_reqNumOfBlockToWrite = numOfBlks;
			p.m_reqBlocksData.WriteData(newBlksData, 0, bytesToWrite);
		    if(hTagAccessSet != null)
		    {
				hTagAccessSet.AddTagAccess(p);
		    }			
		}
		
		return p;
	}		
	/**
	 * Reads the outcome of a write access run as part of a batch: returns its m_ErrorCode, or -3
	 * for null or any other access type.
	 */
	public static int ISO15693_ParseWriteMultipleBlocksResult(java.lang.Object tagAccess)
	{
		if(tagAccess == null)
			return -3;
		if(!(tagAccess instanceof SpecWriteMultipleBlocks))
			return -3;
	
		SpecWriteMultipleBlocks p = (SpecWriteMultipleBlocks)tagAccess;
		return p.m_ErrorCode;		
	}
	/**
	 * Builds connect parameters. Address mode 0 leaves the UID field untouched; any other mode
	 * copies the first 8 bytes of uid when it is non-null, so a non-null uid must then hold at
	 * least 8 bytes.
	 */
	private static SpecConnPrmsISO15693 ISO15693_CreateConnectParam(
			long	tagtype, 
			byte address_mode,
			byte[] uid)
	{
		SpecConnPrmsISO15693 pConnParam = SpecConnPrmsISO15693.Create();
		if(pConnParam == null)
			return null;
		
		pConnParam.m_TagId = tagtype;
		
		pConnParam.m_AddrMode = address_mode;
		if(address_mode == 0)
			; //none need to do
		else
		{
			if(uid !=null)
				System.arraycopy(uid, 0, pConnParam.m_UID, 0, 8);
		}
		return pConnParam;
	}		
	
	
//NXP ICODE SLI
    private static SpecEASCheck NXPICODESLI_CreateTAEASCheck(SpecTagAccessSet hTagAccessSet)
    {
    	// Creates the EAS check access; like the other CreateTA helpers it joins a batch set only
    	// when one is given.
    	SpecEASCheck p = SpecEASCheck.Create_2();
        if(p != null)
        {
            if (hTagAccessSet != null)
            {
            	hTagAccessSet.AddTagAccess(p);
            }
        }
        return p;
    }    
    /**
     * Copies the EAS flag byte from the response into a boxed holder; a null holder is skipped and
     * 0 is still returned.
     */
    private static int NXPICODESLI_ParseEASCheckResult(SpecEASCheck tagAccess, Byte EASFlag)
    {
		SpecEASCheck p = tagAccess;
    	if(p==null)
    		return -3;	    	
    	
    	if(EASFlag != null)
    	{
    		NdkSupport.SetByteValue(EASFlag, p.m_respFlag);
    	}
    	
    	return 0;
    }
    /**
     * Array form; a non-null EASFlag needs at least one element.
     */
    private static int NXPICODESLI_ParseEASCheckResult(SpecEASCheck tagAccess, byte[] EASFlag)
    {
		SpecEASCheck p = tagAccess;
    	if(p==null)
    		return -3;	    	
    	
    	if(EASFlag != null)
    	{
    		EASFlag[0] = p.m_respFlag;
    	}
    	
    	return 0;
    }
    
	/**
	 * Sends the EAS check to the connected tag and returns the response flag; -1 with no
	 * connection, -6 if the access cannot be created, the reader's code on failure.
	 */
	public int NXPICODESLI_EASCheck(Byte EASFlag)
	{
		if(m_reader == null)
    	 	return -1;
    	int iret = 0;	
		SpecEASCheck tagAccess = NXPICODESLI_CreateTAEASCheck(null);
		if(tagAccess	==null)
			return -6;

    	iret = m_reader.PICC_Access(hTag.getTagHandle(), tagAccess);
    	if(iret != 0)
    		return iret;
    	iret = NXPICODESLI_ParseEASCheckResult(tagAccess, EASFlag);
    	return iret;
	}	
	public int NXPICODESLI_EASCheck(byte[] EASFlag)
	{
		if(m_reader == null)
    	 	return -1;
    	int iret = 0;	
		SpecEASCheck tagAccess = NXPICODESLI_CreateTAEASCheck(null);
		if(tagAccess	==null)
			return -6;

    	iret = m_reader.PICC_Access(hTag.getTagHandle(), tagAccess);
    	if(iret != 0)
    		return iret;
    	iret = NXPICODESLI_ParseEASCheckResult(tagAccess, EASFlag);
    	return iret;
	}	
	
	
    /**
     * Public so callers can queue the disable-EAS access in a batch set and read its status with
     * NXPICODESLI_ParseDisableEASResult.
     */
    public static SpecDisableEAS NXPICODESLI_CreateTADisableEAS(SpecTagAccessSet hTagAccessSet)
    {
    	SpecDisableEAS p = SpecDisableEAS.Create_2();
        if(p != null)
        {
            if (hTagAccessSet != null)
            {
            	hTagAccessSet.AddTagAccess(p);
            }
        }
        return p;
    }
    
    /**
     * Runs disable-EAS directly; there is no response data, so the PICC_Access code is the result.
     */
    public int NXPICODESLI_DisableEAS()
    {
    	if(m_reader == null)
    	 	return -1;
    	int iret = 0;    	
		SpecDisableEAS tagAccess = NXPICODESLI_CreateTADisableEAS(null);
		if(tagAccess	==null)
			return -6;

    	iret = m_reader.PICC_Access(hTag.getTagHandle(), tagAccess);
    	return iret;
    }	
    /**
     * Returns the stored m_ErrorCode of a batched disable-EAS access, or -3 when the object is
     * null or of another type.
     */
    public static int NXPICODESLI_ParseDisableEASResult(java.lang.Object tagAccess)
    {
    	if(tagAccess == null)
    		return -3;
    	if(!(tagAccess instanceof  SpecDisableEAS))
    		return -3;
    	
    	SpecDisableEAS p = (SpecDisableEAS)tagAccess;
    	return p.m_ErrorCode;
    }
    
    
    
    /**
     * Creates the enable-EAS access for direct use or batching.
     */
    public static SpecEnableEAS NXPICODESLI_CreateTAEableEAS(SpecTagAccessSet hTagAccessSet)
    {
    	SpecEnableEAS p = SpecEnableEAS.Create_2();
        if(p != null)
        {
            if (hTagAccessSet != null)
            {
            	hTagAccessSet.AddTagAccess(p);
            }
        }
        return p;    	
    }    
    /**
     * Runs enable-EAS; the result is the PICC_Access code.
     */
    public int NXPICODESLI_EableEAS()
    {
    	if(m_reader == null)
    	 	return -1;
    	int iret = 0;    	
		SpecEnableEAS tagAccess = NXPICODESLI_CreateTAEableEAS(null);
		if(tagAccess	==null)
			return -6;

    	iret = m_reader.PICC_Access(hTag.getTagHandle(), tagAccess);
    	return iret;
    }	
    /**
     * Status reader for a batched enable-EAS access; -3 for null or the wrong type.
     */
    public static int NXPICODESLI_ParseEableEASResult(java.lang.Object tagAccess)
    {
    	if(tagAccess == null)
    		return -3;
    	if(!(tagAccess instanceof  SpecEnableEAS))
    		return -3;
    	
    	SpecEnableEAS p = (SpecEnableEAS)tagAccess;
    	return p.m_ErrorCode;
    }    
    
    
    /**
     * Creates the EAS lock access.
     */
    private static SpecLockEAS NXPICODESLI_CreateTALockEAS(SpecTagAccessSet hTagAccessSet)
    {
    	SpecLockEAS p = SpecLockEAS.Create_2();
        if(p != null)
        {
            if (hTagAccessSet != null)
            {
            	hTagAccessSet.AddTagAccess(p);
            }
        }
        return p;      	
    }    
    /**
     * Runs the EAS lock; the result is the PICC_Access code.
     */
    public int NXPICODESLI_LockEAS()
    {
    	if(m_reader == null)
    	 	return -1;
    	int iret = 0;    	
		SpecLockEAS tagAccess = NXPICODESLI_CreateTALockEAS(null);
		if(tagAccess	==null)
			return -6;

    	iret = m_reader.PICC_Access(hTag.getTagHandle(), tagAccess);
    	return iret;    	
    }
    
    
    /**
     * Creates the get-random access.
     */
    private static SpecGetRandom NXPICODESLI_CreateTAGetRandaom(SpecTagAccessSet hTagAccessSet)
    {
    	SpecGetRandom p = SpecGetRandom.Create_2();
        if(p != null)
        {
            if (hTagAccessSet != null)
            {
            	hTagAccessSet.AddTagAccess(p);
            }
        }
        return p;      	
    }    
    /**
     * Stores the random value in random[0]. A null or empty array gives -34; the command has
     * already run by then, so the value is dropped.
     */
    private static int NXPICODESLI_ParseGetRandomResult(SpecGetRandom tagAccess, int[] random)
    {
		SpecGetRandom p = tagAccess;
    	if(p==null)
    		return -3;	    	
    	
    	if(random!=null && random.length >= 1)
    	{
    		random[0] = p.m_respRandom;
    	}
    	else
    		return -34;
    	
    	
    	return 0;
    }        
    
    /**
     * Fetches a random number from the tag; random must be non-null and non-empty, which is
     * checked only after the access.
     */
    public int NXPICODESLI_GetRandomNum(int[] random)
    {
    	if(m_reader == null)
    	 	return -1;
    	int iret = 0;    	
		SpecGetRandom tagAccess = NXPICODESLI_CreateTAGetRandaom(null);
		if(tagAccess	==null)
			return -6;

    	iret = m_reader.PICC_Access(hTag.getTagHandle(), tagAccess);
    	if(iret != 0)
    		return iret;
    	
    	iret = NXPICODESLI_ParseGetRandomResult(tagAccess, random);    	
    	return iret;    	    	
    }    
    
    
    
    /**
     * Creates the set-password access holding password number, random value and password.
     */
    private static SpecSetPassword NXPICODESLI_CreateTASetPassword(SpecTagAccessSet hTagAccessSet, byte pwdNo, int random, long pwd)
    {
    	SpecSetPassword p = SpecSetPassword.Create_2();
        if(p != null)
        {
        	p.m_reqPwd = pwd;
        	p.m_reqPwdNo = pwdNo;
        	p.m_reqRandom = random;
            if (hTagAccessSet != null)
            {
            	hTagAccessSet.AddTagAccess(p);
            }
        }
        return p;     	
    }    
    /**
     * Sends set-password. Any pwdNo other than 0x10 is rejected with -3 before an access object is
     * created; the connection check comes first.
     */
    public int NXPICODESLI_SetPassword(byte pwdNo, int random, long pwd)
    {
    	if(m_reader == null)
    	 	return -1;
    	if(pwdNo != 0x10)
    		return -3;
    	
    	SpecSetPassword tagAccess = NXPICODESLI_CreateTASetPassword(null,  pwdNo,  random,  pwd);
		if(tagAccess	==null)
			return -6;

    	return m_reader.PICC_Access(hTag.getTagHandle(), tagAccess); 	    	
    }    
    
    
    
    /**
     * Creates the write-password access with password number and new value.
     */
    private static SpecWritePassword NXPICODESLI_CreateTAWritePassword(SpecTagAccessSet hTagAccessSet, byte pwdNo, long pwd)
    {
    	SpecWritePassword p = SpecWritePassword.Create_2();
        if(p != null)
        {
        	p.m_reqPwd = pwd;
        	p.m_reqPwdNo = pwdNo;
            if (hTagAccessSet != null)
            {
            	hTagAccessSet.AddTagAccess(p);
            }
        }
        return p;       	
    }    
    
    /**
     * Writes a password; pwdNo is passed on without local checks.
     */
    public int NXPICODESLI_WritePassword(byte pwdNo, long pwd)
    {
    	if(m_reader == null)
    	 	return -1;
    	SpecWritePassword tagAccess = NXPICODESLI_CreateTAWritePassword(null,  pwdNo,  pwd);
		if(tagAccess	==null)
			return -6;

    	return m_reader.PICC_Access(hTag.getTagHandle(), tagAccess); 	        	
    }    
    
    
    
    /**
     * Creates the lock-password access for one password number.
     */
    private static SpecLockPassword NXPICODESLI_CreateTALockPassword(SpecTagAccessSet hTagAccessSet, byte pwdNo)
    {
    	SpecLockPassword p = SpecLockPassword.Create_2();
        if(p != null)
        {
        	p.m_reqPwdNo = pwdNo;
            if (hTagAccessSet != null)
            {
            	hTagAccessSet.AddTagAccess(p);
            }
        }
        return p;         	
    }    
    /**
     * Locks the given password; the result is the PICC_Access code.
     */
    public int NXPICODESLI_LockPassword(byte pwdNo)
    {
    	if(m_reader == null)
    	 	return -1;
    	SpecLockPassword tagAccess = NXPICODESLI_CreateTALockPassword(null,  pwdNo);
		if(tagAccess	==null)
			return -6;

    	return m_reader.PICC_Access(hTag.getTagHandle(), tagAccess); 	          	
    }    
    
    /**
     * Creates the password-protect access with the band type.
     */
    private static SpecPasswordProtect NXPICODESLI_CreateTAPasswordProtect(SpecTagAccessSet hTagAccessSet, byte bandType)
    {
    	SpecPasswordProtect p = SpecPasswordProtect.Create_2();
        if(p != null)
        {
        	p.m_reqBandType = bandType;
            if (hTagAccessSet != null)
            {
            	hTagAccessSet.AddTagAccess(p);
            }
        }
        return p;          	
    }    
    
    /**
     * Applies password protection; only band types 0 and 1 are accepted, any other value gives -3
     * before the access is built.
     */
    public int NXPICODESLI_PasswordProtect(byte bandType)
    {
    	if(m_reader == null)
    	 	return -1;
    	if(bandType != 0 &&  bandType != 1)
    		return -3;
    	
       	SpecPasswordProtect tagAccess = NXPICODESLI_CreateTAPasswordProtect(null,  bandType);
		if(tagAccess	==null)
			return -6;

    	return m_reader.PICC_Access(hTag.getTagHandle(), tagAccess); 	        	
    }    
    
    
    /**
     * Creates the combined get-random-and-set-password access.
     */
    private static SpecGetRandomAndSetPwd NXPICODESLI_CreateTAGetRandomAndSetPassword(SpecTagAccessSet hTagAccessSet, byte pwdNo, long pwd)
    {
    	SpecGetRandomAndSetPwd p = SpecGetRandomAndSetPwd.Create_2();
        if(p != null)
        {
        	p.m_reqPwd = pwd;
        	p.m_reqPwdNo = pwdNo;
            if (hTagAccessSet != null)
            {
            	hTagAccessSet.AddTagAccess(p);
            }
        }
        return p;            	
    }    
    
    /**
     * Runs the combined command in one PICC_Access; no random value is returned to the caller.
     */
    public int NXPICODESLI_GetRandomAndSetPassword(byte pwdNo, long pwd)
    {
    	if(m_reader == null)
    	 	return -1;
    	SpecGetRandomAndSetPwd tagAccess = NXPICODESLI_CreateTAGetRandomAndSetPassword(null,  pwdNo,  pwd);
		if(tagAccess	==null)
			return -6;

    	return m_reader.PICC_Access(hTag.getTagHandle(), tagAccess); 	        	    	
    }    
    
    
    
    /**
     * Creates the write-EAS-ID access; the id is stored as given.
     */
    private static SpecWriteEASID NXPICODESLI_CreateTAWriteEASID(SpecTagAccessSet hTagAccessSet, int EASID)
    {
    	SpecWriteEASID p = SpecWriteEASID.Create_2();
        if(p != null)
        {
        	p.m_reqEASID = EASID;
            if (hTagAccessSet != null)
            {
            	hTagAccessSet.AddTagAccess(p);
            }
        }
        return p;                	
    }    
    
    
    
    /**
     * Writes the EAS id; the result is the PICC_Access code.
     */
    public int NXPICODESLI_WriteEASID(int EASID)
    {
    	if(m_reader == null)
    	 	return -1;
    	SpecWriteEASID tagAccess = NXPICODESLI_CreateTAWriteEASID(null,  EASID);
		if(tagAccess	==null)
			return -6;

    	return m_reader.PICC_Access(hTag.getTagHandle(), tagAccess); 	        	    	
    }    
    
    
    
    /**
     * Creates the extended system-info access.
     */
    private static SpecGetNxpSysInfo NXPICODESLI_CreateTAGetNxpSysInfo(SpecTagAccessSet hTagAccessSet)
    {
    	SpecGetNxpSysInfo p = SpecGetNxpSysInfo.Create_2();
        if(p != null)
        {
            if (hTagAccessSet != null)
            {
            	hTagAccessSet.AddTagAccess(p);
            }
        }
        return p;                      	
    }    
    
    /**
     * Copies page-protection pointer, conditions, lock bits and feature flags. Each byte array is
     * written only if non-null and non-empty, while featureFlags is only null-checked, so a
     * non-null featureFlags needs at least one element.
     */
    private static int NXPICODESLI_ParseGetNxpSysInfoResult(SpecGetNxpSysInfo tagAccess, byte[] PPPointer, byte[] PPConditions, byte[] lockBits, long[] featureFlags)
    {
		SpecGetNxpSysInfo p = tagAccess;
    	if(p==null)
    		return -3;	    	
    	
    	if(PPPointer!=null && PPPointer.length >= 1)
    	{
    		PPPointer[0] = p.m_respPPPointer;
    	}
    	
    	if(PPConditions!=null && PPConditions.length >= 1)
    	{
    		PPConditions[0] = p.m_respPPConditions;
    	}
    	
    	if(lockBits!=null && lockBits.length >= 1)
    	{
    		lockBits[0] = p.m_respLockBits;
    	}
    	
    	if(featureFlags!=null)

    	{
    		featureFlags[0] = p.m_respFeatureFlags;
    	}
    	
    	return 0;    	
    }    
    
    /**
     * Runs the extended system-info read and unpacks it; outputs the caller does not need may be
     * passed as null.
     */
    public int NXPICODESLI_GetNxpSysInfo(byte[] PPPointer, byte[] PPConditions, byte[] lockBits, long[] featureFlags)
    {
    	if(m_reader == null)
    	 	return -1;
    	SpecGetNxpSysInfo tagAccess = NXPICODESLI_CreateTAGetNxpSysInfo(null);
		if(tagAccess	==null)
			return -6;
		int iret = 0;
		
    	iret = m_reader.PICC_Access(hTag.getTagHandle(), tagAccess); 	        	    		
    	if(iret != 0)
    		return iret;
    	iret = NXPICODESLI_ParseGetNxpSysInfoResult(tagAccess, PPPointer,  PPConditions,  lockBits,  featureFlags);
    	return iret;
    }    
    
    
    
    /**
     * Creates the read-signature access.
     */
    private static SpecReadSignature NXPICODESLI_CreateTAReadSignature(SpecTagAccessSet hTagAccessSet)
    {
    	SpecReadSignature p = SpecReadSignature.Create_2();
    	if(p!=null)
    	{
            if (hTagAccessSet != null)
            {
            	hTagAccessSet.AddTagAccess(p);
            }
    	}
    	return p;    	
    }    
    
    /**
     * Copies exactly 32 signature bytes; a null or shorter buffer gives -12 without copying, and
     * longer buffers keep their bytes past index 31.
     */
    private static int NXPICODESLI_ParseReadSignatureResult(SpecReadSignature tagAccess, byte[] signature)
    {
		SpecReadSignature p = tagAccess;
    	if(p==null)
    		return -3;	    	
    	
    	if(signature !=null && signature.length >= 32)
    	{
    		System.arraycopy(p.m_respSignature, 0, signature, 0, 32);
    	}
    	else
    		return -12;
    	
    	
    	return 0;
    }        
    
    /**
     * Reads the signature; signature needs at least 32 bytes, checked only after the tag has
     * answered.
     */
    public int NXPICODESLI_ReadSignature(byte[] signature)
    {
    	if(m_reader == null)
    	 	return -1;
    	SpecReadSignature tagAccess = NXPICODESLI_CreateTAReadSignature(null);
		if(tagAccess	==null)
			return -6;

    	int iret = m_reader.PICC_Access(hTag.getTagHandle(), tagAccess); 	        	    	
    	if(iret != 0)
    		return iret;
    	return NXPICODESLI_ParseReadSignatureResult(tagAccess, signature); 
    }

    
    
    
    /**
     * Creates the enable-64-bit-password access; it carries no parameters.
     */
    private static SpecEnable64BitsPwd NXPICODESLI_CreateTAEnable64BitPwd(SpecTagAccessSet hTagAccessSet)
    {
    	SpecEnable64BitsPwd p = SpecEnable64BitsPwd.Create_2();
    	if(p!=null)
    	{
            if (hTagAccessSet != null)
            {
            	hTagAccessSet.AddTagAccess(p);
            }
    	}
    	return p;     	
    }    
    
    /**
     * Result is the PICC_Access code.
     */
    public int NXPICODESLI_Enable64BitPwd()
    {
    	if(m_reader == null)
    	 	return -1;
    	SpecEnable64BitsPwd tagAccess = NXPICODESLI_CreateTAEnable64BitPwd(null);
		if(tagAccess	==null)
			return -6;

    	return m_reader.PICC_Access(hTag.getTagHandle(), tagAccess); 	        	    	
    }        
    
    
    
    /**
     * Creates the protect-page access with page pointer and protection condition.
     */
    private static SpecProtectPage NXPICODESLI_CreateTAProtectPage(SpecTagAccessSet hTagAccessSet, byte PPPointer, byte protSta)
    {
    	SpecProtectPage p = SpecProtectPage.Create_2();
    	if(p!=null)
    	{
        	p.m_reqPPPointer = PPPointer;
        	p.m_reqPPCondition = protSta;
            if (hTagAccessSet != null)
            {
            	hTagAccessSet.AddTagAccess(p);
            }
    	}
    	return p;         	
    }    
    
    /**
     * Sets protection for the page at PPPointer; both bytes pass through unchecked.
     */
    public int NXPICODESLI_ProtectPage(byte PPPointer, byte protSta)
    {
    	if(m_reader == null)
    	 	return -1;
    	SpecProtectPage tagAccess = NXPICODESLI_CreateTAProtectPage(null,  PPPointer,  protSta);
		if(tagAccess	==null)
			return -6;

    	return m_reader.PICC_Access(hTag.getTagHandle(), tagAccess); 	        	    	
    }        
    
    
    
    /**
     * Creates the lock-page-protection access for one page address.
     */
    private static SpecLockPageProtection NXPICODESLI_CreateTALockPageProtection(SpecTagAccessSet hTagAccessSet, byte pageAddr)
    {
    	SpecLockPageProtection p = SpecLockPageProtection.Create_2();
    	if(p!=null)
    	{
    		p.m_reqPageAddr = pageAddr;
            if (hTagAccessSet != null)
            {
            	hTagAccessSet.AddTagAccess(p);
            }
    	}
    	return p;          	
    }    
    
    /**
     * Locks the page protection; the result is the PICC_Access code.
     */
    public int NXPICODESLI_LockPageProtection(byte pageAddr )
    {
    	if(m_reader == null)
    	 	return -1;
    	SpecLockPageProtection tagAccess = NXPICODESLI_CreateTALockPageProtection(null,  pageAddr);
		if(tagAccess	==null)
			return -6;

    	return m_reader.PICC_Access(hTag.getTagHandle(), tagAccess); 	   
    }        
    
    
    
    /**
     * Creates the destroy access carrying the password.
     */
    private static SpecDestroy NXPICODESLI_CreateTADestroy(SpecTagAccessSet hTagAccessSet, long pwd)
    {
    	SpecDestroy p = SpecDestroy.Create_2();
    	if(p!=null)
    	{
    		p.m_reqPwd = pwd;
            if (hTagAccessSet != null)
            {
            	hTagAccessSet.AddTagAccess(p);
            }
    	}
    	return p;           	
    }    
    
    /**
     * Sends destroy with pwd; the result is the PICC_Access code, with no local check on pwd.
     */
    public int NXPICODESLI_Destroy(long pwd)
    {
    	if(m_reader == null)
    	 	return -1;
    	SpecDestroy tagAccess = NXPICODESLI_CreateTADestroy(null,  pwd);
		if(tagAccess	==null)
			return -6;
		int iret = 0;

    	iret = m_reader.PICC_Access(hTag.getTagHandle(), tagAccess); 	   
    	return iret;
    }            
    
    
    
    /**
     * Creates the enable-privacy access carrying the password.
     */
    private static SpecEnablePrivacy NXPICODESLI_CreateTAEnblePrivacy(SpecTagAccessSet hTagAccessSet, long pwd)
    {
    	SpecEnablePrivacy p = SpecEnablePrivacy.Create_2();
    	if(p!=null)
    	{
    		p.m_reqPwd = pwd;
            if (hTagAccessSet != null)
            {
            	hTagAccessSet.AddTagAccess(p);
            }
    	}
    	return p;            	
    }    
    
    /**
     * Sends enable-privacy; returns the PICC_Access code.
     */
    public int NXPICODESLI_EnblePrivacy(long pwd)
    {
    	if(m_reader == null)
    	 	return -1;
    	SpecEnablePrivacy tagAccess = NXPICODESLI_CreateTAEnblePrivacy(null,  pwd);
		if(tagAccess	==null)
			return -6;
		int iret = 0;

    	iret = m_reader.PICC_Access(hTag.getTagHandle(), tagAccess); 	   
    	return iret;    	
    }            
    
    
    
    /**
     * Creates the preset-counter access with the initial count and read-protection flag.
     */
    private SpecPresetCounter NXPICODESLI_CreateTAPresetCounter(SpecTagAccessSet hTagAccessSet, int initCnt, boolean enReadPwdProtect)
    {
    	SpecPresetCounter p = SpecPresetCounter.Create_2();
    	if(p!=null)
    	{
    		p.m_reqInitCnt = initCnt;
    		p.m_reqReadPwdProtect = enReadPwdProtect;
            if (hTagAccessSet != null)
            {
            	hTagAccessSet.AddTagAccess(p);
            }
    	}
    	return p;         	
    }    
    
    /**
     * Presets the counter; initCnt is passed unchecked.
     */
    public int NXPICODESLI_PresetCounter(int initCnt, boolean enReadPwdProtect)
    {
    	if(m_reader == null)
    	 	return -1;
    	SpecPresetCounter tagAccess = NXPICODESLI_CreateTAPresetCounter(null,  initCnt,  enReadPwdProtect);
		if(tagAccess	==null)
			return -6;

    	return m_reader.PICC_Access(hTag.getTagHandle(), tagAccess);
    }            
    
    
    /**
     * Creates the increment-counter access.
     */
    private static SpecIncrementCounter NXPICODESLI_CreateTAIncrementCounter(SpecTagAccessSet hTagAccessSet)
    {
    	SpecIncrementCounter p = SpecIncrementCounter.Create_2();
    	if(p!=null)
    	{
            if (hTagAccessSet != null)
            {
            	hTagAccessSet.AddTagAccess(p);
            }
    	}
    	return p;           	
    }    
    
    /**
     * Increments the counter; the result is the PICC_Access code.
     */
    public int NXPICODESLI_IncrementCounter()
    {
    	if(m_reader == null)
    	 	return -1;
    	SpecIncrementCounter tagAccess = NXPICODESLI_CreateTAIncrementCounter(null);
		if(tagAccess	==null)
			return -6;

    	return m_reader.PICC_Access(hTag.getTagHandle(), tagAccess);    			
    }   
    
    
    
//ISO15693部分   	
	private static SpecWriteDSFID ISO15693_CreateTAWriteDSFID(SpecTagAccessSet hTagAccessSet, byte value)
	{
		// Creates the write-DSFID access holding the new value.
		SpecWriteDSFID p = SpecWriteDSFID.Create_2();
		if(p!=null)
		{
			p.m_DSFID = value;
		    if(hTagAccessSet != null)
		    {
				hTagAccessSet.AddTagAccess(p);
		    }			
		}
		return p;		
	}	
	/**
	 * Writes the DSFID of the connected tag; -1 with no connection, -6 if creation fails, else the
	 * PICC_Access code.
	 */
	public int ISO15693_WriteDSFID(byte value)
	{
		if(m_reader == null)
	     	return  -1;
	    int iret = 0;
		SpecWriteDSFID tagAccess = ISO15693_CreateTAWriteDSFID(null, value);
		if(tagAccess == null)
			return  -6;

		iret = m_reader.PICC_Access(hTag.getTagHandle(), tagAccess);		
		return iret;		
	}
	
	/**
	 * Creates the lock-DSFID access.
	 */
	private static SpecLockDSFID ISO15693_CreateTALockDSFID(SpecTagAccessSet hTagAccessSet)
	{
		SpecLockDSFID p = SpecLockDSFID.Create_2();
		if(p!=null)
		{
		    if(hTagAccessSet != null)
		    {
				hTagAccessSet.AddTagAccess(p);
		    }			
		}
		return p;		
	}	
	/**
	 * Locks the DSFID; the result is the PICC_Access code.
	 */
	public int ISO15693_LockDSFID()
	{
		if(m_reader == null)
	     	return  -1;
	    int iret = 0;
		SpecLockDSFID tagAccess = ISO15693_CreateTALockDSFID(null);
		if(tagAccess == null)
			return  -6;

		iret = m_reader.PICC_Access(hTag.getTagHandle(), tagAccess);		
		return iret;		
	}
	/**
	 * Public so the write-AFI access can be queued in a batch set and checked with
	 * ISO15693_ParseWriteAFIResult.
	 */
	public static SpecWriteAFI ISO15693_CreateTAWriteAFI(SpecTagAccessSet hTagAccessSet, byte value)
	{
		SpecWriteAFI p = SpecWriteAFI.Create_2();
		if(p!=null)
		{
			p.m_AFI = value;
		    if(hTagAccessSet != null)
		    {
				hTagAccessSet.AddTagAccess(p);
		    }			
		}
		return p;		
	}
   
	/**
	 * Writes the AFI; the result is the PICC_Access code.
	 */
	public int ISO15693_WriteAFI(byte value)
	{
		if(m_reader == null)
	     	return  -1;
	    int iret = 0;
		SpecWriteAFI tagAccess = ISO15693_CreateTAWriteAFI(null, value);
		if(tagAccess == null)
			return  -6;

		iret = m_reader.PICC_Access(hTag.getTagHandle(), tagAccess);		
		return iret;					
	}  

	/**
	 * Returns m_ErrorCode of a batched write-AFI access; -3 for null or another type.
	 */
	public static int ISO15693_ParseWriteAFIResult( java.lang.Object	tagAccess)
	{
	     if(tagAccess == null)
		     return -3;
	     if(!(tagAccess instanceof SpecWriteAFI))
		     return -3;
		
		SpecWriteAFI p = (SpecWriteAFI) tagAccess;
		
		return p.m_ErrorCode; 		
	}	    
	
	/**
	 * Creates the lock-AFI access.
	 */
	private static SpecLockAFI ISO15693_CreateTALockAFI(SpecTagAccessSet hTagAccessSet)
	{
		SpecLockAFI p = SpecLockAFI.Create_2();
		if(p!=null)
		{
		    if(hTagAccessSet != null)
		    {
				hTagAccessSet.AddTagAccess(p);
		    }			
		}
		return p;		
	}		
	/**
	 * Locks the AFI; the result is the PICC_Access code.
	 */
	public int ISO15693_LockAFI()
	{
		if(m_reader == null)
	     	return  -1;
	    int iret = 0;
		SpecLockAFI tagAccess = ISO15693_CreateTALockAFI(null);
		if(tagAccess == null)
			return  -6;

		iret = m_reader.PICC_Access(hTag.getTagHandle(), tagAccess);		
		return iret;	
	}
	
	/**
	 * Creates the reset access.
	 */
	private static SpecReset ISO15693_CreateTAReset(SpecTagAccessSet hTagAccessSet)
	{
		SpecReset p = SpecReset.Create_2();
		if(p!=null)
		{
		    if(hTagAccessSet != null)
		    {
				hTagAccessSet.AddTagAccess(p);
		    }			
		}
		return p;	
	}			
	/**
	 * Here the access object is created before the connection check, so a failed creation gives -6
	 * even when not connected.
	 */
	public int ISO15693_Reset()
	{
		SpecReset tagAccess = ISO15693_CreateTAReset(null);
		if(tagAccess == null)
			return -6;
		if(m_reader == null)
			return -1;
		return m_reader.PICC_Access(hTag.getTagHandle(), tagAccess);
	}

	/**
	 * Creates the lock-multiple-blocks access for numOfBlks blocks from blkAddr.
	 */
	private static SpecLockMultipleBlocks ISO15693_CreateTALockMultipleBlocks(SpecTagAccessSet hTagAccessSet, int blkAddr, int numOfBlks)
	{
		SpecLockMultipleBlocks p = SpecLockMultipleBlocks.Create_2();
		if(p!=null)
		{
			p.m_reqStartBlock = blkAddr;
			p.m_reqNumOfBlock = numOfBlks;
		    if(hTagAccessSet != null)
		    {
				hTagAccessSet.AddTagAccess(p);
		    }			
		}
		return p;		
	}	
	/**
	 * Locks the block range; the result is the PICC_Access code.
	 */
	public int ISO15693_LockMultipleBlocks(int blkAddr, int numOfBlks)
	{
    	if(m_reader == null)
    	 	return -1;
    	int iret = 0;
    	
		SpecLockMultipleBlocks tagAccess = ISO15693_CreateTALockMultipleBlocks(null,  blkAddr,  numOfBlks);
		if(tagAccess	==null)
			return -6;

    	iret = m_reader.PICC_Access(hTag.getTagHandle(), tagAccess);   	
    	return iret;
	}

	 
    /**
     * Reads one configuration register at Pointer. A null holder is rejected with -3 before the
     * access, and the holder is filled only when PICC_Access returns 0.
     */
    public int ST25DV04K_ReadConfiguration(byte	Pointer, Byte RegisterValue)
    {
    	if(m_reader == null)
    	 	return -1;
    	if(RegisterValue ==null)
    		return -3;
    	
    	SpecReadConfiguration tagAccess = SpecReadConfiguration.Create_2();
		if(tagAccess == null)
			return -6;
		tagAccess.Pointer =	Pointer;
		
		int iret = 0;
		iret = m_reader.PICC_Access(hTag.getTagHandle(), tagAccess);
		if(iret == 0)
			NdkSupport.SetByteValue(RegisterValue, tagAccess.RegisterValue);
		return iret;  	
    }
    /**
     * Array form; RegisterValue needs at least one element, written only on success.
     */
    public int ST25DV04K_ReadConfiguration(byte	Pointer, byte[] RegisterValue)
    {
    	if(m_reader == null)
    	 	return -1;
    	if(RegisterValue ==null)
    		return -3;
    	
    	SpecReadConfiguration tagAccess = SpecReadConfiguration.Create_2();
		if(tagAccess == null)
			return -6;
		tagAccess.Pointer =	Pointer;
		
		int iret = 0;
		iret = m_reader.PICC_Access(hTag.getTagHandle(), tagAccess);
		if(iret == 0)
			RegisterValue[0] = tagAccess.RegisterValue;
		return iret;  	
    }
    /**
     * Writes RegisterValue to the configuration register at Pointer; both bytes pass through
     * unchecked.
     */
    public int ST25DV04K_WriteConfiguration(byte	Pointer, byte	RegisterValue)
    {
    	if(m_reader == null)
    	 	return -1;
    	SpecWriteConfiguration tagAccess = SpecWriteConfiguration.Create_2();
		if(tagAccess == null)
			return -6;
		tagAccess.Pointer =	Pointer;
		tagAccess.RegisterValue	=	RegisterValue;
			
		return m_reader.PICC_Access(hTag.getTagHandle(), tagAccess);   	        	
    }
    /**
     * Reads a dynamic register; the holder is filled only when PICC_Access returns 0.
     */
    public int ST25DV04K_ReadDynamicConfiguration(byte	Pointer,  Byte	RegisterValue)
    {
    	if(m_reader == null)
    	 	return -1;
    	SpecReadDynamicConfiguration tagAccess = SpecReadDynamicConfiguration.Create_2();
		if(tagAccess == null)
			return -6;
		tagAccess.Pointer =	Pointer;
		
		int iret = 0;
		iret = m_reader.PICC_Access(hTag.getTagHandle(), tagAccess);
		if(iret == 0)
			NdkSupport.SetByteValue(RegisterValue, tagAccess.Data) ;
		return iret;   	          	
    }
    /**
     * Array form; RegisterValue must be non-null with at least one element, written only on
     * success.
     */
    public int ST25DV04K_ReadDynamicConfiguration(byte	Pointer,  byte[]	RegisterValue)
    {
    	if(m_reader == null)
    	 	return -1;
    	SpecReadDynamicConfiguration tagAccess = SpecReadDynamicConfiguration.Create_2();
		if(tagAccess == null)
			return -6;
		tagAccess.Pointer =	Pointer;
		
		int iret = 0;
		iret = m_reader.PICC_Access(hTag.getTagHandle(), tagAccess);
		if(iret == 0)
			RegisterValue[0] = tagAccess.Data;
		return iret;   	          	
    }
    
    /**
     * Writes RegisterValue to the dynamic register at Pointer.
     */
    public int ST25DV04K_WriteDynamicConfiguration( byte	Pointer,  byte	RegisterValue)
    {
    	if(m_reader == null)
    	 	return -1;
    	SpecWriteDynamicConfiguration tagAccess = SpecWriteDynamicConfiguration.Create_2();
		if(tagAccess == null)
			return -6;
		tagAccess.Pointer =	Pointer;
		tagAccess.Data = RegisterValue;
			
		return m_reader.PICC_Access(hTag.getTagHandle(), tagAccess);           	
    }
    
    /**
     * Sends the gpo byte to the tag as given.
     */
    public int ST25DV04K_ManageGPO(byte gpo)
    {
    	if(m_reader == null)
    	 	return -1;
    	SpecManageGPO tagAccess = SpecManageGPO.Create_2();
		if(tagAccess == null)
			return -6;
		tagAccess.gpo =	gpo;
				
		return m_reader.PICC_Access(hTag.getTagHandle(), tagAccess); 
    }
    
    /**
     * Presents a password: password must be non-null with at least 8 bytes, else -3, and only the
     * first 8 bytes are copied into the access.
     */
    public int ST25DV04K_PresentPassword(byte passwordNum, byte[] password)
    {
    	if(m_reader == null)
    	 	return -1;
    	if(password == null)
    		return -3;
    	if(password.length < 8)
    		return -3;
    	
    	SpecPresentPassword tagAccess = SpecPresentPassword.Create_2();
		if(tagAccess == null)
			return -6;
		tagAccess.mPasswordIdx =	passwordNum;
		System.arraycopy(password, 0, tagAccess.pwb, 0, 8);
				
		return m_reader.PICC_Access(hTag.getTagHandle(), tagAccess);     	
    }
    
    /**
     * Adds an access-tag record to a SpecMultipleAccessTagSet for multi-tag operations and returns
     * AddAccessTag's result. A null hTagSet gives -3, another type makes the cast throw, and the
     * inherit flags are copied as given.
     */
    public static int ISO15693_AddNewAccessTag(java.lang.Object hTagSet, byte addrMode, byte[] uid, boolean inheritTagType, boolean inheritAnt, boolean inheritCmdSet)
    {
    	if(hTagSet == null)
    		return -3;
    	SpecMultipleAccessTagSet pSet = (SpecMultipleAccessTagSet)hTagSet;
    	// Values above 3 fail with -3 before the record is created.
    	if(addrMode > 3)
    		return -3;
    	
    	SpecMultipleAccessTag newTag = SpecMultipleAccessTag.create();
    	// For modes 1 and 3, uid must be non-null with at least 8 bytes; the first 8 are copied.
    	newTag.connect_mode = addrMode;
    	//寻址模式1和3需要UID
    	if(addrMode == 1 || addrMode == 3)
    		System.arraycopy(uid, 0, newTag.m_uid, 0, 8);
    	// Protocol type 1, the same value ISO15693_CreateInvenParam sets and the report parsers
    	// require.
    	newTag.aip_type = 1;
    	newTag.inheritTagType = inheritTagType;
    	newTag.inheritAnt = inheritAnt;
    	newTag.inhertCmdSet = inheritCmdSet;
    	return pSet.AddAccessTag(newTag);
    }
}
