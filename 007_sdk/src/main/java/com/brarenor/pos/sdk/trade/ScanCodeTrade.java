/*
 * Runs QR scan-code payment, cancellation and refund through an ISO 8583 transaction API. When a
 * payment reply carries response code 09 or 98, it polls the order status on a timer and reverses
 * the order if polling ends without a final code. cardTrade checks its inputs, fills a field map
 * for each transaction type and passes the reply to the caller's callback. searchOrder starts a
 * Timer that runs SearchTimerTask, and the task calls sendReversal once its counter reaches six.
 * All state is static and shared by every instance, so a new trade overwrites the stored API,
 * record, scan code id, timer and task.
 */
package com.brarenor.pos.sdk.trade;

import android.text.TextUtils;
import android.util.Log;

import com.brarenor.j8583.SdkTransactionApi;
import com.brarenor.j8583.TransactionApiListener;
import com.brarenor.j8583.type.IsoField;
import com.brarenor.j8583.type.IsoMessage;
import com.brarenor.j8583.type.RecordMessage;
import com.brarenor.j8583.util.AmountUtil;
import com.brarenor.pos.bean.CardInfo;
import com.brarenor.pos.listener.Callback;
import com.brarenor.pos.sdk.CILResponse;
import com.brarenor.pos.sdk.model.Trans;
import com.brarenor.pos.sdk.model.TransactionInfo;
import com.brarenor.pos.sdk.util.TransactionUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class ScanCodeTrade implements TradeApi {

    private static final String TAG = "ScanCodeTrade";
    /**
     * Record returned by the request sent last; error callbacks rebuild the caller-facing request
     * from it, and sendReversal reads the original amount from its field 4.
     */
    private static RecordMessage recordMessage;
    /**
     * Timer and task of the current status poll; volatile because Timer runs the task on its own
     * thread, which must see the instances searchOrder assigned before it cancels them.
     */
    private static volatile Timer timer;
    private static volatile SearchTimerTask task;
    /**
     * Kept in a static field because the timer task and sendReversal are static and can reach the
     * API only through it.
     */
    private static SdkTransactionApi transactionApi;
    /**
     * Scan code id of the latest payment; searchOrder picks the query's F23 value from its first
     * character.
     */
    private static String scanCodeId;

    /**
     * Fails fast through onError with a null request when either the info or the API is missing.
     * transactionType must be non-null, since switching on a null String throws
     * NullPointerException. An unknown type returns without calling the callback.
     */
    @Override
    public void cardTrade(final CardInfo posCardInfo, TransactionInfo transactionInfo,
                          SdkTransactionApi transactionApi, final Callback<CILResponse> transactionApiListener) {
        if (transactionInfo == null) {
            Log.e(TAG, "transactionInfo为空");
            transactionApiListener.onError(null, new Exception("transactionInfo为空"));
            return;
        }
        if (transactionApi == null) {
            Log.e(TAG, "transactionApi为空");
            transactionApiListener.onError(null, new Exception("transactionApi为空"));
            return;
        }
        ScanCodeTrade.transactionApi = transactionApi;
        String amount = transactionInfo.getAmount();
        String transactionType = transactionInfo.getTransactionType();
        scanCodeId = transactionInfo.getScanCodeId();
        String referenceNumber = transactionInfo.getReferenceNumber(); // used for scancodecancel scancoderefund
        String batchNum = transactionInfo.getBatchNum();
        String traceNum = transactionInfo.getTraceNum();
        String transDate = transactionInfo.getTransDate(); // used for scancoderefund

        // Field map keyed by names the SDK API understands; each branch fills only the fields its
        // request needs.
        Map<String, String> params = new HashMap<>();

        switch (transactionType) {
            case "QR_TYPE": {
                params.put("F2_CARD_NUM", AmountUtil.formattedAmount(amount));
                params.put("F4_AMOUNT", AmountUtil.formattedAmount(amount));
                params.put("F22_POS_INPUT_STYLE", "040");
                params.put("F23_CARD_SERIAL", "001");
                params.put("F25_POS_COND_CODE", "31");
                params.put("F62_TERMINAL_STATUS", scanCodeId);
                // The payment request carries the scan code id in F62, and the returned record is
                // kept so onError can report the request that failed.
                recordMessage = transactionApi.sCanCodeOrder(params,
                        new com.brarenor.j8583.TransactionApiListener() {

                            @Override
                            public void onResult(IsoMessage response) {
                                // Codes 09 and 98 in field 39 are not treated as final: both start
                                // status polling instead of answering the caller. Any other code
                                // is converted to a Trans and returned directly.
                                switch (response.getValue(39).getValue()) {
                                    case "09": {
                                        searchOrder(response, scanCodeId, transactionApiListener);
                                        break;
                                    }
                                    case "98": {
                                        searchOrder(response, scanCodeId, transactionApiListener);
                                        break;
                                    }
                                    default: {
                                        Trans trans = TransactionUtils.isoMessageToTrans(response, null);
                                        transactionApiListener.onResult(new CILResponse(trans));
                                    }
                                }
                            }

                            @Override
                            public void onError(Exception ex) {
                                transactionApiListener.onError(
                                        TransactionUtils.assembleCILRequest(recordMessage.getRequest()), ex);
                            }
                        });
                break;
            }
            case "QR_CANCEL_TYPE": {
                params.put("F4_TRADE_MONEY", AmountUtil.formattedAmount(amount));
                params.put("F22_POS_INPUT_STYLE", "040");
                params.put("F23_CARD_SERIAL", "013");
                params.put("F25_POS_COND_CODE", "30");
                params.put("F61_1_BATCH_NO", batchNum);
                params.put("F61_2_SERIAL_NO", traceNum);
                // Cancellation identifies the original payment by its batch and trace numbers in
                // F61 and its reference number in F62.
                params.put("F62_TERMINAL_STATUS", referenceNumber);
                recordMessage = transactionApi.sCanCodeOrderRevoke(params,
                        new com.brarenor.j8583.TransactionApiListener() {

                            @Override
                            public void onResult(IsoMessage response) {
                                Trans trans = TransactionUtils.isoMessageToTrans(response, null);
                                transactionApiListener.onResult(new CILResponse(trans));
                            }

                            @Override
                            public void onError(Exception ex) {
                                transactionApiListener.onError(
                                        TransactionUtils.assembleCILRequest(recordMessage.getRequest()), ex);
                            }
                        });
                break;
            }

            case "QR_REFUND_TYPE": {
                params.put("F4_TRADE_MONEY", AmountUtil.formattedAmount(amount));
                params.put("F22_POS_INPUT_STYLE", "040");
                params.put("F23_CARD_SERIAL", "014");
                params.put("F25_POS_COND_CODE", "30");
                // Refund sends zeros for batch and serial and identifies the original by its
                // transaction date in F61 and its reference number in F62.
                params.put("F61_1_BATCH_NO", "000000");
                params.put("F61_2_SERIAL_NO", "000000");
                params.put("F61_3_TRADE_DATE", transDate);
                params.put("F62_TERMINAL_STATUS", referenceNumber);
                recordMessage = transactionApi.sCanCodeOrderRefund(params,
                        new TransactionApiListener() {

                            @Override
                            public void onResult(IsoMessage response) {
                                Trans trans = TransactionUtils.isoMessageToTrans(response, null);
                                transactionApiListener.onResult(new CILResponse(trans));
                            }

                            @Override
                            public void onError(Exception ex) {
                                transactionApiListener.onError(
                                        TransactionUtils.assembleCILRequest(recordMessage.getRequest()), ex);
                            }
                        });
                break;
            }
            default:
                break;
        }

    }

    /**
     * Periodic status query for a pending payment; time counts the queries issued, starting at 1,
     * and every run reuses the same params map.
     */
    static class SearchTimerTask extends TimerTask {

        Map<String, String> params;
        IsoMessage originalResponse;
        int time = 1;
        Callback<CILResponse> listener;

        public SearchTimerTask(Map<String, String> paramsNew, IsoMessage response,
                               Callback<CILResponse> listenr) {
            params = paramsNew;
            listener = listenr;
            originalResponse = response;
        }

        @Override
        public void run() {
            // Locks on the class, the same monitor for every task, so two runs never issue queries
            // at the same moment.
            synchronized (ScanCodeTrade.class) {
                transactionApi.sOrderQuery(params, new TransactionApiListener() {

                    @Override
                    public void onResult(IsoMessage response) {
                        TransactionUtils util = new TransactionUtils();
                        String value = TransactionUtils.getMessageValue(response, 39);
                        // Any code other than 09 or 98 is final: it goes to the caller, and both
                        // the task and the timer are cancelled so no further queries run.
                        if (!"09".equals(value) && !"98".equals(value)) {
                            Trans trans = TransactionUtils.isoMessageToTrans(response, null);
                            listener.onResult(new CILResponse(trans));
                            task.cancel();
                            timer.cancel();
                        } else if (time >= 6) {
                            // still pending after the last query: reverse the order
                            sendReversal(originalResponse, params, listener);
                            task.cancel();
                            timer.cancel();
                        }
                    }

                    @Override
                    public void onError(Exception ex) {
                        // A failed query stops polling at once instead of retrying on the next
                        // tick.
                        listener.onError(null, ex);
                        task.cancel();
                        timer.cancel();
                    }
                });
                // Incremented after the query is issued, so the callback sees the count as it
                // stands when the response arrives; with the 10-second period, a sixth query is
                // issued about 50 seconds after the first.
                time++;
            }
        }

    }

    /**
     * Builds the reversal from the original payment: the amount comes from the recorded request's
     * field 4, the reference from field 37, the batch from subfield index 1 of field 60, and the
     * serial from field 11. It writes into the task's params map, overwriting the query's F23 and
     * F25.
     */
    private static void sendReversal(IsoMessage response, Map<String, String> params,
                                     Callback<CILResponse> listener) {
        params.put("F4_TRADE_MONEY", recordMessage.getRequest().getValue(4).getValue());
        params.put("F23_CARD_SERIAL", "016");
        params.put("F25_POS_COND_CODE", "30");
        params.put("F62_TERMINAL_STATUS", response.getValue(37).getValue());
        String batchNo = ((IsoField) (response.getValue(60).getSubFields().get(1))).getValue();
        params.put("F61_1_BATCH_NO", batchNo);
        String value = response.getValue(11).getValue();
        params.put("F61_2_SERIAL_NO", value);
        transactionApi.sCanCodeOrderCancel(params, new TransactionApiListener() {

            @Override
            public void onResult(IsoMessage response) {
                // 撤销被拒：把应答交给调用方
                if (!"00".equals(TransactionUtils.getMessageValue(response, 39))) {
                    listener.onResult(new CILResponse(TransactionUtils.isoMessageToTrans(response, null)));
                }
            }

            @Override
            public void onError(Exception ex) {
                listener.onError(null, ex);
            }
        });
        // The original pending response goes to the caller right after the reversal is sent. The
        // reversal's own answer reaches the caller only through onError or when its field 39 is
        // not 00.
        Trans trans = TransactionUtils.isoMessageToTrans(response, null);
        listener.onResult(new CILResponse(trans));
    }

    /**
     * Builds a status query from the payment response and starts polling. When the scan code id
     * argument is empty, it returns before any timer exists, so the caller's callback is never
     * invoked.
     */
    private static void searchOrder(IsoMessage response, String scancodeId,
                                    Callback<CILResponse> listenr) {
        Map<String, String> paramsNew = new HashMap<>();
        paramsNew.put("F22_POS_INPUT_STYLE", response.getValue(22).getValue());
        if (TextUtils.isEmpty(scancodeId)) {
            return;
        }
        // The query type comes from the static scanCodeId: an id starting with 1 gives 025, and
        // any other gives 015.
        paramsNew.put("F23_CARD_SERIAL", scanCodeId.startsWith("1") ? "025" : "015");
        paramsNew.put("F25_POS_COND_CODE", "30");
        String str = response.getValue(60).getValue();
        // Field 60 holds the batch number at characters 2 to 7, so for example ab123456cd gives
        // 123456. A value shorter than 8 characters is used whole, and an empty one becomes
        // 000000.
        if (!TextUtils.isEmpty(str) && str.length() >= 8) {
            str = str.substring(2, 8);
        }
        paramsNew.put("F61_1_BATCH_NO", TextUtils.isEmpty(str) ? "000000" : str);

        // The serial number comes from field 11, with 000000 used when it is empty or when reading
        // it throws any exception.
        try {
            paramsNew.put("F61_2_SERIAL_NO",
                    TextUtils.isEmpty(response.getValue(11).getValue()) ? "000000" : response
                            .getValue(11).getValue());
        } catch (Exception e) {
            paramsNew.put("F61_2_SERIAL_NO", "000000");
        }
        // Replaces the static timer and task; the first query runs at once and then every 10
        // seconds until the task cancels itself.
        timer = new Timer();
        task = new SearchTimerTask(paramsNew, response, listenr);
        timer.schedule(task, 0, 10000);
    }

}
