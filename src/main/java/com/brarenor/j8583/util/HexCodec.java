/*
 * Converts bytes to upper-case hex text and back, two characters per byte, with input checks only
 * on the decode side.
 */
package com.brarenor.j8583.util;

/**
 * 字节与16进制串互转，编码输出大写
 */
public class HexCodec {

    private static final char[] DIGITS = "0123456789ABCDEF".toCharArray();

    private HexCodec() {
    }

    public static String hexEncode(byte[] data, int offset, int length) {
        char[] out = new char[length * 2];
        for (int i = 0; i < length; i++) {
            // Masking with 0xFF turns the signed byte into 0 to 255, so byte -1 becomes 255 and
            // encodes as "FF"; without it the shift would index past the table.
            int b = data[offset + i] & 0xFF;
            out[i * 2] = DIGITS[b >>> 4];
            out[i * 2 + 1] = DIGITS[b & 0x0F];
        }
        return new String(out);
    }

    /**
     * 大小写均可；长度为奇数或含非16进制字符时抛IllegalArgumentException
     */
    public static byte[] hexDecode(String hex) {
        if (hex.length() % 2 != 0) {
            throw new IllegalArgumentException("16进制串长度为奇数: " + hex);
        }
        byte[] out = new byte[hex.length() / 2];
        for (int i = 0; i < out.length; i++) {
            int hi = Character.digit(hex.charAt(i * 2), 16);
            int lo = Character.digit(hex.charAt(i * 2 + 1), 16);
            if (hi < 0 || lo < 0) {
                throw new IllegalArgumentException("非法16进制字符: " + hex);
            }
            // Example: "1B" gives hi 1 and lo 11, stored as byte 0x1B.
            out[i] = (byte) ((hi << 4) | lo);
        }
        return out;
    }
}
