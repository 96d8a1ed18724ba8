/*
 * Turns a string into the hex text of its encoded bytes, with one method each for GBK, BCD and
 * ASCII encoding; each method encodes to a byte array and then hex-encodes the whole array from
 * offset zero.
 */
package com.brarenor.pos.sdk.util;

import com.brarenor.j8583.util.AsciiCodec;
import com.brarenor.j8583.util.BcdCodec;
import com.brarenor.j8583.util.HexCodec;

import java.nio.charset.Charset;

/**
 * 将 GBK、BCD、ASCII 编码的信息域转成16进制形式的字符串
 */
public class ChangeToHexUtil {

    /**
     * 返回16进制表示的信息域编码
     */
    public static String gbkChangToHex(String params) {

        // A Chinese character takes two GBK bytes, so it yields four hex digits, while an ASCII
        // character yields two.
        byte[] buf = params.getBytes(Charset.forName("GBK"));

        return HexCodec.hexEncode(buf, 0, buf.length);
    }


    public static String bcdChangToHex(String params) {
        byte[] buf = BcdCodec.string2Bytes(params);
        return HexCodec.hexEncode(buf, 0, buf.length);
    }

    public static String asciiChangeToHex(String params) {
        byte[] buf = AsciiCodec.string2Bytes(params);
        return HexCodec.hexEncode(buf, 0, buf.length);
    }

}
