/*
 * Turns the version reply into text: the bytes are read as US-ASCII and trimmed, so the trailing
 * CRLF is dropped, and a null reply gives an empty string.
 */
package com.prideza.sdk2.command.custom.bean.xq01;

import java.nio.charset.StandardCharsets;

/**
 * VERSION 查询的应答：一行版本文本，以 CRLF 结束
 */
public class DeviceInfo {

    private final String version;

    public DeviceInfo(byte[] rawData) {
        version = rawData == null ? "" : new String(rawData, StandardCharsets.US_ASCII).trim();
    }

    public String getVersion() {
        return version;
    }
}
