/*
 * Holds a sent request message and an identifier string; only the request has a getter.
 */
package com.brarenor.j8583.type;

/**
 * 已发出的请求报文的记录，交易失败时用来组装原交易信息
 */
public class RecordMessage {

    private final IsoMessage request;
    private final String uid;

    public RecordMessage(IsoMessage request, String uid) {
        this.request = request;
        this.uid = uid;
    }

    public IsoMessage getRequest() {
        return request;
    }
}
