/*
 * Tag type with id 5 whose page reads and writes go through the reader. Each builds a page spec,
 * fills in the start page and count, and hands it to ADReader.PICC_Access with the caller's
 * handle. Identify always returns false, so IdentifyTag never selects this type and it must be
 * fetched by id. Connect, Disconnect and Access return 0 and do nothing.
 */
package com.milerio.l0;

import com.milerio.reader.ADReader;
import com.milerio.spec.SpecConnectParams;
import com.milerio.spec.SpecTagAccess;
import com.milerio.spec.tagaccess.NTAG21x_SpecReadMultiplePages;
import com.milerio.spec.tagaccess.NTAG21x_SpecWriteMultiplePages;
import com.milerio.transport.NdkSupport;
import com.milerio.utility.TagOperateHandle;

public class L0_PICC_NTAG21x extends L0_PICC
{
	@SuppressWarnings("unused")
	public L0_PICC_NTAG21x()
	{
	}
	
	public long GetId() { return 5; }
	public String GetName() { return "NTAG21x"; }
	public String GetDesc() { return "NTAG21x"; }
	public boolean Identify(L0_IdentifyData pIdfData) 
	{
		return false; 
	}

	public int Connect(SpecConnectParams params, TagOperateHandle hOut)
    {
        return 0;
    }
    
	public int Disconnect(L0_PICC_HANDLE h)
    {
        return 0;
    }
    
	public int Access(L0_PICC_HANDLE h, SpecTagAccess tagAccess)
    {
        return 0;
    }

	// 写块数据
	public int WriteBlock(
		L0_PICC_HANDLE hPicc, 
		long pageStart,
		long pageNum,
		byte[] databuf,
		long bytesToWrite
	)
	{
		int iret = 0;

		// Only bytesToWrite bytes of databuf, starting at offset 0, are copied into the request;
		// the page count is sent as given.
		NTAG21x_SpecWriteMultiplePages pTagAccess = NTAG21x_SpecWriteMultiplePages.Create_2();
		pTagAccess.m_reqPageStart = pageStart;
		pTagAccess.m_reqPageNum = pageNum;
		pTagAccess.m_reqPageDataToWrite.WriteData(databuf, 0, (int)bytesToWrite);
		
		// m_reader must hold an ADReader before this call: a null field throws
		// NullPointerException, and any other type throws ClassCastException.
		ADReader pr =  (ADReader)m_reader;
		L0_PICC_HANDLE hPiccHandle = hPicc;
		iret = pr.PICC_Access(hPiccHandle, pTagAccess);

        return iret;
    }
	
	public int ReadMultiplePages(
		L0_PICC_HANDLE hPicc,
		long pageStart,
		long pageNum,
		byte[] databuf, 
		Long nSize
	)
	{
		int iret = 0;

		NTAG21x_SpecReadMultiplePages TagAccess = NTAG21x_SpecReadMultiplePages.Create_2();
		if (TagAccess != null)
		{
			TagAccess.m_reqPageStart = pageStart;
			TagAccess.m_reqPageNum = pageNum;
		}
		
		ADReader pr =  (ADReader)m_reader;
		L0_PICC_HANDLE hPiccHandle = hPicc;
		iret = pr.PICC_Access(hPiccHandle, TagAccess);
	
		// A nonzero status returns early and leaves databuf and nSize untouched.
		if (0 != iret)
		 return iret;

		// pageNum * 4 bytes are requested. For example, 4 pages give 16 bytes. The count read is
		// written into the caller's nSize box.
		NdkSupport.SetLongValue(nSize, TagAccess.m_respPageData.ReadData(databuf, (int)(pageNum * 4)));
		return iret;
	}
}
