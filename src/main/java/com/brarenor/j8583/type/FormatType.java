/*
 * Sets the size of the length prefix; IsoField.pack caps it at 99 or 999.
 */
package com.brarenor.j8583.type;

/**
 * 变长域的长度前缀：LLVAR为1字节BCD，LLLVAR为2字节BCD
 */
public enum FormatType {
    FORMAT_TYPE_LLVAR,
    FORMAT_TYPE_LLLVAR
}
