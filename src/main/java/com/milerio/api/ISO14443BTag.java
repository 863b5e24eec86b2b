/*
 * Holds one ISO14443B tag result, filled from the AD interface's tag object or from a TagAll, and
 * converts it back to a TagAll. The ZY conversion fills fixed values for the fields a TagAll does
 * not carry. The reverse conversion writes only the UID, a fixed type and the antenna.
 */
package com.milerio.api;

import com.evvivik.readlib.tag.TagAll;
import com.evvivik.readlib.util.Utils;

import java.util.Arrays;

public class ISO14443BTag {

    public long aip_id;//[输出：]：AIP类型。
    public long tag_id;//[输出：]：标签类型
	public long ant_id;//[输出：]：天线ID
	public long metaFlags;//[输出：]：元数据标志
	public byte[] tagData;//[输出：]：标签数据

	public long getAip_id() {
		return aip_id;
	}

	public void setAip_id(long aip_id) {
		this.aip_id = aip_id;
	}

	public long getTag_id() {
		return tag_id;
	}

	public void setTag_id(long tag_id) {
		this.tag_id = tag_id;
	}

	public long getAnt_id() {
		return ant_id;
	}

	public void setAnt_id(long ant_id) {
		this.ant_id = ant_id;
	}

	public long getMetaFlags() {
		return metaFlags;
	}

	public void setMetaFlags(long metaFlags) {
		this.metaFlags = metaFlags;
	}

	public byte[] getTagData() {
		return tagData;
	}

	public void setTagData(byte[] tagData) {
		this.tagData = tagData;
	}

	@Override
	public String toString() {
		return "ISO14443BTag{" +
				"aip_id=" + aip_id +
				", tag_id=" + tag_id +
				", ant_id=" + ant_id +
				", metaFlags=" + metaFlags +
				", tagData=" + Arrays.toString(tagData) +
				'}';
	}

	/**
     * 【备  注】
     * 构造ISO14443BIid
     *
     * iso14443BIid:[输出]：ISO14443B标签数据结构。
     * iso14443BTagAD:[输入]：AD接口的ISO14443B标签数据。
     */
    public static void TagAllGetIso14443BAD(ISO14443BTag iso14443BIid, com.milerio.anapi.ISO14443BTag iso14443BTagAD)
    {
		iso14443BIid.aip_id = iso14443BTagAD.aip_id;
		iso14443BIid.ant_id = iso14443BTagAD.ant_id;
		iso14443BIid.metaFlags = iso14443BTagAD.metaFlags;
		iso14443BIid.tagData = iso14443BTagAD.tagData;
		// Array fields are assigned, not copied, so tagData is shared with the AD object.
		iso14443BIid.tag_id = iso14443BTagAD.tag_id;
    }

	/**
	 * 【备  注】
	 * 构造ISO14443BIid
	 *
	 * iso14443BIid:[输出]：ISO14443B标签数据结构。
	 * TagAll:[输入]：TagAll标签数据。
	 */
    public static void TagAllGetIso14443BZY(ISO14443BTag iso14443BIid, TagAll TagAll)
	{
		// aip_id 3, tag_id 5 and metaFlags 0 are constants, so every tag filled from a TagAll
		// carries these values whatever its type string.
		iso14443BIid.aip_id = 3;
		iso14443BIid.ant_id = TagAll.getTagAnt();
		iso14443BIid.tag_id = 5;
		// The hex UID is stored in tagData, whereas the A tag keeps it in uid.
		iso14443BIid.tagData = Utils.hexStrToBytes(TagAll.getTagUid());
		iso14443BIid.metaFlags = 0;
	}

	/**
	 * 【备  注】
	 * 转换为统一电子标签
	 */
    public static void Iso14443BToTagAll(ISO14443BTag iso14443BIid, TagAll tagAll)
	{
		tagAll.setTagUid(Utils.bytesToHexString(iso14443BIid.tagData));
		// The type is always "14443B", not the type string that the ZY parser accepts, and tag_id,
		// aip_id and metaFlags are not carried over.
		tagAll.setTagType("14443B");
		tagAll.setTagAnt((int)iso14443BIid.ant_id);
	}

}
