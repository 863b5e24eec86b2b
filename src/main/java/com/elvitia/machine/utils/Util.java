package com.elvitia.machine.utils;

import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Util {
    private static final char[] HEX = "0123456789abcdef".toCharArray();

    /**
     * True only for the text "1", the value the server config uses for an enabled option.
     */
    public static boolean isStringOneAndNotEmpty(String s) {
        return s != null && !s.isEmpty() && s.equals("1");
    }

    /**
     * Lower-case hex without separators, e.g. {0xFF, 0x0C} gives "ff0c". null gives "".
     */
    public static String toHexString(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(HEX[(b >> 4) & 0x0F]).append(HEX[b & 0x0F]);
        }
        return sb.toString();
    }

    /**
     * Hex text of either case to bytes, two digits per byte; spaces are ignored. Odd length or a
     * non-hex digit throws IllegalArgumentException.
     */
    public static byte[] toHex(String hex) {
        String s = hex.replace(" ", "");
        if (s.length() % 2 != 0) {
            throw new IllegalArgumentException("odd hex length: " + hex);
        }
        byte[] out = new byte[s.length() / 2];
        for (int i = 0; i < out.length; i++) {
            int hi = Character.digit(s.charAt(i * 2), 16);
            int lo = Character.digit(s.charAt(i * 2 + 1), 16);
            if (hi < 0 || lo < 0) {
                throw new IllegalArgumentException("not hex: " + hex);
            }
            out[i] = (byte) ((hi << 4) | lo);
        }
        return out;
    }

    /**
     * Upper-case hex with a space between bytes, for logs, e.g. "FF 0C 23".
     */
    public static String byteArrayToHex(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            if (i > 0) {
                sb.append(' ');
            }
            sb.append(String.format("%02X", bytes[i] & 0xFF));
        }
        return sb.toString();
    }

    public static byte[] appendByteArray(byte[] first, byte[] second) {
        byte[] out = new byte[first.length + second.length];
        System.arraycopy(first, 0, out, 0, first.length);
        System.arraycopy(second, 0, out, first.length, second.length);
        return out;
    }

    public static byte[] append(byte[] first, byte b) {
        return appendByteArray(first, new byte[]{b});
    }

    /**
     * Four bits per hex digit, zero-padded, e.g. "A3" gives "10100011".
     */
    public static String convertHexToBinary(String hex) {
        StringBuilder sb = new StringBuilder(hex.length() * 4);
        for (int i = 0; i < hex.length(); i++) {
            int v = Character.digit(hex.charAt(i), 16);
            if (v < 0) {
                throw new IllegalArgumentException("not hex: " + hex);
            }
            for (int k = 3; k >= 0; k--) {
                sb.append((v >> k) & 1);
            }
        }
        return sb.toString();
    }

    /**
     * JPEG of the bitmap as Base64 on one line, the image form the face cloud takes.
     */
    public static String byte2Base64(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    /**
     * 32 lower-case hex digits of the MD5 of the UTF-8 text.
     */
    public static String getMD5(String text) throws NoSuchAlgorithmException {
        MessageDigest md = MessageDigest.getInstance("MD5");
        return toHexString(md.digest(text.getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * 身份证指纹指位代码转名称
     */
    public static String GetFPcode(byte code) {
        switch (code) {
            case 11: return "右手拇指";
            case 12: return "右手食指";
            case 13: return "右手中指";
            case 14: return "右手环指";
            case 15: return "右手小指";
            case 16: return "左手拇指";
            case 17: return "左手食指";
            case 18: return "左手中指";
            case 19: return "左手环指";
            case 20: return "左手小指";
            case 97: return "右手不确定指位";
            case 98: return "左手不确定指位";
            case 99: return "其他不确定指位";
            default: return "指位未知";
        }
    }
}
