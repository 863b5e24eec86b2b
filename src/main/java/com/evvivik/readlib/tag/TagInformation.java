/*
 * Mutable holder for one tag's details as filled by LabReportDataParseUtil.parseTagInformation;
 * each field keeps its default of 0 or null until set, and toString prints them all.
 */
package com.evvivik.readlib.tag;

public class TagInformation {
    /**
     * Antenna from byte 0 and flag from byte 1, both as signed byte values.
     */
    private int ant;
    private int flg;
    /**
     * Set by the parser uppercased, then passed through Utils.GetReverseUID.
     */
    private String uid;
    /**
     * DSFID, AFI and ICref hold text from Utils.byteToString rather than numbers; only DSFID and
     * AFI are uppercased.
     */
    private String DSFID;
    private String AFI;
    /**
     * Filled from bytes 12 and 13 of the buffer, as signed byte values.
     */
    private int blakUnm;
    private int blakSizeOfOne;
    private String ICref;

    public int getAnt() {
        return ant;
    }

    public void setAnt(int ant) {
        this.ant = ant;
    }

    public int getFlg() {
        return flg;
    }

    public void setFlg(int flg) {
        this.flg = flg;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getDSFID() {
        return DSFID;
    }

    public void setDSFID(String DSFID) {
        this.DSFID = DSFID;
    }

    public String getAFI() {
        return AFI;
    }

    public void setAFI(String AFI) {
        this.AFI = AFI;
    }

    public int getBlakUnm() {
        return blakUnm;
    }

    public void setBlakUnm(int blakUnm) {
        this.blakUnm = blakUnm;
    }

    public int getBlakSizeOfOne() {
        return blakSizeOfOne;
    }

    public void setBlakSizeOfOne(int blakSizeOfOne) {
        this.blakSizeOfOne = blakSizeOfOne;
    }

    public String getICref() {
        return ICref;
    }

    public void setICref(String ICref) {
        this.ICref = ICref;
    }

    @Override
    public String toString() {
        return "TagInformation{" +
                "ant=" + ant +
                ", flg=" + flg +
                ", uid='" + uid + '\'' +
                ", DSFID='" + DSFID + '\'' +
                ", AFI='" + AFI + '\'' +
                ", blakUnm=" + blakUnm +
                ", blakSizeOfOne=" + blakSizeOfOne +
                ", ICref='" + ICref + '\'' +
                '}';
    }
}
