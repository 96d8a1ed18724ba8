/*
 * IsoField and MessageFactory choose padding, byte length and decoding from these values.
 */
package com.brarenor.j8583.type;

/**
 * 域的编码：BCD按数字计长，ASCII和BINARY按字节计长；BINARY的值用16进制串表示
 */
public enum EncodingType {
    ENCODING_TYPE_ASCII,
    ENCODING_TYPE_BCD,
    ENCODING_TYPE_BINARY
}
