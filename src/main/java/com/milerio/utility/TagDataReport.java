/*
 * Describes one tag read: type codes, antenna, identifier and status, a raw-data buffer, block
 * data with counters, and an access set.
 */
package com.milerio.utility;

import com.milerio.spec.Spec;
import com.milerio.spec.SpecTagAccessSet;
import com.milerio.transport.BufferPack;

public class TagDataReport extends Spec {
	public long m_AIPType 		= 0;
	public long m_PICCType 		= 0;
	public long m_AntID 		= 0;
	public String m_Identifier;
	public byte m_AntSta 		= 0;
	public BufferPack m_rawData = new BufferPack(1024);

	public SpecTagAccessSet m_accessSet = new SpecTagAccessSet();

	public BufferPack blkData 	= new BufferPack(0xFF);

	public long numofBlockRead 	= 0;
	public long readCnt 		= 0;

	public static TagDataReport create() {
		return new TagDataReport();
	}

	/**
	 * Equality uses only the two type codes, the antenna and the identifier, compared by content,
	 * with two null identifiers counted as equal.
	 */
	public boolean IsEqual(TagDataReport cmpTDR) {
		return (cmpTDR.m_AIPType == this.m_AIPType 
				&& cmpTDR.m_PICCType == this.m_PICCType 
				&& cmpTDR.m_AntID == this.m_AntID
				&& (cmpTDR.m_Identifier == null ? this.m_Identifier == null
						: cmpTDR.m_Identifier.equals(this.m_Identifier)));
	}
}
