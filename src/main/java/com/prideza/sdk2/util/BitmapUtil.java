/*
 * Converts a bitmap into a 1-bit raster for printing. Each pixel first becomes an integer gray
 * value, then is thresholded at 128 in row order. With dither on, the error is spread to
 * neighbours not yet visited. Dark pixels set bits that are packed most-significant-first into
 * rows of whole bytes.
 */
package com.prideza.sdk2.util;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * 位图转打印点阵
 */
public class BitmapUtil {

    /**
     * 把位图转为单色点阵：逐行排列，每行 (宽+7)/8 字节，高位在左，1 为打印（黑）点。
     *
     * @param dither           true 用误差扩散（适合照片），false 按灰度 128 二值化
     * @param transparentWhite true 时全透明像素按白色处理（新建位图默认全透明，即空白图）
     */
    public static byte[] getDotMatrixOfBitmapForPrint(Bitmap bitmap, boolean dither, boolean transparentWhite) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        int[] gray = new int[pixels.length];
        for (int i = 0; i < pixels.length; i++) {
            int c = pixels[i];
            if (transparentWhite && Color.alpha(c) == 0) {
                gray[i] = 255;
            } else {
                // The weights 299, 587 and 114 add up to 1000, so white gives 255 and black gives
                // 0. Apart from the transparentWhite case, alpha is ignored, so a transparent
                // pixel takes the gray of its RGB.
                gray[i] = (Color.red(c) * 299 + Color.green(c) * 587 + Color.blue(c) * 114) / 1000;
            }
        }
        // Rows are padded to whole bytes. A width of 10 gives 2 bytes per row, and the last 6 bits
        // stay 0, which is not printed.
        int rowBytes = (width + 7) / 8;
        byte[] dots = new byte[rowBytes * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int i = y * width + x;
                int old = gray[i];
                int value = old < 128 ? 0 : 255;
                if (value == 0) {
                    // For x = 10, this sets bit 0x80 >> 2 = 0x20 in byte 1 of the row.
                    dots[y * rowBytes + x / 8] |= (byte) (0x80 >> (x % 8));
                }
                if (dither) {
                    // Floyd–Steinberg: 7/16 right, 3/16 below left, 5/16 below, 1/16 below right
                    int err = old - value;
                    if (x + 1 < width) gray[i + 1] += err * 7 / 16;
                    if (y + 1 < height) {
                        if (x > 0) gray[i + width - 1] += err * 3 / 16;
                        gray[i + width] += err * 5 / 16;
                        if (x + 1 < width) gray[i + width + 1] += err / 16;
                    }
                }
            }
        }
        return dots;
    }
}
