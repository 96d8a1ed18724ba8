/*
 * MessageFactory.parseMessage throws this checked exception for short, truncated or malformed
 * input.
 */
package com.brarenor.j8583.exception;

/**
 * 报文解析失败
 */
public class IsoParseException extends Exception {

    public IsoParseException(String message) {
        super(message);
    }

    public IsoParseException(String message, Throwable cause) {
        super(message, cause);
    }
}
