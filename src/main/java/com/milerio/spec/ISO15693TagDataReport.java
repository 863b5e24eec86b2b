package com.milerio.spec;

import com.milerio.utility.TagDataReport;

/**
 *Label data reporting structure under ISO15693.
 *
 */
public class ISO15693TagDataReport extends TagDataReport {
	//!DFSID data
	public byte m_dsfid ;
	//!Label UID data
	public byte[] m_uid ;
	public long rssi;

	/**
	 * Construct the object
	 */
	public static  TagDataReport create  ()
	{
		return create_12();
	}
	public static  ISO15693TagDataReport create_12  ()
	{
		return new ISO15693TagDataReport();
	}

	//! Constructor
	public ISO15693TagDataReport () {
		m_dsfid = 0;
		// UID array is fixed at 8 bytes.
		m_uid = new byte[8];
		// rssi starts at 0 until set.
		rssi = 0;
	};

}
