/*
 * Collects command bytes in one growing stream; getBytes copies out everything appended so far
 * without clearing, so only alone set true or a new instance starts an empty frame.
 */
package com.prideza.sdk2.command;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;

/**
 * TSPL 标签指令缓冲：各指令依次追加，getBytes 取出全部待发送字节
 */
public class Tspl {

    private static final Charset GBK = Charset.forName("GBK");

    private ByteArrayOutputStream buffer = new ByteArrayOutputStream();

    /**
     * 实时状态查询 ESC ! ?，打印机回一个状态字节
     */
    public static byte[] getPrinterStatusBytes() {
        return new byte[]{0x1B, 0x21, 0x3F};
    }

    public void addData(byte[] data) {
        buffer.write(data, 0, data.length);
    }

    /**
     * @param alone true 时先清空缓冲，使这一帧单独发送
     */
    public void addData(byte[] data, boolean alone) {
        if (alone) {
            // A fresh stream drops every command queued before this frame; arrays already returned
            // by getBytes are unaffected.
            buffer = new ByteArrayOutputStream();
        }
        addData(data);
    }

    public void addData(byte data) {
        buffer.write(data);
    }

    /**
     * 文本按 GBK 编码追加
     */
    public void addData(String data) {
        addData(data.getBytes(GBK));
    }

    public byte[] getBytes() {
        return buffer.toByteArray();
    }
}
