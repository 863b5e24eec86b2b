/*
 * Holds one ISO 15693 inventory result and converts it to and from the reader library's TagAll
 * record, and from the anapi variant of this class. TagAllGetIso15693ZY maps a tag type name to a
 * numeric id, and Iso15693ToTagall maps it back; for the listed names both directions and
 * ISO15693InterfaceZY.GetTagNameById use the same pairs. Single-byte values are stored as signed
 * bytes and masked to 0..255 on the way back.
 */
package com.milerio.api;

import com.evvivik.readlib.tag.TagAll;
import com.evvivik.readlib.util.Utils;

import java.util.Arrays;

public class ISO15693Tag {
    /**
     * TagAllGetIso15693ZY sets this to 1.
     */
    public long aip_id;
    public long tag_id;/* PICC type */
    public long ant_id;/* the antenna which detect tag */
    public byte dsfid;/* DSFID,DataStorage Format IDentifier */
    /**
     * Null until a conversion sets it.
     */
    public  byte [] uid;/* UID */
    public  byte rssi;//信号强度
    public ISO15693Tag(){
        this.aip_id=0;
        this.tag_id=0;
        this.ant_id=0;
        this.dsfid=0;
        this.rssi=0;
    }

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

    public byte getDsfid() {
        return dsfid;
    }
    public void setDsfid(byte dsfid) {
        this.dsfid = dsfid;
    }

    public byte[] getUid() {
        return uid;
    }
    public void setUid(byte[] uid) {
        this.uid = uid;
    }

    public byte getRssi() {
        return rssi;
    }
    public void setRssi(byte rssi) {
        this.rssi = rssi;
    }

    @Override
    public String toString() {
        return "ISO15693Tag{" +
                "aip_id=" + aip_id +
                ", tag_id=" + tag_id +
                ", ant_id=" + ant_id +
                ", dsfid=" + dsfid +
                ", uid=" + Arrays.toString(uid) +
                ", rssi=" + rssi +
                '}';
    }

    /**
     * Copies the reference to the source UID array, so both objects share one array; rssi is not
     * copied.
     */
    public static void TagAllGetIso15693AD(ISO15693Tag iso15693Tag, com.milerio.anapi.ISO15693Tag iso15693TagAD) {
        iso15693Tag.aip_id=iso15693TagAD.aip_id;
        iso15693Tag.tag_id=iso15693TagAD.tag_id;
        iso15693Tag.ant_id=iso15693TagAD.ant_id;
        iso15693Tag.dsfid=iso15693TagAD.dsfid;
        iso15693Tag.uid=iso15693TagAD.uid;
    }
    /**
     * Sets aip_id before the type check, so an unrecognised type returns -4 with only aip_id
     * changed. "NXP ICODE SLIX2" yields tag_id 10.
     */
    public static int TagAllGetIso15693ZY( ISO15693Tag iso15693Tag, TagAll iso15693ZY) {
        long myTagId=0;
        iso15693Tag.aip_id=1;
        switch(iso15693ZY.getTagType()){
            case "NXP ICODE SLI":/* NXP ICODE SLI */
                myTagId=1;
                break;
            case "NXP ICODE SLIX":  /* NXP ICODE SLIX */
                myTagId=7;
                break;
            case "Ti HF-I Plus":  /* TI HF-I Plus */
                myTagId=2;
                break;
            case "NXP ICODE SLIX2":  /* NXP ICODE SLIX2 */
                myTagId=10;
                break;
            case "15693 Unknown Tag"://15693 Unknown Tag
                myTagId=0;
                break;
            case "INFINEON_SRF55V10P": /* INFINeon SRF55V10P */
                myTagId=30;
                break;
            default:
                return -4;//-4代表未知的电子标签类型
        }
        iso15693Tag.tag_id=myTagId;
        iso15693Tag.ant_id=iso15693ZY.getTagAnt();
        // Narrowing to byte wraps values above 127; RSSI 200 is stored as -56.
        iso15693Tag.dsfid=(byte)iso15693ZY.getDSFID();
        iso15693Tag.rssi=(byte)iso15693ZY.getRSSI();
        iso15693Tag.uid= Utils.hexStrToBytes(iso15693ZY.getTagUid());
        return 0;
    }
    public static void Iso15693ToTagall(ISO15693Tag iso15693Tag, TagAll tagAll) {
        // Reverses the byte conversions. Masking with 0xff restores -56 to 200, and an antenna id
        // of 257 becomes 1.
        tagAll.setTagUid(Utils.bytesToHexString(iso15693Tag.uid));
        tagAll.setTagAnt((int) iso15693Tag.ant_id & 0xff);
        tagAll.setDSFID(iso15693Tag.dsfid&0xff);
        tagAll.setRSSI(iso15693Tag.rssi & 0xff);
        String tagtype;
        // Ids outside the listed cases become "15693 Unknown Tag", which TagAllGetIso15693ZY maps
        // back to 0.
        switch ((int) iso15693Tag.tag_id) {
            case 1:/* NXP ICODE SLI */
                tagtype =  "NXP ICODE SLI";
                break;

            case 7:  /* NXP ICODE SLIX */
                tagtype = "NXP ICODE SLIX";
                break;

            case 10:  /* NXP ICODE SLIX2 */
                tagtype = "NXP ICODE SLIX2";
                break;
            case 2:  /* TI HF-I Plus */
                tagtype = "Ti HF-I Plus";
                break;
            case 30: /* INFINeon SRF55V10P */
                tagtype = "INFINEON_SRF55V10P";
                break;
            default:
                tagtype = "15693 Unknown Tag";
                break;
        }
        tagAll.setTagType(tagtype);
    }
}
