/*
 * Thin aliases that hand hex conversion to HexCodecUtil; toString returns null for null.
 */
package com.brarenor.pos.util;

public class StringUtil {

    public static byte[] hexString2bytes(String hex) {
        return HexCodecUtil.hexDecode(hex);
    }

    public static String toString(byte[] data) {
        return HexCodecUtil.toHex(data);
    }
}
