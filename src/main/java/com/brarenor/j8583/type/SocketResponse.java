/*
 * Mutable holder for a response and an exception. Both start null, so the caller checks which one
 * is set.
 */
package com.brarenor.j8583.type;

/**
 * 同步请求的结果：应答报文或异常
 */
public class SocketResponse {

    private IsoMessage response;
    private Exception ex;

    public IsoMessage getResponse() {
        return response;
    }

    public void setResponse(IsoMessage response) {
        this.response = response;
    }

    public Exception getEx() {
        return ex;
    }

    public void setEx(Exception ex) {
        this.ex = ex;
    }
}
