/*
 * Carries one read's status code and data, where data has 8192 bytes and realData counts the
 * leading bytes that are valid.
 */
package com.evvivik.readlib.util;

/**
 * 一次读取的结果：状态码、读取到的数据、数据长度
 */
public class ReadResult {
    private int ret = 0;
    /**
     * Allocated once and never replaced; readers fill it in place.
     */
    private final byte[] data = new byte[8192];
    private int realData = 0;

    public int getRet() {
        return ret;
    }

    public void setRet(int ret) {
        this.ret = ret;
    }

    public byte[] getData() {
        return data;
    }

    public int getRealData() {
        return realData;
    }

    public void setRealData(int realData) {
        this.realData = realData;
    }
}
