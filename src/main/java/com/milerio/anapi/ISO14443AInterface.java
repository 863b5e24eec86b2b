/*
 * Wraps a reader's ISO 14443-A operations for MIFARE Classic, Ultralight and NTAG21x tags behind
 * methods that return int status codes. A caller first runs one of the connect methods, which
 * takes the reader from an ADReaderInterface and passes connection parameters plus the shared hTag
 * to PICC_Connect. After that, each tag operation builds one request object through a private
 * Create helper and runs it with PICC_Access, or PICC_Transceive, on hTag's handle. For reads, a
 * Parse helper then copies response fields into caller-supplied arrays or holders. Zero means
 * success, codes such as -1, -3, -4, -6 and -12 are produced here, and reader results are returned
 * unchanged. The static helpers ISO14443A_CreateInvenParam and ISO14443A_ParseTagDataReport
 * support inventory, using air protocol type 2 on both sides.
 */
package com.milerio.anapi;

import com.milerio.andef.MIFARE_CLASSIC;
import com.milerio.iso14443a.tagaccess.MFCL_SpecAuthenticate;
import com.milerio.iso14443a.tagaccess.MFCL_SpecDecrement;
import com.milerio.iso14443a.tagaccess.MFCL_SpecFormatValueBlock;
import com.milerio.iso14443a.tagaccess.MFCL_SpecIncrement;
import com.milerio.iso14443a.tagaccess.MFCL_SpecReadBlock;
import com.milerio.iso14443a.tagaccess.MFCL_SpecRestore;
import com.milerio.iso14443a.tagaccess.MFCL_SpecWriteBlock;
import com.milerio.iso14443a.tagaccess.Ultralight_SpecReadMultiplePages;
import com.milerio.iso14443a.tagaccess.Ultralight_SpecWriteMultiplePages;
import com.milerio.l0.L0_PICC_HANDLE;
import com.milerio.reader.ADReader;
import com.milerio.spec.ISO14443ATagDataReport;
import com.milerio.spec.SpecAIPInvenParamISO14443A;
import com.milerio.spec.SpecConnPrmsISO114443a;
import com.milerio.spec.SpecConnPrmsMfclS50;
import com.milerio.spec.SpecConnPrmsMfclUltralight;
import com.milerio.spec.SpecConnPrmsNTAG21x;
import com.milerio.spec.SpecInvenParamSet;
import com.milerio.spec.SpecTagAccessSet;
import com.milerio.spec.SpecTagTranscISO14443a;
import com.milerio.spec.tagaccess.NTAG21x_SpecAuthenticate;
import com.milerio.spec.tagaccess.NTAG21x_SpecGetVersion;
import com.milerio.spec.tagaccess.NTAG21x_SpecReadCnt;
import com.milerio.spec.tagaccess.NTAG21x_SpecReadMultiplePages;
import com.milerio.spec.tagaccess.NTAG21x_SpecReadSig;
import com.milerio.spec.tagaccess.NTAG21x_SpecWriteMultiplePages;
import com.milerio.spec.tagaccess.Ultralight_SpecAuthenticate;
import com.milerio.spec.tagaccess.Ultralight_SpecLockPage;
import com.milerio.spec.tagaccess.Ultralight_SpecUpdatePassword;
import com.milerio.transport.NdkSupport;
import com.milerio.utility.TagOperateHandle;

/**
 * Holds one connection at a time: the connect methods set m_reader and hTag, and every later
 * operation on the same instance uses them.
 */
public  class ISO14443AInterface {
	//Card operating handle
	private TagOperateHandle hTag = new TagOperateHandle();
	
	
	/**
	 * Set by a connect method and reset to null when that connect fails, so the MFCL_* operations
	 * then return -1 instead of calling the reader.
	 */
	private ADReader m_reader = null;
	
	/**
	 * Fills tagData from a report object and returns 0. A null report or one of another class
	 * gives -3. A report whose air protocol type is not 2 (the type ISO14443A_CreateInvenParam
	 * sets) gives -4, and tagData is left untouched in both cases.
	 */
	public static int ISO14443A_ParseTagDataReport(Object hTagReport, ISO14443ATag tagData) {
		
		
		if(hTagReport == null){
			return -3;
		}
		
		
		ISO14443ATagDataReport ptdr = null;
		
		if (hTagReport instanceof ISO14443ATagDataReport) {
		    ptdr = (ISO14443ATagDataReport)hTagReport;
		}
		
		if(ptdr == null){
			return -3;
		}
		
		if(ptdr.m_AIPType != 2){
			return -4;	
		}
		
	
		// Exactly m_uidlen bytes are copied, so a report with m_uidlen 7 yields a 7-byte uid array
		// whatever the size of m_uid.
		tagData.uid = new byte[ptdr.m_uidlen];
		tagData.aip_id = ptdr.m_AIPType;
		tagData.tag_id = ptdr.m_PICCType;
		tagData.ant_id = ptdr.m_AntID;		
		System.arraycopy(ptdr.m_uid, 0, tagData.uid, 0, ptdr.m_uidlen);
		

		
		
		return 0;	
		
		
		
	}
	
	/**
	 * Ids 1, 2 and 3 match the tag ids used below: MFCL_CreateConnectParam sets 2 for tagType 0
	 * and 3 for any other value. Any other id, such as 0 or 4, gives "Unknown Tag".
	 */
	public static String GetTagNameById(long picc_tid){
		if(picc_tid == 1L)
		{
			return "Mifare Ultralight";
		}
		else if(picc_tid == 2L){
			return "Mifare S50";
		}else if(picc_tid == 3L){
			return "Mifare S70";
		}
		
		return "Unknown Tag";
	}

	
	//Create an ISO14443A inventory parameter and add it to the inventory parameter set
	public static SpecAIPInvenParamISO14443A ISO14443A_CreateInvenParam(Object hInvenParamSpecList, byte AntennaID)
	{
		
		// A null argument casts to null and returns null; an object of another class makes this
		// cast throw ClassCastException.
		SpecInvenParamSet pInvenParam = (SpecInvenParamSet)hInvenParamSpecList;
		
		if(pInvenParam == null)
		{
			return null;
		}
		

		SpecAIPInvenParamISO14443A iso14443aprm = SpecAIPInvenParamISO14443A.create();
		if(iso14443aprm == null)
		{
			return null;
		}
		// Type 2 is what ISO14443A_ParseTagDataReport later requires of a report.
		iso14443aprm.m_aipType = 2L;
		iso14443aprm.m_antID = AntennaID;	
		
		
		// The new parameter is both added to the set and returned, so the caller can still adjust
		// it after this call.
		pInvenParam.AddAirProtocol(iso14443aprm);
		
		return iso14443aprm;
	}
	
	
	
	/**
	 * Maps tagType 0 to tag id 2 and any other value, for example 1, to id 3. The uid must hold at
	 * least MIFARE_CLASSIC.UID_LEN bytes, or arraycopy throws IndexOutOfBoundsException.
	 */
	private static SpecConnPrmsMfclS50 MFCL_CreateConnectParam(byte tagType, byte[] uid)
	{
		
				
	    SpecConnPrmsMfclS50 p =  SpecConnPrmsMfclS50.Create_2();
	    if(p != null)
	    {	    	
	    	if(tagType == 0)
	    	{
	    		p.m_TagId = 2L;
	    	}else{
	    		p.m_TagId = 3L;
	    	}	    		    	
	    	System.arraycopy(uid, 0, p.m_UID, 0, MIFARE_CLASSIC.UID_LEN);
	    	p.m_UIDLen = (byte) MIFARE_CLASSIC.UID_LEN;

	    	
	    }
	    
	    return p;
	}
	

	/**
	 * Returns -12 if the parameters can't be created. Otherwise it returns the result of
	 * PICC_Connect, and keeps the reader only when that result is 0.
	 */
	public int MFCL_Connect(ADReaderInterface hr, byte tagType, byte[] uid)
	{
			

		int iret;		
		
		SpecConnPrmsMfclS50 conn_params = MFCL_CreateConnectParam(tagType, uid);
		if(conn_params == null)
		{
			return -12;
		}
		
		
		m_reader = hr.GetReader();
		
		iret = m_reader.PICC_Connect(conn_params, hTag);		
		if(iret != 0){
			m_reader = null;
		}
		return iret;
		
		
		
	}
	
	/**
	 * Returns 0 without touching the reader when no connect succeeded. The tag handle is cleared
	 * only when PICC_DisConnect reports 0, so after a failed disconnect the handle is still held.
	 */
	public int ISO14443A_Disconnect(){
		
		
		if(m_reader == null){
			return 0;
		}
		
		int iret = m_reader.PICC_DisConnect(hTag.getTagHandle());	
		if(iret == 0)
		{
			hTag.setTagHandle(null);
		}
		return iret;
		
	}

	
	/**
	 * Builds an authentication request for one block; when key is null, no key bytes are written,
	 * otherwise the first MIFARE_CLASSIC.KEY_LEN bytes are copied. The request is added to
	 * hTagAccessSet only when the set is non-null. Every caller in this class passes null, so the
	 * request is run alone through PICC_Access.
	 */
	private static MFCL_SpecAuthenticate MFCL_CreateTAAuthenticate(SpecTagAccessSet hTagAccessSet, byte blkAddr, byte keyType, byte[] key)
	{
		
		
		
		MFCL_SpecAuthenticate p = MFCL_SpecAuthenticate.Create_2();
		
		if(p != null)
		{
			p.m_reqBlkAddr = blkAddr;
			p.m_reqKeyType = keyType;
			if(key != null)
			{
				p.m_reqKey.WriteData(key, 0, MIFARE_CLASSIC.KEY_LEN);
			}
			
			SpecTagAccessSet pSet = (SpecTagAccessSet)hTagAccessSet;
			if(pSet != null)
			{
				pSet.AddTagAccess(p);
			}
			
			
		}		
		
		
		return p;
	}
	
	/**
	 * Returns -1 before any connect has succeeded, -12 if the request can't be created, else the
	 * reader's result.
	 */
	public int MFCL_Authenticate(byte blkAddr, byte keyType, byte[] key)
	{
		
		if(m_reader == null)
		{
			return -1;
		}
		
		
		MFCL_SpecAuthenticate tagAccess = MFCL_CreateTAAuthenticate(null, blkAddr, keyType, key);
		
		if(tagAccess == null)
		{
			return -12;
		}
		//access tags
		int iret = m_reader.PICC_Access(hTag.getTagHandle(), tagAccess);	
		
		return iret;
		
	}
	
	
	private static MFCL_SpecReadBlock MFCL_CreateTAReadBlock(SpecTagAccessSet hTagAccessSet, byte blkAddr)
	{
				
		MFCL_SpecReadBlock p = MFCL_SpecReadBlock.Create_2();
		if(p != null)
		{
			p.m_reqBlkAddr = blkAddr;
			SpecTagAccessSet pSet = (SpecTagAccessSet)hTagAccessSet;
	

			if(pSet != null)
			{
				pSet.AddTagAccess(p);
			}			
			
		}		
		
		return p;
	}	
	
	/**
	 * blkData must be non-null; a null buffer is reported as -12, the same code as a failed
	 * request creation.
	 */
	public int MFCL_ReadBlock(byte blkAddr, byte[] blkData )
	{
		
		if(m_reader == null)
		{
			return -1;
		}
		
		MFCL_SpecReadBlock tagAccess = MFCL_CreateTAReadBlock(null, blkAddr);
		
		if(tagAccess == null || blkData == null)
		{
			return -12;
		}
		
		//access tags
		int iret = m_reader.PICC_Access(hTag.getTagHandle(), tagAccess);
		if(iret != 0)
		{
			return iret;
		}
		
		// Runs only after a successful access, so blkData is filled only when the reader returned
		// 0.
		return MFCL_ParseReadBlockResult(tagAccess, blkData);
	}

	 
	
	/**
	 * Copies at most one 16-byte block: a 10-byte buffer receives 10 bytes, and a 20-byte buffer
	 * receives 16 with its last 4 bytes unchanged.
	 */
	private static int MFCL_ParseReadBlockResult(MFCL_SpecReadBlock tagAccess, byte[] blkData)
	{
		int nSize = blkData.length;
		if(nSize > 16){
			nSize = 16;
		}
		
		MFCL_SpecReadBlock p = (MFCL_SpecReadBlock)tagAccess;
		if(p == null)
		{
			return -12;
		}
		p.m_respBlkData.ReadData(blkData, nSize);		
		
		
		return 0;
	}
	
	/**
	 * Copies exactly 16 bytes from the start of blkData as the block content; a shorter array
	 * would make WriteData read past its end.
	 */
	private static MFCL_SpecWriteBlock MFCL_CreateTAWriteBlock(SpecTagAccessSet hTagAccessSet, byte blkAddr,byte[] blkData) {
		
		
		MFCL_SpecWriteBlock p = MFCL_SpecWriteBlock.Create_2();
		if(p != null)
		{
			p.m_reqBlkAddr = blkAddr;
			
			p.m_reqBlkData.WriteData(blkData, 0, 16);
		
			
			SpecTagAccessSet pSet = (SpecTagAccessSet)hTagAccessSet;
	

			if(pSet != null)
			{
				pSet.AddTagAccess(p);
			}			
			
		}		
		
		return p;
	}
	
	private static NTAG21x_SpecReadSig NTAG21x_CreateTAReadSig() {
		
		
		NTAG21x_SpecReadSig p = NTAG21x_SpecReadSig.Create_2();
		
		
			
		return p;
	}
	
	
	
	/**
	 * Like MFCL_Authenticate, returns -1 when not connected, -12 on failed request creation, else
	 * the reader's result.
	 */
	public int MFCL_WriteBlock(byte blkAddr, byte[] blkData )
	{
		
		
		if(m_reader == null)
		{
			return -1;
		}
		
		
		MFCL_SpecWriteBlock tagAccess = MFCL_CreateTAWriteBlock(null, blkAddr, blkData);
		
		if(tagAccess == null)
		{
			return -12;
		}
		
		//access tags
		int iret = m_reader.PICC_Access(hTag.getTagHandle(), tagAccess);
	
		
		return iret;
	}	

	
	
	


	/**
	 * initValue is stored as given in the request; how it becomes a value block is left to the
	 * reader.
	 */
	private static MFCL_SpecFormatValueBlock MFCL_CreateTAFormatValueBlock(SpecTagAccessSet hTagAccessSet, byte blkAddr, long initValue)
	{				
		MFCL_SpecFormatValueBlock p = MFCL_SpecFormatValueBlock.Create_2();
		if(p != null)
		{
			p.m_reqBlkAddr = blkAddr;
			p.m_reqInitValue = initValue;		
			
			SpecTagAccessSet pSet = (SpecTagAccessSet)hTagAccessSet;
	
			if(pSet != null)
			{
				pSet.AddTagAccess(p);
			}			
			
		}		
		
		return p;
	}
	
	/**
	 * Same status scheme as the other MFCL_* operations: -1 without a connection, -12 if the
	 * request can't be built.
	 */
	public int MFCL_FormatValueBlock(byte blkAddr, long initValue)
	{
		
		
		if(m_reader == null)
		{
			return -1;
		}
		
		
		MFCL_SpecFormatValueBlock tagAccess = MFCL_CreateTAFormatValueBlock(null, blkAddr, initValue);
		
		if(tagAccess == null)
		{
			return -12;
		}
	
		//access tags
		int iret = m_reader.PICC_Access(hTag.getTagHandle(), tagAccess);
	
		
		return iret;
	}
	
	/**
	 * Builds a restore request holding only the block address; it follows the same optional-set
	 * pattern as the other Create helpers.
	 */
	private static MFCL_SpecRestore MFCL_CreateTARestore(SpecTagAccessSet hTagAccessSet, byte blkAddr)
	{	
		MFCL_SpecRestore p = MFCL_SpecRestore.Create_2();
		if(p != null)
		{
			p.m_reqBlkAddr = blkAddr;	
			
			SpecTagAccessSet pSet = (SpecTagAccessSet)hTagAccessSet;
				
			if(pSet != null)
			{
				pSet.AddTagAccess(p);
			}
			
		}		
		
		return p;		
	}
	
	public int MFCL_Restore(byte blkAddr)
	{		
		
		if(m_reader == null)
		{
			return -1;
		}		
		
		MFCL_SpecRestore  tagAccess = MFCL_CreateTARestore(null, blkAddr);
		
		if(tagAccess == null)
		{
			return -12;
		}
		//access tags
		int iret = m_reader.PICC_Access(hTag.getTagHandle(), tagAccess);
		
		
		return iret;
	}	
	
	
	
	/**
	 * Increment and decrement requests carry the block address and the amount as a long, copied
	 * unchanged into m_reqVal.
	 */
	private static MFCL_SpecIncrement MFCL_CreateTAIncrement(SpecTagAccessSet hTagAccessSet, byte blkAddr, long val)
	{				
		MFCL_SpecIncrement p = MFCL_SpecIncrement.Create_2();
		if(p != null)
		{
			p.m_reqBlkAddr = blkAddr;		
			p.m_reqVal = val;
			
			SpecTagAccessSet pSet = (SpecTagAccessSet)hTagAccessSet;
	
			if(pSet != null)
			{
				pSet.AddTagAccess(p);
			}		
		
		}
		
		return p;
	}
	
	/**
	 * Returns -1 when not connected, -12 on failed creation, otherwise the reader's result.
	 */
	public int MFCL_Increment(byte blkAddr, long val)
	{		
		
		
		if(m_reader == null)
		{
			return -1;
		}
		
		
		MFCL_SpecIncrement tagAccess = MFCL_CreateTAIncrement(null, blkAddr, val);		
		if(tagAccess == null)
		{
			return -12;
		}
		
		//access tags
		int iret = m_reader.PICC_Access(hTag.getTagHandle(), tagAccess);
					
		
		return iret;
	}
	
	
	
	
	private static MFCL_SpecDecrement MFCL_CreateTADecrement(SpecTagAccessSet hTagAccessSet, byte blkAddr, long val)
	{				
		MFCL_SpecDecrement p = MFCL_SpecDecrement.Create_2();
		if(p != null)
		{
			p.m_reqBlkAddr = blkAddr;		
			p.m_reqVal = val;
			
			SpecTagAccessSet pSet = (SpecTagAccessSet)hTagAccessSet;	
			if(pSet != null)
			{
				pSet.AddTagAccess(p);
			}		
		
		}
		return p;
	}
	
	
	/**
	 * Mirrors MFCL_Increment with a decrement request.
	 */
	public int MFCL_Decrement(byte blkAddr, long val)
	{		
		
		
		if(m_reader == null)
		{
			return -1;
		}
		
		
		MFCL_SpecDecrement tagAccess = MFCL_CreateTADecrement(null, blkAddr, val);
		
		if(tagAccess == null)
		{
			return -12;
		}

		//access tags
		int iret = m_reader.PICC_Access(hTag.getTagHandle(), tagAccess);
					
		
		return iret;
	}
	
	/**
	 * Always copies and declares a 7-byte UID, so uid needs at least 7 bytes; extra bytes beyond
	 * the seventh are ignored.
	 */
	private static SpecConnPrmsMfclUltralight ULTRALIGHT_CreateConnectParam(byte[] uid)
	{
		
		 SpecConnPrmsMfclUltralight pConnParams = SpecConnPrmsMfclUltralight.Create_2();
				
		if(pConnParams != null){	
			
			System.arraycopy(uid, 0, pConnParams.m_UID, 0, 7);
			pConnParams.m_UIDLen = 7;
	    	
	    }
	    
	    return pConnParams;
	}
	
	/**
	 * Same connect pattern as MFCL_Connect: the reader is kept only when PICC_Connect returns 0.
	 */
	public int ULTRALIGHT_Connect(ADReaderInterface hr, byte[] uid)
	{
			
		int iret;
		SpecConnPrmsMfclUltralight conn_params = ULTRALIGHT_CreateConnectParam(uid);
		if(conn_params == null)
		{
			return -12;
		}
		
		
		m_reader = hr.GetReader();
		
		iret = m_reader.PICC_Connect(conn_params, hTag);		
		if(iret != 0){
			m_reader = null;
		}
		
		
		return iret;
		
		
		
	}
	
	/**
	 * The page range is stored as given, with no bounds check here.
	 */
	private static Ultralight_SpecReadMultiplePages  ULTRALIGHT_CreateTAReadMultiplePages(SpecTagAccessSet hTagAccessSet,
			long pageStart, long pageNum)
	{
		
		Ultralight_SpecReadMultiplePages p = Ultralight_SpecReadMultiplePages.Create_2();
		if(p != null)
		{
			p.m_reqPageStart = pageStart;
			p.m_reqPageNum = pageNum;
			SpecTagAccessSet pSet = (SpecTagAccessSet)hTagAccessSet;	
			
			if(pSet != null)
			{
				pSet.AddTagAccess(p);
			}
			
			
		}		
		
		return p;

		
	}
	
	/**
	 * Reads as many response bytes as databuf can hold and passes the count ReadData returns to
	 * NdkSupport.SetIntegerValue for nSize.
	 */
	private static int ULTRALIGHT_ParseReadMultiplePagesResult(Ultralight_SpecReadMultiplePages tagAccess, byte[] databuf, Integer nSize)
	{
		Ultralight_SpecReadMultiplePages p = (Ultralight_SpecReadMultiplePages)tagAccess;
		
		if(p == null)
		{
			return -3;
		}
		
		int mRead = p.m_respPageData.ReadData(databuf, databuf.length);
		NdkSupport.SetIntegerValue(nSize, mRead);
		
		
		
		return 0;
	
	}
	
	/**
	 * Same as the Integer overload, but the count returned by ReadData is written into nSize[0].
	 */
	private static int ULTRALIGHT_ParseReadMultiplePagesResult(Ultralight_SpecReadMultiplePages tagAccess, byte[] databuf, long[] nSize)
	{
		Ultralight_SpecReadMultiplePages p = (Ultralight_SpecReadMultiplePages)tagAccess;
		
		if(p == null)
		{
			return -3;
		}
		
		int mRead = p.m_respPageData.ReadData(databuf, databuf.length);
		nSize[0] = mRead;		
		
		return 0;
	
	}
	
	/**
	 * int page arguments widen to long for the request. databuf receives data only when the reader
	 * returns 0.
	 */
	public int ULTRALIGHT_ReadMultiplePages(int pageStart, int pageNum, byte[] databuf, Integer nSize)
	{
		Ultralight_SpecReadMultiplePages  tagAccess = ULTRALIGHT_CreateTAReadMultiplePages(null, pageStart, pageNum);
		if(tagAccess == null)
		{
			return -12;
		}
		
		
		//access tags
		int iret = m_reader.PICC_Access(hTag.getTagHandle(), tagAccess);			
		if(iret != 0)
		{
			return iret;
		}
		
		return ULTRALIGHT_ParseReadMultiplePagesResult(tagAccess, databuf, nSize);
		
		
	}
	
	
	/**
	 * pageType is narrowed to a byte, so only its low 8 bits reach the request: 0x1FF becomes
	 * 0xFF.
	 */
	public int ULTRALIGHT_LockPage(long pageType)
	{			
		
		Ultralight_SpecLockPage  tagAccess = Ultralight_SpecLockPage.Create_2();
		if(tagAccess == null)
		{
			return -12;
		}
		
		tagAccess.m_reqPageType = (byte)pageType;
		
		//access tags
		int iret = m_reader.PICC_Access(hTag.getTagHandle(), tagAccess);
		
		
		return iret;

		
		
		
	}
	
	
	
	
	/**
	 * The key must be non-null and at least 16 bytes, else -3; only the first 16 bytes are sent,
	 * so a 20-byte key uses bytes 0 to 15.
	 */
	public int ULTRALIGHT_Authenticate(byte[] key)
	{
		if(key == null){
			return -3;
		}
		
		if(key.length < 16){
			return -3;
		}
		
		Ultralight_SpecAuthenticate tagAccess = Ultralight_SpecAuthenticate.Create_2();
		if(tagAccess == null){
			return -12;
		}
		
		tagAccess.m_reqKey.WriteData(key, 0, 16);
		
		return m_reader.PICC_Access(hTag.getTagHandle(), tagAccess);
		
		
	}
	
	
	/**
	 * Same key rules as ULTRALIGHT_Authenticate: null or shorter than 16 bytes gives -3, and only
	 * the first 16 bytes are used.
	 */
	public int ULTRALIGHT_UpdatePassword(byte[] key)
	{
		if(key == null){
			return -3;
		}
		
		if(key.length < 16){
			return -3;
		}
		
		Ultralight_SpecUpdatePassword tagAccess = Ultralight_SpecUpdatePassword.Create_2();
		if(tagAccess == null){
			return -12;
		}
		
		tagAccess.m_reqKey.WriteData(key, 0, 16);
		
		return m_reader.PICC_Access(hTag.getTagHandle(), tagAccess);
	}
	
	
	/**
	 * Copies bytesToWrite bytes from the start of databuf; unlike the other Ultralight Create
	 * helpers, it never adds the request to hTagAccessSet.
	 */
	private static Ultralight_SpecWriteMultiplePages ULTRALIGHT_CreateTAWriteMultiplePages(SpecTagAccessSet hTagAccessSet,
			long pageStart, long pageNum, byte[] databuf, int bytesToWrite)
	{
		Ultralight_SpecWriteMultiplePages  p = Ultralight_SpecWriteMultiplePages.Create_2();		
		if(p != null)
		{
			p.m_reqPageStart = pageStart;
			p.m_reqPageNum = pageNum;
			p.m_reqPageDataToWrite.WriteData(databuf, 0, bytesToWrite);			
		}		
		
		return p;		
		
	}
	
	
	/**
	 * Returns -3 for a null buffer or when bytesToWrite exceeds databuf's length, for example 12
	 * bytes requested from an 8-byte array.
	 */
	public int ULTRALIGHT_WriteMultiplePages(int pageStart, int pageNum, byte[] databuf, int bytesToWrite)
	{
		if(databuf == null)
			return -3;
		
		if(databuf.length < bytesToWrite)
			return -3;
		
		
		
		Ultralight_SpecWriteMultiplePages  tagAccess = ULTRALIGHT_CreateTAWriteMultiplePages(null, pageStart, pageNum, databuf, bytesToWrite);	
		if(tagAccess == null)
		{
			return -12;
		}
		
		
		//access tags
		int iret = m_reader.PICC_Access(hTag.getTagHandle(), tagAccess);
		
		
		return iret;		
		
	}

	
	
	//create a connection param
	private SpecConnPrmsISO114443a ISO14443A_CreateConnectParam(int tagtype, byte[] uid, byte uidLen) {
	
		// Clamps uidLen to the capacity of m_UID: if m_UID holds 10 bytes, a uidLen of 16 becomes
		// 10, and only that many bytes are copied and recorded.
		SpecConnPrmsISO114443a pConnParams = SpecConnPrmsISO114443a.Create();
		if(pConnParams != null){
			
			if(uidLen > pConnParams.m_UID.length){
				uidLen = (byte)pConnParams.m_UID.length;
			}
			
			System.arraycopy(uid, 0, pConnParams.m_UID, 0, uidLen);
			pConnParams.m_UIDLen = uidLen;
			pConnParams.m_TagId = tagtype;
	    	
	    }
	    
	    return pConnParams;					
	}
	
	/**
	 * tagType and uid are passed through to the generic ISO 14443-A connection parameters; the
	 * reader is kept only on a 0 result.
	 */
	public int ISO14443A_Connect(ADReaderInterface hr, int tagType, byte[] uid, byte uidLen)
	{
		SpecConnPrmsISO114443a conn_params = ISO14443A_CreateConnectParam(tagType, uid, uidLen);
		int iret;
		
		m_reader = hr.GetReader();		
		iret = m_reader.PICC_Connect(conn_params, hTag);
		if(iret != 0){
			m_reader = null;
		}
		return iret;
	}
	
	
	/**
	 * Like the Ultralight helper, fixes the UID at 7 bytes.
	 */
	private static SpecConnPrmsNTAG21x NTAG21x_CreateConnectParam(byte[] uid)
	{
		
		SpecConnPrmsNTAG21x pConnParams = SpecConnPrmsNTAG21x.Create_2();
	    
		if(pConnParams != null)
	    {
			
	    	System.arraycopy(uid, 0, pConnParams.m_UID, 0, 7);	    	
	    	pConnParams.m_UIDLen = 7;

	    	
	    }
	    
	    return pConnParams;
	}
	
	
	/**
	 * Returns -6, not -12, when parameters can't be created, and returns 0 rather than the raw
	 * reader result on success.
	 */
	public int NTAG21x_Connect(ADReaderInterface hr, byte[] uid)
	{
			
		int iret;
		SpecConnPrmsNTAG21x conn_params = NTAG21x_CreateConnectParam(uid);
		if(conn_params == null)
		{
			return -6;
		}
		
		
		m_reader = hr.GetReader();
		
		iret = m_reader.PICC_Connect(conn_params, hTag);		
		if(iret != 0)
		{
			m_reader = null;
			return iret;
		}	
		
		return 0;
	}
	
	
	/**
	 * Requires a connected tag handle, else -3; -1 means the request couldn't be created. On entry
	 * nSize[0] is rcvBuff's usable size, and on success it becomes the number of bytes copied. For
	 * example, a 20-byte response with nSize[0] of 16 copies 16 bytes and leaves nSize[0] at 16.
	 * On failure, neither rcvBuff nor nSize changes.
	 */
	public int ISO14443Ap4_Transceive(byte[] sndData, int sndLen, byte[] rcvBuff, int[] nSize)
	
	{
		L0_PICC_HANDLE hL0PICC = hTag.getTagHandle();
		if(hL0PICC == null){
			return -3;
		}
		
		SpecTagTranscISO14443a p = SpecTagTranscISO14443a.Create_2();
		if(p == null){
			return -1;
		}
		
		// Sets the transceive request to ISO 14443-4 mode, so sndData is sent as a protocol-level
		// frame rather than a raw command.
		p.m_EnableP4 = true;
			
		
		
		p.m_reqData.WriteData(sndData, 0, sndLen);
		
		int nCopy = 0;		
		
		int iret = m_reader.PICC_Transceive(hL0PICC, p);
		if(iret == 0){
			nCopy = p.m_respData.readable_length();
			if(nCopy > nSize[0]){
				nCopy = nSize[0];
			}
			
			p.m_respData.ReadData(rcvBuff, nCopy);
			nSize[0] = nCopy;
		}
		
		return iret;		
		
	}
	
	
	
	/**
	 * Stores the password value as given; each NTAG21x Create helper, unlike most MFCL ones, takes
	 * no tag access set.
	 */
	private static NTAG21x_SpecAuthenticate NTAG21x_CreateTAAuthenticate( long pwd)
	{
		

		NTAG21x_SpecAuthenticate p =  NTAG21x_SpecAuthenticate.Create_2();
		if(p != null)
		{
			p.m_reqPwd = pwd;			
			
		}		
		
		
		return p;
	}
	
	
	/**
	 * A null pack is allowed and simply skips reporting the PACK value from the response.
	 */
	private static int NTAG21x_ParseAuthenticateResult(NTAG21x_SpecAuthenticate tagAccess,
			Long pack)
	{
		NTAG21x_SpecAuthenticate p = (NTAG21x_SpecAuthenticate)tagAccess;
		if(p == null)
		{
			return -6;
		}
		
		if(pack != null)
		{
			NdkSupport.SetLongValue(pack, p.m_respPack);
		}
		
		
		return 0;
	}
	
	public  int NTAG21x_Authenticate(long pwd, Long pack)
	{

		NTAG21x_SpecAuthenticate tagAccess = NTAG21x_CreateTAAuthenticate(pwd);
		if(tagAccess == null)
		{
			return -6;
		}
		
		//access tags
		int iret = m_reader.PICC_Access(hTag.getTagHandle(), tagAccess);
		
		if(iret != 0)
		{
			return iret;
		}		

		
		// The parse result is not checked: once the access succeeds, the method returns 0.
		NTAG21x_ParseAuthenticateResult(tagAccess, pack);
		return 0;
		
		
	}

	private static NTAG21x_SpecGetVersion NTAG21x_CreateTAGetVersion()
	{
				
		NTAG21x_SpecGetVersion p = NTAG21x_SpecGetVersion.Create_2();
				
			
		return p;
	}

	private static NTAG21x_SpecReadCnt NTAG21x_CreateTAReadCnt()
	{
				
		NTAG21x_SpecReadCnt p = NTAG21x_SpecReadCnt.Create_2();
				
			
		return p;
	}
	
	
	private static NTAG21x_SpecReadMultiplePages  NTAG21x_CreateTAReadMultiplePages(SpecTagAccessSet hTagAccessSet,
			long pageStart, long pageNum)
	{
		
		NTAG21x_SpecReadMultiplePages p = NTAG21x_SpecReadMultiplePages.Create_2();		
		if(p != null)
		{
			p.m_reqPageStart = pageStart;
			p.m_reqPageNum = pageNum;
			SpecTagAccessSet pSet = (SpecTagAccessSet)hTagAccessSet;	
					
			if(pSet != null)
			{
				pSet.AddTagAccess(p);
			}			
			
		}		
		
		return p;
		
		
	}
	
	
	private static NTAG21x_SpecWriteMultiplePages  NTAG21x_CreateTAWriteMultiplePages(long pageStart, long pageNum,
			byte[] databuf, long bytesToWrite)
	{
		
		NTAG21x_SpecWriteMultiplePages p = NTAG21x_SpecWriteMultiplePages.Create_2();
		
		
		if(p != null)
		{
			p.m_reqPageStart = pageStart;
			p.m_reqPageNum = pageNum;
			p.m_reqPageDataToWrite.WriteData(databuf, 0, (int)bytesToWrite);			
			
			
		}		
		
		return p;
		
		
	}

	
	/**
	 * ver, when non-null, must hold at least 8 bytes, since exactly 8 bytes of version data are
	 * copied.
	 */
	private static int NTAG21x_ParseGetVersionResult(NTAG21x_SpecGetVersion tagAccess,
			byte[] ver)
	{
		NTAG21x_SpecGetVersion p = (NTAG21x_SpecGetVersion)tagAccess;
		if(p == null)
		{
			return -3;
		}
		
		if(ver != null){
			System.arraycopy(tagAccess.m_respVer, 0, ver, 0, 8);	
			
		}
		
		
		
		return 0;
	}
		
	
	
	/**
	 * counter may be null, in which case the counter value is read but not reported.
	 */
	private static int NTAG21x_ParseReadCntResult(NTAG21x_SpecReadCnt tagAccess, Long counter)
	{
		NTAG21x_SpecReadCnt p = (NTAG21x_SpecReadCnt)tagAccess;
		if(p == null)
		{
			return -3;
		}
		
		if(counter != null)
		{
			NdkSupport.SetLongValue(counter, p.m_respReadCnt);
		}
		
		return 0;
	}
	
	
	/**
	 * nSize is both input and output: its value caps how many bytes ReadData copies, and the
	 * returned count is then passed to NdkSupport.SetLongValue. A null nSize throws
	 * NullPointerException at intValue.
	 */
	private static int NTAG21x_ParseReadMultiplePagesResult(NTAG21x_SpecReadMultiplePages tagAccess, byte[] databuf, Long nSize)
	{
		NTAG21x_SpecReadMultiplePages p = (NTAG21x_SpecReadMultiplePages)tagAccess;
		
		if(p == null)
		{
			return -3;
		}
		
		int readSize = p.m_respPageData.ReadData(databuf, nSize.intValue());
		
		NdkSupport.SetLongValue(nSize, readSize);
		
		
		
		return 0;
	
	}
	
	
	/**
	 * The array form reads nSize[0] as the byte limit and overwrites it with the count returned by
	 * ReadData.
	 */
	private static int NTAG21x_ParseReadMultiplePagesResult(NTAG21x_SpecReadMultiplePages tagAccess, byte[] databuf, long[] nSize)
	{
		NTAG21x_SpecReadMultiplePages p = (NTAG21x_SpecReadMultiplePages)tagAccess;
		
		if(p == null)
		{
			return -3;
		}
		
		int readSize  = p.m_respPageData.ReadData(databuf,(int)nSize[0]);		
		nSize[0] = readSize;
		
		
		return 0;
	
	}
	
	/**
	 * sig, when non-null, must hold at least 32 bytes, since exactly 32 signature bytes are
	 * copied.
	 */
	private static int NTAG21x_ParseReadSigResult(NTAG21x_SpecReadSig tagAccess, byte[] sig)
	{
				
	
		NTAG21x_SpecReadSig p = (NTAG21x_SpecReadSig)tagAccess;
		
		if(p == null)
		{
			return -3;
		}
		
		
		if(sig != null){
			System.arraycopy(p.m_respSignature, 0, sig, 0, 32);
		}

	
		return 0;

		
	}
	
	/**
	 * Returns -6 if the request can't be built, the reader's result if the access fails, else 0
	 * with sig filled.
	 */
	public int NTAG21x_ReadSig(byte[] sig)
	{
		
		
		NTAG21x_SpecReadSig tagAccess = NTAG21x_CreateTAReadSig();
		
		if(tagAccess == null)
		{
			return -6;
		}
		
		
		//access tags
		int iret = m_reader.PICC_Access(hTag.getTagHandle(), tagAccess);			
		if(iret != 0)
		{
			return iret;
		}
		
		NTAG21x_ParseReadSigResult(tagAccess, sig);
		return 0;


		
	}

	
	/**
	 * Same flow as NTAG21x_ReadSig, copying 8 version bytes into ver.
	 */
	public int NTAG21x_GetVersion(byte[] ver)
	{
		
		
		NTAG21x_SpecGetVersion tagAccess = NTAG21x_CreateTAGetVersion();
		
		if(tagAccess == null)
		{
			return -6;
		}
		
		
		//access tags
		int iret = m_reader.PICC_Access(hTag.getTagHandle(), tagAccess);			
		if(iret != 0)
		{
			return iret;
		}
		
	   NTAG21x_ParseGetVersionResult(tagAccess, ver);
	   return 0;

		
	}
	
	
		
	//write multi page
	
	public int NTAG21x_WriteMultiplePages(long pageStart, long pageNum, byte[] databuf, long bytesToWrite)
	{
		
		
		// bytesToWrite is cast to int inside the helper before the copy.
		NTAG21x_SpecWriteMultiplePages  tagAccess = NTAG21x_CreateTAWriteMultiplePages(pageStart, pageNum, databuf, bytesToWrite);
		if(tagAccess == null)
		{
			return -6;
		}
		
		//access tags
		int iret = m_reader.PICC_Access(hTag.getTagHandle(), tagAccess);
		
		
		return iret;
	}

	
	
	/**
	 * Set nSize to the most bytes databuf should receive before the call; after a successful read
	 * it carries the count actually copied.
	 */
	public int NTAG21x_ReadMultiplePages(long pageStart, long pageNum, byte[] databuf, Long nSize)
	{
		NTAG21x_SpecReadMultiplePages  tagAccess = NTAG21x_CreateTAReadMultiplePages(null, pageStart, pageNum);
		if(tagAccess == null)
		{
			return -6;
		}
		
		
		//access tags
		int iret = m_reader.PICC_Access(hTag.getTagHandle(), tagAccess);			
		if(iret != 0)
		{
			return iret;
		}
		
		return NTAG21x_ParseReadMultiplePagesResult(tagAccess, databuf, nSize);
		
		
	}

	/**
	 * Returns 0 after a successful access even when counter is null.
	 */
	public int NTAG21x_ReadCnt(Long counter)
	{
		NTAG21x_SpecReadCnt  tagAccess = NTAG21x_CreateTAReadCnt();
		if(tagAccess == null)
		{
			return -6;
		}
		
		
		//access tags
		int iret = m_reader.PICC_Access(hTag.getTagHandle(), tagAccess);			
		if(iret != 0)
		{
			return iret;
		}
		
		 NTAG21x_ParseReadCntResult(tagAccess, counter);
		 
		return 0;
	}

}
