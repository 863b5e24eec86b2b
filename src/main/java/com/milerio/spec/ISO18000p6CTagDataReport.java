package com.milerio.spec;

import com.milerio.transport.BufferPack;
import com.milerio.utility.TagDataReport;

/**
 *Label data reporting structure under ISO180006C or EPCGen2
 *
 */
public class ISO18000p6CTagDataReport extends TagDataReport
{

    public BufferPack m_epc;

	/**
	 *Data read from Tag (original data).
	 */
	public BufferPack m_tagData;

	/**
	 *Length of data bit.
	 */
	public int m_bitsLen;

    public long m_timeStamp;
    public long m_freq;
    public byte m_RSSI;
    public char m_metaFlags;

	/**
	 *Statistics on the number of times labels have been found.
	 *Greater than 1 means that the statistics are the total number of times the label has been seen.
	 */
	public int m_readCnt;

	/**
	 * @功能: 构造EPCGen2参数标签结构
	 */
	static public  TagDataReport create()
	{
			// Callers outside the package must use create or create_12, since the constructor is
			// package-private.
			return create_12();
	}

	static public  ISO18000p6CTagDataReport create_12()
	{
		return new ISO18000p6CTagDataReport();
	}

	//! Constructor
	ISO18000p6CTagDataReport () {
		m_epc=new BufferPack(64);
		m_tagData = new BufferPack(255);
		// AIP type 4 matches the id of L0_APL_ISO18000_6C.
		m_AIPType = 4;
		m_PICCType = 0;
		m_metaFlags = 0;
		m_bitsLen = 0;
	};
}
