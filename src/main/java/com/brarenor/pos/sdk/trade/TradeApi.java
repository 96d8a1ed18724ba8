/*
 * Starts a trade from card details and transaction data using the given SdkTransactionApi,
 * reporting the outcome through a CILResponse callback.
 */
package com.brarenor.pos.sdk.trade;

import com.brarenor.j8583.SdkTransactionApi;
import com.brarenor.pos.bean.CardInfo;
import com.brarenor.pos.listener.Callback;
import com.brarenor.pos.sdk.CILResponse;
import com.brarenor.pos.sdk.model.TransactionInfo;

/**
 * 各类交易（刷卡、插卡、非接、扫码、无卡）的统一入口
 */
public interface TradeApi {

    void cardTrade(CardInfo posCardInfo, TransactionInfo transactionInfo, SdkTransactionApi transactionApi,
                   Callback<CILResponse> transactionApiListener);
}
