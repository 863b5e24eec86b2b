/*
 * Wraps a single config string, null until setConfig stores one.
 */
package com.elvitia.machine.bean;

public class RespDeviceConfig {
    String config;

    public String getConfig() {
        return config;
    }

    public void setConfig(String config) {
        this.config = config;
    }
}
