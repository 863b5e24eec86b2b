/*
 * Converts between hex text and bytes, and compares hex strings ignoring whitespace and case.
 * hex(byte[]) joins the two-digit output of hex(byte), which indexes DIGITS.
 */
package com.prideza.sdk2.util;

/**
 * 十六进制字符串与字节数组互转
 */
public class HexUtil {

    private static final char[] DIGITS = "0123456789ABCDEF".toCharArray();

    /**
     * "1F 55 01" 或 "1f5501" 转为字节数组：空白被忽略，大小写均可；去掉空白后长度必须为偶数
     */
    public static byte[] bytes(String hex) {
        // All whitespace is removed first, so "1F 55 01" and "1F5501" parse alike. A null argument
        // throws NullPointerException here.
        String s = hex.replaceAll("\\s", "");
        if (s.length() % 2 != 0) {
            throw new IllegalArgumentException("odd number of hex digits: " + hex);
        }
        byte[] out = new byte[s.length() / 2];
        for (int i = 0; i < out.length; i++) {
            // Character.digit gives -1 for a non-hex character, which the check below rejects. For
            // example, '1' and 'F' give 1 and 15, which make the byte 0x1F.
            int hi = Character.digit(s.charAt(2 * i), 16);
            int lo = Character.digit(s.charAt(2 * i + 1), 16);
            if (hi < 0 || lo < 0) {
                throw new IllegalArgumentException("not a hex string: " + hex);
            }
            out[i] = (byte) ((hi << 4) | lo);
        }
        return out;
    }

    /**
     * 字节数组转为以空格分隔的大写十六进制，如 "1F 55 01"
     */
    public static String hex(byte[] data) {
        // Each byte takes two digits plus one separator, so 3 chars per byte is enough. An empty
        // array gives "".
        StringBuilder sb = new StringBuilder(data.length * 3);
        for (int i = 0; i < data.length; i++) {
            if (i > 0) {
                sb.append(' ');
            }
            sb.append(hex(data[i]));
        }
        return sb.toString();
    }

    /**
     * 单个字节转为两位大写十六进制
     */
    public static String hex(byte b) {
        // The shift keeps the sign, so the mask is needed: (byte) 0xF0, which is -16, still gives
        // "F0".
        return new String(new char[]{DIGITS[(b >> 4) & 0xF], DIGITS[b & 0xF]});
    }

    /**
     * 忽略空白和大小写比较两个十六进制字符串
     */
    public static boolean compareHexStrIgnoreSpace(String a, String b) {
        if (a == null || b == null) {
            // Two nulls compare equal; a single null does not.
            return a == b;
        }
        return a.replaceAll("\\s", "").equalsIgnoreCase(b.replaceAll("\\s", ""));
    }
}
