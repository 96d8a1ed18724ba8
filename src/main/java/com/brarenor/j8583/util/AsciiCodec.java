/*
 * Converts between Java strings and bytes using US-ASCII in both directions, so characters outside
 * ASCII do not survive a round trip.
 */
package com.brarenor.j8583.util;

import java.nio.charset.Charset;

/**
 * ASCII字符串与字节互转
 */
public class AsciiCodec {

    private static final Charset ASCII = Charset.forName("US-ASCII");

    private AsciiCodec() {
    }

    public static byte[] string2Bytes(String s) {
        return s.getBytes(ASCII);
    }

    public static String decodeToString(byte[] b, int offset, int length) {
        return new String(b, offset, length, ASCII);
    }
}
