package com.milerio.spec;

import com.milerio.transport.BufferPack;
import com.milerio.utility.TagDataReport;

/**
 *ISO14443B Tag Data Report
 *
 */
public class ISO14443BTagDataReport extends TagDataReport {
	//! Data read from the tag
	public BufferPack m_tagData ;
	public long m_metaFlags;

	/**
	 * Construct the object
	 */
	public static  TagDataReport create  ()
	{
		return create_12();
	}
	public static  ISO14443BTagDataReport create_12  ()
	{
		return new ISO14443BTagDataReport();
	}

	//! Constructor
	public ISO14443BTagDataReport () {
		m_metaFlags = 0;
		// Tag data buffer sized 128.
		m_tagData = new BufferPack(128);
	};

}
