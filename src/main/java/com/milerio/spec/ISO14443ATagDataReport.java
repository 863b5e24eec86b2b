package com.milerio.spec;

import com.milerio.transport.BufferPack;
import com.milerio.utility.TagDataReport;

/**
 *ISO14443A Tag Data Report
 *
 */
public class ISO14443ATagDataReport extends TagDataReport {

	//!LUID
	public byte m_uidlen;
	//!UID data
	public byte[] m_uid ;

	//!Data read from the tag (original data)
	public BufferPack m_tagData ;
	public long m_metaFlags;

	/**
	 * Construct the object
	 */
	public static  TagDataReport create  ()
	{
		// create returns the base type, while create_12 returns this subclass.
		return create_12();
	}
	public static  ISO14443ATagDataReport create_12  ()
	{
		return new ISO14443ATagDataReport();
	}

	//! Constructor
	public ISO14443ATagDataReport () {
		m_metaFlags = 0;
		m_tagData = new BufferPack(128);
		// Fixed 10-byte UID array; m_uidlen gives how many bytes are valid.
		m_uid = new byte[10];
		m_uidlen = 0;
	};

}
