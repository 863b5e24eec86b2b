/*
 * Mutable record of one tag read: type name, UID string and its byte count, antenna, RSSI and
 * DSFID, exposed through getters and setters and printed in full by toString. The fields are
 * package-private, so code in this package can also set them directly.
 */
package com.evvivik.readlib.tag;

public class TagAll {

    //1443A:MIFARE_ULTRALIGHT,MIFARE_S50,MIFARE_S70,NTAG21X
    //1443B:ISO_14443B_TAG
    //15693:NXP_ICODE_SLI,NXP_ICODE_SLIX,TI_HF_I_PLUS,NXP_ICODE_SLIX2
    String tagType = "";
    String tagUid = "";//UID(16进制)
    int tagUidSize = 0;//UID大小
    int tagAnt = 0;//天线号
    /**
     * Stays 255 unless setRSSI is called; among the parsers shown, only parseUnRW7601 calls it.
     */
    int RSSI = 255;// 信号强度
    int DSFID = 0;//仅在15693用到

    public int getRSSI() {
        return RSSI;
    }

    public void setRSSI(int RSSI) {
        this.RSSI = RSSI;
    }

    public int getDSFID() {
        return DSFID;
    }

    public void setDSFID(int DSFID) {
        this.DSFID = DSFID;
    }

    public String getTagType() {
        return tagType;
    }

    public int getTagAnt() {
        return tagAnt;
    }

    public void setTagAnt(int tagAnt) {
        this.tagAnt = tagAnt;
    }

    public void setTagType(String tagType) {
        this.tagType = tagType;
    }

    public String getTagUid() {
        return tagUid;
    }

    public void setTagUid(String tagUid) {
        this.tagUid = tagUid;
    }

    public int getTagUidSize() {
        return tagUidSize;
    }

    public void setTagUidSize(int tagUidSize) {
        this.tagUidSize = tagUidSize;
    }

    @Override
    public String toString() {
        return "TagAll{" +
                "tagType='" + tagType + '\'' +
                ", tagUid='" + tagUid + '\'' +
                ", tagUidSize=" + tagUidSize +
                ", tagAnt=" + tagAnt +
                ", RSSI=" + RSSI +
                ", DSFID=" + DSFID +
                '}';
    }
}
