package com.milerio.anapi;

/**
 * One ISO14443B inventory result as ISO14443BInterface.ISO14443B_ParseTagDataReport fills it.
 */
public class ISO14443BTag {
	public long aip_id = 0;
	public long tag_id = 0;
	public long ant_id = 0;
	public long metaFlags = 0;
	public byte[] tagData = null;
}
