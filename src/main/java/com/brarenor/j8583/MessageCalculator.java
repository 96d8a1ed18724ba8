/*
 * IsoMessage.getBytesWithLenHeader passes its zero-padded body here and sends the returned bytes.
 */
package com.brarenor.j8583;

/**
 * 整个报文加密：输入长度为8的倍数
 */
public interface MessageCalculator {

    byte[] calcMessage(byte[] message);
}
