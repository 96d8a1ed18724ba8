/*
 * Receives either the parsed response or the exception from a transaction call.
 */
package com.brarenor.j8583;

import com.brarenor.j8583.type.IsoMessage;

/**
 * 异步交易的结果回调：收到并解析出应答即回调onResult，不看39域
 */
public interface TransactionApiListener {

    void onResult(IsoMessage response);

    void onError(Exception ex);
}
