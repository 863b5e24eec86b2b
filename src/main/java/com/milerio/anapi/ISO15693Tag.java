package com.milerio.anapi;

/**
 * One ISO15693 inventory result. uid holds the 8 UID bytes that
 * ISO15693Interface.ISO15693_ParseTagDataReport copies in, so it is allocated here.
 */
public class ISO15693Tag {
	public long aip_id = 0;
	public long tag_id = 0;
	public long ant_id = 0;
	public byte dsfid = 0;
	public byte[] uid = new byte[8];
}
