/*
 * Holds one ISO14443A tag result and converts it to and from the AD interface's tag object and the
 * library's TagAll. Tag types are numeric ids here and type strings in TagAll.
 * TagAllGetIso14443AZY and Iso14443AToTagAll use the same four string pairs, so ids 0, 1, 2, 3 and
 * 5 survive a round trip unchanged.
 */
package com.milerio.api;

import com.evvivik.readlib.tag.TagAll;
import com.evvivik.readlib.util.Utils;

import java.util.Arrays;

public class ISO14443ATag {

    public long aip_id;//[输出：]：AIP类型。
    public long tag_id;//[输出：]：标签类型（0:未知标签、1:Mifare_Ultralight、2:Mifare_S50、3:Mifare_S70、5:NTAG21X）
    public long ant_id;//[输出：]：天线ID
    /*
     * [输出：]缓存存储该标签的sn或者uid。
     * SN:用于ISO14443TypeA 协议。
     * */
    public byte[] uid;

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

    public byte[] getUid() {
        return uid;
    }

    public void setUid(byte[] uid) {
        this.uid = uid;
    }

    @Override
    public String toString() {
        return "ISO14443ATag{" +
                "aip_id=" + aip_id +
                ", tag_id=" + tag_id +
                ", ant_id=" + ant_id +
                ", uid=" + Arrays.toString(uid) +
                '}';
    }

    /**
     * 【备  注】
     * 构造ISO14443AIid
     *
     * iso14443AIid:[输出]：ISO14443A标签数据结构。
     * iso14443ATagAD:[输入]：AD接口的ISO14443A标签数据。
     */
    public static void TagAllGetIso14443AAD(ISO14443ATag iso14443AIid, com.milerio.anapi.ISO14443ATag iso14443ATagAD)
    {
        iso14443AIid.aip_id = iso14443ATagAD.aip_id;
        iso14443AIid.ant_id = iso14443ATagAD.ant_id;
        iso14443AIid.tag_id = iso14443ATagAD.tag_id;
        // The same uid array is assigned, not copied, so both tag objects share it and a change
        // through one shows in the other.
        iso14443AIid.uid = iso14443ATagAD.uid;
    }

    /**
     * 【备  注】
     * 构造ISO14443AIid，未知标签类型返回-4
     *
     * iso14443AIid:[输出]：ISO14443A标签数据结构。
     * tagData:[输入]：TagAll标签数据。
     */
    public static int TagAllGetIso14443AZY(ISO14443ATag iso14443AIid, TagAll tagData)
    {
        // This is set before the type check, so a -4 return still leaves aip_id at 2 while tag_id,
        // ant_id and uid keep their earlier values.
        iso14443AIid.aip_id = 2;
        long TagByte;
        // Matching uses exact equals, so a differently cased name such as "mifare s50", or any
        // unlisted type, returns -4.
        if (tagData.getTagType().equals("Mifare Ultralight"))
            TagByte = 1;
        else if (tagData.getTagType().equals("Mifare S50"))
            TagByte = 2;
        else if (tagData.getTagType().equals("Mifare S70"))
            TagByte = 3;
        else if (tagData.getTagType().equals("Ntag21x"))
            TagByte = 5;
        else if (tagData.getTagType().equals("14434A Unknown Tag"))
            TagByte = 0;
        else
            return -4;

        iso14443AIid.tag_id = TagByte;
        iso14443AIid.ant_id = tagData.getTagAnt();
        // TagAll carries the UID as a hex string; it is stored here as bytes.
        iso14443AIid.uid = Utils.hexStrToBytes(tagData.getTagUid());

        return 0;
    }

    /**
     * 【备  注】
     * 转换为统一电子标签
     */
    public static void Iso14443AToTagAll(ISO14443ATag iso14443AIid, TagAll tagData)
    {
        tagData.setTagUid(Utils.bytesToHexString(iso14443AIid.uid));
        tagData.setTagAnt((int)iso14443AIid.ant_id);
        String byType;
        // Id 0 and any id other than 1, 2, 3 or 5 map to the unknown-type string, which the
        // reverse conversion reads back as id 0. For example, tag_id 4 comes back as 0.
        switch ((int)iso14443AIid.tag_id)
        {
            case 1:
                byType = "Mifare Ultralight";
                break;
            case 2:
                byType = "Mifare S50";
                break;
            case 3:
                byType = "Mifare S70";
                break;
            case 5:
                byType = "Ntag21x";
                break;
            default:
                byType = "14434A Unknown Tag";
                break;
        }
        tagData.setTagType(byType);
    }
}
