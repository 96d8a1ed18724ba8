/*
 * Hex encoding and decoding for byte arrays, plus a filter that keeps only decimal digits.
 */
package com.brarenor.pos.util;

/**
 * 十六进制编解码
 */
public class HexCodecUtil {

    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    public static String hexEncode(byte[] data, int offset, int length) {
        StringBuilder sb = new StringBuilder(length * 2);
        for (int i = offset; i < offset + length; i++) {
            // Masking the shifted value with 0x0F keeps negative bytes in range: byte 0xF3 gives
            // "F3".
            sb.append(HEX[(data[i] >> 4) & 0x0F]).append(HEX[data[i] & 0x0F]);
        }
        return sb.toString();
    }

    public static String toHex(byte[] data) {
        return data == null ? null : hexEncode(data, 0, data.length);
    }

    public static byte[] hexDecode(String hex) {
        // Each pair of characters is parsed in base 16, so either case works; a non-hex pair
        // throws NumberFormatException, and a trailing odd character is not read.
        byte[] data = new byte[hex.length() / 2];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return data;
    }

    /**
     * 只保留数字，去掉BCD卡号的F填充
     */
    public static String filterNumber(String str) {
        return str.replaceAll("[^0-9]", "");
    }
}
