/*
 * Packs a character string into BCD bytes, two characters per byte with the first in the high
 * nibble.
 */
package com.brarenor.j8583.util;

/**
 * BCD压缩：每字节两位，奇数位时左对齐、末尾补0；磁道的'='编为D
 */
public class BcdCodec {

    private BcdCodec() {
    }

    public static byte[] string2Bytes(String digits) {
        // Rounding up leaves the last low nibble at zero for odd input: "12345" gives three bytes
        // 0x12 0x34 0x50.
        byte[] out = new byte[(digits.length() + 1) / 2];
        for (int i = 0; i < digits.length(); i++) {
            int nibble = nibble(digits.charAt(i));
            if (i % 2 == 0) {
                out[i / 2] = (byte) (nibble << 4);
            } else {
                out[i / 2] |= (byte) nibble;
            }
        }
        return out;
    }

    private static int nibble(char c) {
        if (c == '=') {
            return 0x0D;
        }
        // Letters A to F in either case also pass as nibbles 10 to 15.
        int n = Character.digit(c, 16);
        if (n < 0) {
            throw new IllegalArgumentException("非法BCD字符: " + c);
        }
        return n;
    }
}
