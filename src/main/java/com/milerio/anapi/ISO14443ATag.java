package com.milerio.anapi;

/**
 * One ISO14443A inventory result as ISO14443AInterface.ISO14443A_ParseTagDataReport fills it.
 */
public class ISO14443ATag {
	public long aip_id = 0;
	public long tag_id = 0;
	public long ant_id = 0;
	public byte[] uid = null;
}
