/*
 * A request whose three package-private fields are set only by the constructor here. Getters
 * expose them, and getSchool_code keeps the field's underscore name.
 */
package com.elvitia.machine.bean;

/**
 * 设备登录请求：学校编号、设备标识（设备id/读写器序列号）、密码
 */
public class ReqLogin {
    int school_code;
    String mac;
    String passwd;

    public ReqLogin(int school_code, String mac, String passwd) {
        this.school_code = school_code;
        this.mac = mac;
        this.passwd = passwd;
    }

    public int getSchool_code() {
        return school_code;
    }

    public String getMac() {
        return mac;
    }

    public String getPasswd() {
        return passwd;
    }
}
