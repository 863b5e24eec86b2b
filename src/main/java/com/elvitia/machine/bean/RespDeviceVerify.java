package com.elvitia.machine.bean;

public class RespDeviceVerify {
    /**
     * Days the device stays activated, as numeric text.
     */
    String verify;

    public String getVerify() {
        return verify;
    }
}
