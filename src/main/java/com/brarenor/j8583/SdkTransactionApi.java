/*
 * Sends each transaction and reports its result. Calls without a listener return a SocketResponse,
 * holding either the response message or an exception. Calls with a TransactionApiListener return
 * a record of the sent request, or the IsoMessage type, and deliver the outcome through the
 * listener. Every call that takes input gets it as a string map.
 */
package com.brarenor.j8583;

import com.brarenor.j8583.type.IsoMessage;
import com.brarenor.j8583.type.RecordMessage;
import com.brarenor.j8583.type.SocketResponse;

import java.util.Map;

/**
 * 各交易报文的发送接口
 */
public interface SdkTransactionApi {

    /**
     * downloadRSA, startUseTMK and posParameterExchange take no map argument.
     */
    SocketResponse downloadRSA();

    SocketResponse downloadTMK(Map<String, String> map);

    SocketResponse startUseTMK();

    SocketResponse signIn(Map<String, String> map);

    RecordMessage sale(Map<String, String> map, TransactionApiListener transactionApiListener);

    RecordMessage preAuth(Map<String, String> map, TransactionApiListener transactionApiListener);

    RecordMessage preAuthComplete(Map<String, String> map, TransactionApiListener transactionApiListener);

    RecordMessage saleCancel(Map<String, String> map, TransactionApiListener transactionApiListener);

    /**
     * Refund, mDCCTransferEDC, checkBalance, the listener form of elecSignUpper, tips and
     * tipsCancels return IsoMessage rather than the RecordMessage wrapper.
     */
    IsoMessage refund(Map<String, String> map, TransactionApiListener transactionApiListener);

    RecordMessage preAuthCompleteCancel(Map<String, String> map, TransactionApiListener transactionApiListener);

    RecordMessage preAuthCancel(Map<String, String> map, TransactionApiListener transactionApiListener);

    IsoMessage mDCCTransferEDC(Map<String, String> map, TransactionApiListener transactionApiListener);

    RecordMessage sCanCodeOrder(Map<String, String> map, TransactionApiListener transactionApiListener);

    RecordMessage sCanCodeOrderCancel(Map<String, String> map, TransactionApiListener transactionApiListener);

    RecordMessage sCanCodeOrderRevoke(Map<String, String> map, TransactionApiListener transactionApiListener);

    RecordMessage sOrderQuery(Map<String, String> map, TransactionApiListener transactionApiListener);

    SocketResponse getParameterIndexList(Map<String, String> map);

    SocketResponse completeDownloadParameters(Map<String, String> map);

    SocketResponse getAID(Map<String, String> map);

    SocketResponse getICPublicKey(Map<String, String> map);

    RecordMessage sCanCodeOrderRefund(Map<String, String> map, TransactionApiListener transactionApiListener);

    IsoMessage checkBalance(Map<String, String> map, TransactionApiListener transactionApiListener);

    IsoMessage elecSignUpper(Map<String, String> map, TransactionApiListener transactionApiListener);

    /**
     * This overload is chosen by argument count. Without a listener, elecSignUpper returns a
     * SocketResponse instead of an IsoMessage.
     */
    SocketResponse elecSignUpper(Map<String, String> map);

    SocketResponse partOfElecSignUpper(Map<String, String> map);

    IsoMessage tips(Map<String, String> map, TransactionApiListener transactionApiListener);

    IsoMessage tipsCancels(Map<String, String> map, TransactionApiListener transactionApiListener);

    SocketResponse posParameterExchange();
}
