package com.prideza.sdk2.command.custom.bean.xq01;

/**
 * ESC ! ? 状态查询的应答：一个状态字节，0 为就绪。
 * bit0 打印头打开，bit1 卡纸，bit2 缺纸，bit5 正在打印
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

    public boolean isReady() {
        return state == 0;
    }

    public boolean isHeadOpen() {
        return state > 0 && (state & 0x01) != 0;
    }

    public boolean isPaperJam() {
        return state > 0 && (state & 0x02) != 0;
    }

    public boolean isOutOfPaper() {
        return state > 0 && (state & 0x04) != 0;
    }

    public boolean isPrinting() {
        return state > 0 && (state & 0x20) != 0;
    }
}
