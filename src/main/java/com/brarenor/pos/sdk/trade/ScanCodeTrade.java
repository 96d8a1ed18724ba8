/*
 * Turns a scan-code request into field values for an ISO 8583 message and sends them through the
 * SDK transaction API, or hands repeated queries to QRQueryHandler. cardTrade checks its inputs,
 * picks the operation from the transaction type string, fills a map of field keys to values and
 * calls the matching transactionApi method with a listener. Each listener turns a successful
 * IsoMessage into a Trans wrapped in a CILResponse. On failure it rebuilds the outgoing request
 * from the stored recordMessage, so the caller gets both the request and the exception.
 */
package com.brarenor.pos.sdk.trade;

import android.text.TextUtils;
import android.util.Log;

import com.brarenor.j8583.SdkTransactionApi;
import com.brarenor.j8583.TransactionApiListener;
import com.brarenor.j8583.type.IsoMessage;
import com.brarenor.j8583.type.RecordMessage;
import com.brarenor.j8583.util.AmountUtil;
import com.brarenor.pos.bean.CardInfo;
import com.brarenor.pos.listener.Callback;
import com.brarenor.pos.sdk.CILResponse;
import com.brarenor.pos.sdk.constant.Config;
import com.brarenor.pos.sdk.model.Trans;
import com.brarenor.pos.sdk.model.TransactionInfo;
import com.brarenor.pos.sdk.util.TransactionUtils;

import java.util.HashMap;
import java.util.Map;

public class ScanCodeTrade implements TradeApi {

    private static final String TAG = "ScanCodeTrade";

    /**
     * Record returned by the latest transactionApi call on this instance. The error listeners read
     * this field when they fire, not when they are created, so they use whatever request this
     * instance last stored here.
     */
    private RecordMessage recordMessage;

    /**
     * Only transactionInfo and transactionApi are required; posCardInfo is never read here. If
     * either required value is null, the method reports it through onError with a null request and
     * returns before any field is built.
     */
    @Override
    public void cardTrade(CardInfo posCardInfo, TransactionInfo
            transactionInfo, SdkTransactionApi transactionApi, Callback<CILResponse> transactionApiListener) {
        if (transactionInfo == null) {
            Log.e(TAG, "transactionInfo为空");
            transactionApiListener.onError(null, new Exception("transactionInfo is null"));
            return;
        }
        if (transactionApi == null) {
            Log.e(TAG, "transactionApi为空");
            transactionApiListener.onError(null, new Exception("transactionApi is null"));
            return;
        }
        // Values are read once up front and put into the map as they are, null or empty included.
        // The one-shot query is the only case that replaces a blank batch or trace number with
        // zeros.
        final String amount = transactionInfo.getAmount();
        final String transactionType = transactionInfo.getTransactionType();
        final String scanCodeId = transactionInfo.getScanCodeId();
        final String referenceNumber = transactionInfo.getReferenceNumber();
        final String batchNum = transactionInfo.getBatchNum();
        final String traceNum = transactionInfo.getTraceNum();
        final String transDate = transactionInfo.getTransDate();
        Map<String, String> params = new HashMap <>();
        // Each case sends at most one request. A type string that matches no case sends nothing
        // and never calls the callback.
        switch (transactionType) {
            case "QR_TYPE":
                // F2 F4 F62
                params.put("F2_CARD_NUM", AmountUtil.formattedAmount(amount, Config.IsoMsg.CURR_EXPONENT));
                params.put("F4_AMOUNT", AmountUtil.formattedAmount(amount, Config.IsoMsg.CURR_EXPONENT));
                params.put("F22_POS_INPUT_STYLE", "040");
                params.put("F23_CARD_SERIAL", "001");
                params.put("F25_POS_COND_CODE", "31");
                params.put("F62_TERMINAL_STATUS", scanCodeId);
                params.put("C2", transactionInfo.getOrderId());
                // The returned record is kept so that onError can take its request out; the
                // success path needs only the response.
                recordMessage = transactionApi.sCanCodeOrder(params, new
                        TransactionApiListener() {
                    @Override
                    public void onResult(IsoMessage response) {
                        // The second argument to isoMessageToTrans is null in every listener in
                        // this file.
                        Trans trans = TransactionUtils.isoMessageToTrans(response, null);
                        transactionApiListener.onResult(new CILResponse(trans));
                    }

                    @Override
                    public void onError(Exception ex) {
                        transactionApiListener.onError(TransactionUtils.assembleCILRequest(recordMessage
                                .getRequest()), ex);
                    }
                });
                break;
            // The original trade is identified by batch, trace and reference number in F61.1,
            // F61.2 and F62, with F23 set to 013.
            case "QR_CANCEL_TYPE":
                params.put("F4_TRADE_MONEY", AmountUtil.formattedAmount(amount, Config.IsoMsg.CURR_EXPONENT));
                params.put("F22_POS_INPUT_STYLE", "040");
                params.put("F23_CARD_SERIAL", "013");
                params.put("F25_POS_COND_CODE", "30");
                params.put("F61_1_BATCH_NO", batchNum);
                params.put("F61_2_SERIAL_NO", traceNum);
                params.put("F62_TERMINAL_STATUS", referenceNumber);
                recordMessage = transactionApi.sCanCodeOrderRevoke(params, new TransactionApiListener() {
                    @Override
                    public void onResult(IsoMessage response) {
                        Trans trans = TransactionUtils.isoMessageToTrans(response, null);
                        transactionApiListener.onResult(new CILResponse(trans));
                    }

                    @Override
                    public void onError(Exception ex) {
                        transactionApiListener.onError(TransactionUtils.assembleCILRequest(recordMessage
                                        .getRequest()),
                                ex);
                    }
                });
                break;
            case "QR_VOID_TYPE":
                // cancelFromUser runs on the singleton QRQueryHandler first, so whatever it does
                // happens before the void request is built and sent.
                QRQueryHandler.getInstance()
                              .cancelFromUser();
                //F4 F62
                params.put("F4_TRADE_MONEY", AmountUtil.formattedAmount(amount, Config.IsoMsg
                        .CURR_EXPONENT));
                // Unlike the order, cancel and refund cases, F22 comes from transactionInfo
                // instead of the fixed 040.
                params.put("F22_POS_INPUT_STYLE", transactionInfo.getPosTnputStyle());
                params.put("F23_CARD_SERIAL", "006");
                params.put("F25_POS_COND_CODE", "30");
                params.put("F61_1_BATCH_NO", batchNum);
                params.put("F61_2_SERIAL_NO", transactionInfo.getTraceNum());
                params.put("F62_TERMINAL_STATUS", transactionInfo.getReferenceNumber());
                recordMessage = transactionApi.sCanCodeOrderCancel(params, new TransactionApiListener() {
                    @Override
                    public void onResult(IsoMessage response) {
                        Trans trans = TransactionUtils.isoMessageToTrans(response, null);
                        transactionApiListener.onResult(new CILResponse(trans));
                    }

                    @Override
                    public void onError(Exception ex) {
                        transactionApiListener.onError(TransactionUtils.assembleCILRequest(recordMessage
                                        .getRequest()),
                                ex);
                    }
                });
                break;
            case "QR_QUERY_TYPE":
                // Polled queries are delegated: the handler receives transactionInfo and the
                // caller's callback, and no request is built or stored in recordMessage here.
                QRQueryHandler.getInstance()
                              .scheduleTask(transactionInfo, transactionApiListener);
                break;
            case "QR_QUERY_ONCE_TYPE":
                params.put("F22_POS_INPUT_STYLE", transactionInfo.getPosTnputStyle());
                // F23 depends on the scanned code: a code starting with 1, such as 1349, gives
                // 025, any other non-empty code gives 015, and a null or empty code gives 005.
                if (!TextUtils.isEmpty(transactionInfo.getScanCodeId())) {
                    params.put("F23_CARD_SERIAL", scanCodeId.startsWith("1") ? "025" : "015");
                } else {
                    params.put("F23_CARD_SERIAL", "005");
                }
                params.put("F25_POS_COND_CODE", "30");
                // A null or empty batch number is sent as 000000.
                params.put("F61_1_BATCH_NO", TextUtils.isEmpty(batchNum) ? "000000" : batchNum);
                // A blank trace number becomes 000000, and any exception thrown while reading it
                // also falls back to 000000.
                try {
                    params.put("F61_2_SERIAL_NO",
                            TextUtils.isEmpty(transactionInfo.getTraceNum()) ? "000000" : transactionInfo.getTraceNum
                                    ());
                } catch (Exception e) {
                    params.put("F61_2_SERIAL_NO", "000000");
                }
                recordMessage = transactionApi.sOrderQuery(params, new TransactionApiListener() {
                    @Override
                    public void onResult(IsoMessage response) {
                        // This is the only case that checks the callback for null before using it,
                        // on both the success and the error path.
                        if (transactionApiListener != null) {
                            Trans trans = TransactionUtils.isoMessageToTrans(response, null);
                            transactionApiListener.onResult(new CILResponse(trans));
                        }
                    }

                    @Override
                    public void onError(Exception ex) {
                        if (transactionApiListener != null) {
                            transactionApiListener.onError(TransactionUtils.assembleCILRequest(recordMessage
                                            .getRequest()),
                                    ex);
                        }
                    }
                });
                break;
            // Refund sends fixed batch and serial values of 000000 and names the original trade by
            // the F62 reference number and the F61.3 trade date, plus the order id in C2.
            case "QR_REFUND_TYPE":
                params.put("F4_TRADE_MONEY", AmountUtil.formattedAmount(amount, Config.IsoMsg
                        .CURR_EXPONENT));
                params.put("F22_POS_INPUT_STYLE", "040");
                params.put("F23_CARD_SERIAL", "014");
                params.put("F25_POS_COND_CODE", "30");
                params.put("F61_1_BATCH_NO", "000000");
                params.put("F61_2_SERIAL_NO", "000000");
                params.put("F61_3_TRADE_DATE", transDate);
                params.put("F62_TERMINAL_STATUS", referenceNumber);
                params.put("C2", transactionInfo.getOrderId());
                recordMessage = transactionApi.sCanCodeOrderRefund(params, new TransactionApiListener() {
                    @Override
                    public void onResult(IsoMessage response) {
                        Trans trans = TransactionUtils.isoMessageToTrans(response, null);
                        transactionApiListener.onResult(new CILResponse(trans));
                    }

                    @Override
                    public void onError(Exception ex) {
                        transactionApiListener.onError(TransactionUtils.assembleCILRequest(recordMessage
                                        .getRequest()),
                                ex);
                    }
                });
                break;
        }
    }
}
