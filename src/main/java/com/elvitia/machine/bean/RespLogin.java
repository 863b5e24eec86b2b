/*
 * Pairs two strings, mac_token and school_name, each null until set and returned unchanged; the
 * fields are package-private, so same-package code can also reach them directly.
 */
package com.elvitia.machine.bean;

/**
 * token和学校名称
 */
public class RespLogin {
    String mac_token;
    String school_name;

    public String getMac_token() {
        return mac_token;
    }

    public void setMac_token(String mac_token) {
        this.mac_token = mac_token;
    }

    public String getSchool_name() {
        return school_name;
    }

    public void setSchool_name(String school_name) {
        this.school_name = school_name;
    }
}
