/*
 * Keeps the first byte of the status reply as an unsigned value from 0 to 255, so 0x80 reads as
 * 128 and not -128.
 */
package com.prideza.sdk2.command.custom.bean.xq01;

/**
 * ESC ! ? 状态查询的应答：一个状态字节，0 为就绪
 */
public class PrintState {

    private final int state;

    /**
     * 无应答时为 -1
     */
    public PrintState(byte[] rawData) {
        state = rawData == null || rawData.length == 0 ? -1 : rawData[0] & 0xFF;
    }

    public int getState() {
        return state;
    }
}
