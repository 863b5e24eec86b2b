package com.elvitia.machine.bean;

/**
 * Reply of the face cloud's user lookup. Only the error fields are read: 223103 means the user
 * is not in the group yet.
 */
public class RespFaceUserInfo {
    private int error_code;
    private String error_msg;

    public int getErrorCode() {
        return error_code;
    }

    public String getErrorMsg() {
        return error_msg;
    }
}
