/*
 * Sends scan-code (QR) order, revoke, query and refund requests through an SdkTransactionApi,
 * choosing the request by transaction type. For each type it fills a map of ISO 8583 field values
 * and turns the IsoMessage reply into a Trans wrapped in a CILResponse for the caller's callback.
 * A query schedules a Timer task that keeps sending order queries until the response code is no
 * longer "09" or "98" or the poll limit is reached; when the limit is hit on "09" it also sends a
 * cancel. The api, the last RecordMessage, the timer and the task are static, so each call
 * overwrites what an earlier call left there.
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
     * Hold the timer and task of the most recent searchOrder call. Each task also keeps its own
     * timer in a field, so replacing these statics does not change which timer a running task
     * cancels.
     */
    private static volatile Timer timer;
    private static volatile SearchTimerTask task;
    private static String scanCodeId;
    /**
     * The error listeners read this static when the error arrives, so they report whichever
     * RecordMessage was stored last.
     */
    private static RecordMessage recordMessage;
    private static SdkTransactionApi transactionApi;

    @Override
    public void cardTrade(CardInfo posCardInfo, TransactionInfo transactionInfo, SdkTransactionApi transactionApi, final Callback<CILResponse> transactionApiListener) {
        // Both null checks report through onError with a null request and return before any static
        // field is written.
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

        // Stored statically because SearchTimerTask and sendReversal run in static context and
        // reach the api only through this field; searchOrder therefore depends on an earlier
        // cardTrade having set it.
        ScanCodeTrade.transactionApi = transactionApi;
        String amount = transactionInfo.getAmount();
        String transactionType = transactionInfo.getTransactionType();
        scanCodeId = transactionInfo.getScanCodeId();
        String referenceNumber = transactionInfo.getReferenceNumber();
        String batchNum = transactionInfo.getBatchNum();
        String traceNum = transactionInfo.getTraceNum();
        String transDate = transactionInfo.getTransDate();
        Map<String, String> params = new HashMap<>();

        // A String switch throws NullPointerException on a null type, and a type matching no case
        // ends without any callback.
        switch (transactionType) {

            // 被扫生成订单号
            case "QR_TYPE":

                params.put("F2_CARD_NUM", AmountUtil.formattedAmount(amount));
                params.put("F4_AMOUNT", AmountUtil.formattedAmount(amount));
                params.put("F22_POS_INPUT_STYLE", "040");
                params.put("F23_CARD_SERIAL", "001");
                params.put("F25_POS_COND_CODE", "31");
                params.put("F62_TERMINAL_STATUS", scanCodeId);

                // The returned record is kept so that onError can rebuild the request with
                // assembleCILRequest for the caller.
                recordMessage = transactionApi.sCanCodeOrder(params, new TransactionApiListener() {
                    @Override
                    public void onResult(IsoMessage response) {

                        Trans trans = TransactionUtils.isoMessageToTrans(response, null);
                        transactionApiListener.onResult(new CILResponse(trans));
                    }

                    @Override
                    public void onError(Exception ex) {

                        transactionApiListener.onError(TransactionUtils.assembleCILRequest(recordMessage.getRequest()), ex);
                    }
                });
                break;

            // 撤销
            case "QR_CANCEL_TYPE":

                params.put("F4_TRADE_MONEY", AmountUtil.formattedAmount(amount));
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

                        transactionApiListener.onError(TransactionUtils.assembleCILRequest(recordMessage.getRequest()), ex);
                    }
                });
                break;

            // 查询
            case "QR_QUERY_TYPE":

                // The params map built above goes unused here; searchOrder builds its own map and
                // starts polling.
                searchOrder(transactionInfo, transactionApiListener);

                break;

            // 退货
            case "QR_REFUND_TYPE":

                params.put("F4_TRADE_MONEY", AmountUtil.formattedAmount(amount));
                params.put("F22_POS_INPUT_STYLE", "040");
                params.put("F23_CARD_SERIAL", "014");
                params.put("F25_POS_COND_CODE", "30");
                params.put("F61_1_BATCH_NO", NfcCardTrade.ORIGNALBITCHNUM);
                params.put("F61_2_SERIAL_NO", NfcCardTrade.ORIGNALBITCHNUM);
                params.put("F61_3_TRADE_DATE", transDate);
                params.put("F62_TERMINAL_STATUS", referenceNumber);

        // The refund's RecordMessage is not stored, so its onError passes a null request instead
        // of an assembled one.
        transactionApi.sCanCodeOrderRefund(params, new TransactionApiListener() {
            @Override
            public void onResult(IsoMessage response) {

                Trans trans = TransactionUtils.isoMessageToTrans(response, null);
                transactionApiListener.onResult(new CILResponse(trans));

            }

            @Override
            public void onError(Exception ex) {

                transactionApiListener.onError(null, ex);

            }
        });
                break;

        }
    }

    // 轮询查询任务
    static class SearchTimerTask extends TimerTask {

        /**
         * The same map is reused by every poll and is modified in place by sendReversal.
         */
        Map<String, String> params;
        // 轮询次数
        int time = 1;
        Callback<CILResponse> listener;
        TransactionInfo originalTransInfo;
        int limitTime;
        Timer timer;
        /**
         * Inside the anonymous listener, this refers to the listener, so this field gives the
         * listener a way to cancel the enclosing TimerTask.
         */
        SearchTimerTask task = this;

        /**
         * limitTime is read once here, so later changes to transactionInfo do not change the poll
         * limit.
         */
        public SearchTimerTask(Map<String, String> params, TransactionInfo transactionInfo, Callback<CILResponse> listenr) {
            this.params = params;
            this.listener = listenr;
            this.originalTransInfo = transactionInfo;
            this.limitTime = transactionInfo.getLimitTime();
        }

        @Override
        public void run() {
            // Locking on the class serialises runs of every SearchTimerTask together with the
            // shared static state they use.
            synchronized (ScanCodeTrade.class) {

                transactionApi.sOrderQuery(params, new TransactionApiListener() {
                    @Override
                    public void onResult(IsoMessage response) {

                        TransactionUtils transactionUtils = new TransactionUtils();
                        // 响应码不是订单处理中 并且 不是用户支付中,将响应返回给客户端, 任务结束
                        if (!"09".equals(transactionUtils.getMessageValue(response, 39)) &&
                                !"98".equals(transactionUtils.getMessageValue(response, 39))) {

                            // Any code other than "09" or "98" is final. Cancelling both the task
                            // and its timer stops further runs and ends the timer thread.
                            Trans trans = TransactionUtils.isoMessageToTrans(response, null);
                            listener.onResult(new CILResponse(trans));
                            task.cancel();
                            timer.cancel();

                            // 到达轮询上限,无论订单是否在处理中都将当前结果返回给调用方, 任务结束
                        } else if (time >= limitTime) {

                            // 订单处于处理中,发送撤消
                            if ("09".equals(transactionUtils.getMessageValue(response, 39))) {
                                // The cancel changes the shared params and is sent before the
                                // query result is returned. If the cancel is rejected, the
                                // listener receives a second onResult.
                                sendReversal(originalTransInfo, params, listener);

                                Trans trans = TransactionUtils.isoMessageToTrans(response, null);
                                listener.onResult(new CILResponse(trans));
                                task.cancel();
                                timer.cancel();

                            } else {
                                // A "98" reply at the limit is returned as it is, with no cancel
                                // sent.
                                Trans trans = TransactionUtils.isoMessageToTrans(response, null);
                                listener.onResult(new CILResponse(trans));

                                task.cancel();
                                timer.cancel();
                            }
                        }
                    }

                    @Override
                    public void onError(Exception ex) {

                        // Any query error stops polling at once. It is reported with a null
                        // request.
                        listener.onError(null, ex);
                        task.cancel();
                        timer.cancel();
                    }
                });

                // 累加次数
                time++;

            }
        }
    }

    /**
     * 发送撤销方法
     */
    private static void sendReversal(TransactionInfo transactionInfo, Map<String, String> params, Callback<CILResponse> listener) {

        // Overwrites the query's fields in the same map. F22 stays as the query's input style, and
        // every other field carries the original transaction's values.
        params.put("F4_TRADE_MONEY", AmountUtil.formattedAmount(transactionInfo.getAmount()));
        params.put("F23_CARD_SERIAL", "016");
        params.put("F25_POS_COND_CODE", "30");
        params.put("F62_TERMINAL_STATUS", transactionInfo.getReferenceNumber());
        params.put("F61_1_BATCH_NO", transactionInfo.getBatchNum());
        params.put("F61_2_SERIAL_NO", transactionInfo.getTraceNum());

        // An approved cancel ("00") triggers no callback. Only a rejection or an error reaches the
        // listener.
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

    }


    /**
     * 对"订单处理中"和"用户支付中"的订单进行轮询查询, 将查询结果返回到调用方
     */

    public static void searchOrder(TransactionInfo transactionInfo, Callback<CILResponse> listenr) {

        Map<String, String> params = new HashMap<>();
        // The name getPosTnputStyle is used as declared. Its value is copied straight into F22.
        params.put("F22_POS_INPUT_STYLE", transactionInfo.getPosTnputStyle());

        // With an empty scan-code id nothing is scheduled, and the listener is never called.
        if (!TextUtils.isEmpty(transactionInfo.getScanCodeId())) {

            // For example, an id starting with "1" gives F23 "025", and any other non-empty id
            // gives "015".
            params.put("F23_CARD_SERIAL", transactionInfo.getScanCodeId().startsWith("1") ? "025" : "015");
            params.put("F25_POS_COND_CODE", "30");


            String batchNum = transactionInfo.getBatchNum();
            // A missing batch or trace number is sent as "000000".
            params.put("F61_1_BATCH_NO", TextUtils.isEmpty(batchNum) ? "000000" : batchNum);
            // An exception thrown while reading the trace number also falls back to "000000".
            try {
                params.put("F61_2_SERIAL_NO", TextUtils.isEmpty(transactionInfo.getTraceNum()) ? "000000" : transactionInfo.getTraceNum());
            } catch (Exception e) {

                params.put("F61_2_SERIAL_NO", "000000");

            }

            // Replaces the static timer and task. A timer from an earlier search keeps running on
            // its own task until that task cancels it.
            timer = new Timer();
            task = new SearchTimerTask(params, transactionInfo, listenr);
            task.timer = timer;
            // Delay 0 runs the first query at once. Later runs follow at getPeriod() milliseconds
            // of fixed delay until the task cancels the timer.
            timer.schedule(task, 0, transactionInfo.getPeriod());

        }
    }
}
