/*
 * Turns a string into hexadecimal text by first encoding it to bytes in one of three ways (the GBK
 * charset, BcdCodec or AsciiCodec) and then passing those bytes to HexCodec.hexEncode over the
 * whole array. Each encoding has a one-argument form and a limitedSize form. The limitedSize form
 * calls the one-argument form and keeps at most limitedSize * 2 hex characters. A null input gives
 * null from every method.
 */
package com.brarenor.pos.sdk.util;

import com.brarenor.j8583.util.AsciiCodec;
import com.brarenor.j8583.util.BcdCodec;
import com.brarenor.j8583.util.HexCodec;

import java.nio.charset.Charset;

/**
 * 转为16进制字符串
 */

public class ChangeToHexUtil {

    public static String gbkChangeToHex(String param) {
        if (null == param) {
            return null;
        }
        // GBK encodes Chinese characters as two bytes each, so the hex text is longer than for
        // ASCII input of the same character count.
        byte[] bytes = param.getBytes(Charset.forName("GBK"));
        return HexCodec.hexEncode(bytes, 0, bytes.length);
    }

    /**
     * 转为16进制字符串,如果字符串长度大于给定值，截取
     */
    public static String gbkChangeToHex(String param, int limitedSize) {
        String hexString = gbkChangeToHex(param);

        // The null check is needed because the one-argument form returns null for null input. For
        // example, with limitedSize 3, "414243444546" is cut to "414243". limitedSize must not be
        // negative.
        if (null != hexString && hexString.length() > limitedSize * 2) {
            hexString = hexString.substring(0, limitedSize * 2);
        }

        return hexString;
    }

    public static String bcdChangeToHex(String param) {
        if (null == param) {
            return null;
        }
        byte[] bytes = BcdCodec.string2Bytes(param);
        return HexCodec.hexEncode(bytes, 0, bytes.length);
    }

    /**
     * 转为16进制字符串,如果字符串长度大于给定值，截取
     */
    public static String bcdChangeToHex(String param, int limitedSize) {
        String hexString = bcdChangeToHex(param);

        // Same truncation rule as the GBK overload, applied to the BcdCodec bytes.
        if (null != hexString && hexString.length() > limitedSize * 2) {
            hexString = hexString.substring(0, limitedSize * 2);
        }

        return hexString;
    }

    public static String asciiChangeToHex(String param) {
        if (null == param) {
            return null;
        }
        byte[] bytes = AsciiCodec.string2Bytes(param);
        return HexCodec.hexEncode(bytes, 0, bytes.length);
    }

    /**
     * 转为16进制字符串,如果字符串长度大于给定值，截取
     */
    public static String asciiChangeToHex(String param, int limitedSize) {
        String hexString = asciiChangeToHex(param);

        // Same truncation rule, applied to the AsciiCodec bytes.
        if (null != hexString && hexString.length() > limitedSize * 2) {
            hexString = hexString.substring(0, limitedSize * 2);
        }

        return hexString;
    }
}
