/*
 * Bundles two int values, bgColor and bgIv, with two strings, title and eTitle; the constructor
 * sets all four at once and any setter can replace one later. Nothing checks the ints, so any
 * value passes through unchanged.
 */
package com.elvitia.machine.bean;

public class ViewBean {
    int bgColor;
    int bgIv;
    String title;
    String eTitle;

    public ViewBean(int bgColor, int bgIv, String title, String eTitle) {
        this.bgColor = bgColor;
        this.bgIv = bgIv;
        this.title = title;
        this.eTitle = eTitle;
    }

    public int getBgColor() {
        return bgColor;
    }

    public void setBgColor(int bgColor) {
        this.bgColor = bgColor;
    }

    public int getBgIv() {
        return bgIv;
    }

    public void setBgIv(int bgIv) {
        this.bgIv = bgIv;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * The accessors are named geteTitle and seteTitle, keeping the field's lowercase e right after
     * get and set.
     */
    public String geteTitle() {
        return eTitle;
    }

    public void seteTitle(String eTitle) {
        this.eTitle = eTitle;
    }
}
