package com.prideza.sdk2.command;

import android.graphics.Bitmap;

import com.prideza.sdk2.util.BitmapUtil;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;

/**
 * ESC/POS 票据指令构建：各 add 方法依次追加指令字节，getBytes 取出全部待发送字节
 */
public class EscCommand {

    private static final Charset GBK = Charset.forName("GBK");

    private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();

    public enum JUSTIFICATION {
        LEFT(0), CENTER(1), RIGHT(2);

        private final int value;

        JUSTIFICATION(int value) {
            this.value = value;
        }
    }

    public enum FONT {
        FONTA(0), FONTB(1);

        private final int value;

        FONT(int value) {
            this.value = value;
        }
    }

    public enum ENABLE {
        OFF, ON
    }

    /** 条码可识别字符（HRI）的打印位置 */
    public enum HRI_POSITION {
        BELOW(2);

        private final int value;

        HRI_POSITION(int value) {
            this.value = value;
        }
    }

    /** 钱箱脉冲输出引脚：F2 为 2 脚 */
    public enum FOOT {
        F2(0);

        private final int value;

        FOOT(int value) {
            this.value = value;
        }
    }

    private void add(int... bytes) {
        for (int b : bytes) {
            buffer.write(b);
        }
    }

    private void add(byte[] bytes) {
        buffer.write(bytes, 0, bytes.length);
    }

    /** ESC @ 初始化打印机 */
    public void addInitializePrinter() {
        add(0x1B, 0x40);
    }

    /** ESC d n 打印并走纸 n 行 */
    public void addPrintAndFeedLines(byte lines) {
        add(0x1B, 0x64, lines);
    }

    /** LF 打印并换行 */
    public void addPrintAndLineFeed() {
        add(0x0A);
    }

    /** ESC a n 对齐方式 */
    public void addSelectJustification(JUSTIFICATION justification) {
        add(0x1B, 0x61, justification.value);
    }

    /**
     * ESC ! n 打印模式：bit0 字体 B，bit3 加粗，bit4 倍高，bit5 倍宽，bit7 下划线
     */
    public void addSelectPrintModes(FONT font, ENABLE emphasized, ENABLE doubleHeight,
                                    ENABLE doubleWidth, ENABLE underline) {
        int mode = font.value;
        if (emphasized == ENABLE.ON) mode |= 0x08;
        if (doubleHeight == ENABLE.ON) mode |= 0x10;
        if (doubleWidth == ENABLE.ON) mode |= 0x20;
        if (underline == ENABLE.ON) mode |= 0x80;
        add(0x1B, 0x21, mode);
    }

    /** ESC M n 字符字体 */
    public void addSelectCharacterFont(FONT font) {
        add(0x1B, 0x4D, font.value);
    }

    /** 文本按 GBK 编码 */
    public void addText(String text) {
        add(text.getBytes(GBK));
    }

    /**
     * GS v 0 光栅位图：按宽 width 点等比缩放后转单色点阵
     *
     * @param dither true 用误差扩散，false 二值化
     */
    public void addBitmap(Bitmap bitmap, int width, boolean dither) {
        if (bitmap == null) {
            return;
        }
        int height = Math.max(1, Math.round((float) bitmap.getHeight() * width / bitmap.getWidth()));
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
        byte[] dots = BitmapUtil.getDotMatrixOfBitmapForPrint(scaled, dither, true);
        int rowBytes = (width + 7) / 8;
        add(0x1D, 0x76, 0x30, 0x00, rowBytes & 0xFF, (rowBytes >> 8) & 0xFF, height & 0xFF, (height >> 8) & 0xFF);
        add(dots);
    }

    /** GS H n 条码可识别字符位置 */
    public void addSelectPrintingPositionForHRICharacters(HRI_POSITION position) {
        add(0x1D, 0x48, position.value);
    }

    /** GS h n 条码高度（点） */
    public void addSetBarcodeHeight(byte height) {
        add(0x1D, 0x68, height);
    }

    /** GS w n 条码模块宽度 */
    public void addSetBarcodeWidth(byte width) {
        add(0x1D, 0x77, width);
    }

    /** 在内容前加 CODE B 字符集选择 "{B" */
    public String genCodeB(String content) {
        return "{B" + content;
    }

    /** GS k 73 n d1..dn 打印 CODE128，内容须带字符集选择，如 genCodeB 的结果 */
    public void addCODE128(String content) {
        byte[] data = content.getBytes(GBK);
        add(0x1D, 0x6B, 0x49, data.length);
        add(data);
    }

    /** GS ( k 纠错等级，0x30..0x33 对应 L/M/Q/H */
    public void addSelectErrorCorrectionLevelForQRCode(byte level) {
        add(0x1D, 0x28, 0x6B, 0x03, 0x00, 0x31, 0x45, level);
    }

    /** GS ( k 模块大小（点） */
    public void addSelectSizeOfModuleForQRCode(byte size) {
        add(0x1D, 0x28, 0x6B, 0x03, 0x00, 0x31, 0x43, size);
    }

    /** GS ( k 存储二维码数据，长度字段为数据长度加 3 */
    public void addStoreQRCodeData(String content) {
        byte[] data = content.getBytes(GBK);
        int len = data.length + 3;
        add(0x1D, 0x28, 0x6B, len & 0xFF, (len >> 8) & 0xFF, 0x31, 0x50, 0x30);
        add(data);
    }

    /** GS ( k 打印已存储的二维码 */
    public void addPrintQRCode() {
        add(0x1D, 0x28, 0x6B, 0x03, 0x00, 0x31, 0x51, 0x30);
    }

    /** ESC p m t1 t2 钱箱脉冲：接通 t1×2ms，断开 t2×2ms */
    public void addGeneratePlus(FOOT foot, byte onTime, byte offTime) {
        add(0x1B, 0x70, foot.value, onTime, offTime);
    }

    /** GS V 1 切纸（半切） */
    public void addCutPaper() {
        add(0x1D, 0x56, 0x01);
    }

    public byte[] getBytes() {
        return buffer.toByteArray();
    }
}
