package com.elvitia.machine.bean;

/**
 * Reply of the face cloud's add-user call; error code 0 means the face was registered.
 */
public class RespFaceAdd {
    private int error_code;
    private String error_msg;

    public int getErrorCode() {
        return error_code;
    }

    public String getErrorMsg() {
        return error_msg;
    }
}
