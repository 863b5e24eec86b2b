package com.milerio.anapi;

import com.milerio.utility.TagDataReport;

/**
 * One tag record of a "fridge" reader (RD5100F): the UID it holds and its status (top two bits
 * of the antenna byte). Also used to queue tags for download to the reader.
 */
public class FridgeTag extends TagDataReport {
	/** The antenna as one byte, the way the reader sends it and the download frame takes it. */
	public byte m_AntID = 0;
	public byte[] uid = null;
	public int sta = 0;

	/** A record for a UID of uidLen bytes, or null when uidLen is not positive. */
	public static FridgeTag create(int uidLen) {
		if (uidLen <= 0)
			return null;
		FridgeTag t = new FridgeTag();
		t.uid = new byte[uidLen];
		return t;
	}
}
