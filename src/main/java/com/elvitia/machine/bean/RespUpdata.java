package com.elvitia.machine.bean;

/**
 * Reply of the face cloud's face update call; error_code 0 means the face was replaced.
 */
public class RespUpdata {
    private int error_code;

    public int getError_code() {
        return error_code;
    }
}
