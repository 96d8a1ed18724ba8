/*
 * Pads strings on the left.
 */
package com.brarenor.pos.sdk.util;

public class StringUtils {

    /**
     * 左补齐到指定长度
     */
    public static String padLeft(String str, int length, String pad) {
        if (str == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(str);
        // The whole pad is inserted each time: ("7", 3, "0") gives "007", and a longer pad may
        // overshoot the length.
        while (sb.length() < length) {
            sb.insert(0, pad);
        }
        return sb.toString();
    }
}
