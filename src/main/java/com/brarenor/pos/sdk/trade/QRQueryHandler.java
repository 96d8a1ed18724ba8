/*
 * Polls an order-query service for a QR transaction at fixed intervals on a dedicated background
 * thread, and reports the outcome to a caller-supplied callback. scheduleTask builds a fresh
 * HandlerThread and Handler and queues one delayed QUERY message per allowed attempt. Each message
 * runs startQuery, which sends an asynchronous query whose callbacks decide whether to report,
 * keep waiting or, after a last "09" answer, send a cancel through voidQr. The current Handler
 * identifies the live session: callbacks compare it with the Handler they captured and drop their
 * result if scheduleTask or quit has replaced it, and all shared state is guarded by this object's
 * monitor.
 */
package com.brarenor.pos.sdk.trade;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.brarenor.j8583.TransactionApiListener;
import com.brarenor.j8583.type.IsoMessage;
import com.brarenor.j8583.type.RecordMessage;
import com.brarenor.j8583.util.AmountUtil;
import com.brarenor.pos.listener.Callback;
import com.brarenor.pos.sdk.CILResponse;
import com.brarenor.pos.sdk.constant.Config;
import com.brarenor.pos.sdk.manage.ManageApi;
import com.brarenor.pos.sdk.model.TransactionInfo;
import com.brarenor.pos.sdk.util.TransactionUtils;

import java.util.HashMap;
import java.util.Map;

public class QRQueryHandler {
    private static final String TAG = "QRQueryHandler";

    /**
     * Request of the most recent query, kept so that a final query error can hand the assembled
     * request to the listener.
     */
    private RecordMessage recordMessage;

    private static final int QUERY = 0x123;

    private static volatile QRQueryHandler instance = null;

    private HandlerThread handlerThread;
    private Handler messageHandler;
    private Callback<CILResponse> listener;

    public static QRQueryHandler getInstance() {
        if (instance == null) {
            synchronized (QRQueryHandler.class) {
                if (instance == null) {
                    instance = new QRQueryHandler();
                }
            }
        }
        return instance;
    }

    private QRQueryHandler() {

    }

    /**
     * Any session still running is torn down first through quit, which clears its listener without
     * notifying it.
     */
    public synchronized void scheduleTask(TransactionInfo transactionInfo, Callback<CILResponse> listener) {
        if (handlerThread != null) {
            quit();
        }
        handlerThread = new HandlerThread(TAG);
        handlerThread.start();
        messageHandler = new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case QUERY: {
                        TransactionInfo transactionInfo = (TransactionInfo) msg.obj;
                        startQuery(transactionInfo);
                    }
                    break;
                    default:
                        break;
                }
            }
        };
        this.listener = listener;

        int time = transactionInfo.getLimitTime();
        long interval = transactionInfo.getPeriod();

        // Delays are period times the attempt number, so limitTime 3 with period 2000 queues
        // queries at 2000, 4000 and 6000 ms; a limitTime of zero or less queues nothing.
        for (; time > 0; time--) {
            Message msg = Message.obtain();
            msg.what = QUERY;
            msg.obj = transactionInfo;
            messageHandler.sendMessageDelayed(msg, interval * time);
        }

    }

    private void startQuery(final TransactionInfo transactionInfo) {
        final Handler owner;
        synchronized (this) {
            owner = messageHandler;
        }
        // Drops messages from a Handler that has since been replaced or cleared, so an old
        // session's queued query never runs against the new one.
        if (owner == null || owner.getLooper() != Looper.myLooper()) {
            return;
        }
        final Map<String, String> params = new HashMap<>();
        params.put("F22_POS_INPUT_STYLE", transactionInfo.getPosTnputStyle());
        params.put("F23_CARD_SERIAL", "005");
        params.put("F25_POS_COND_CODE", "30");

        String batchNum = transactionInfo.getBatchNum();
        String traceNum = transactionInfo.getTraceNum();
        // An empty batch or trace number is sent as "000000".
        params.put("F61_1_BATCH_NO", TextUtils.isEmpty(batchNum) ? "000000" : batchNum);
        params.put("F61_2_SERIAL_NO", TextUtils.isEmpty(traceNum) ? "000000" : traceNum);


        recordMessage = ManageApi.getManageApi().getTransactionApi().sOrderQuery(params, new TransactionApiListener() {
            @Override
            public void onResult(IsoMessage response) {
                synchronized (QRQueryHandler.this) {
                    if (messageHandler != owner) {
                        return;
                    }
                    // Field 39 holds the response code; any code other than "09" is taken as
                    // final, reported and ends the session.
                    String respCode = TransactionUtils.getMessageValue(response, 39);
                    if (!"09".equals(respCode)) {
                        if (listener != null) {
                            listener.onResult(new CILResponse(TransactionUtils.isoMessageToTrans(response, respCode)));
                        }
                        quit();
                        return;
                    }

                    // 如果已经达到查询次数最大值，停止查询。并进行撤销
                    if (messageHandler != null && !messageHandler.hasMessages(QUERY)) {
                        if (listener != null) {
                            listener.onResult(new CILResponse(TransactionUtils.isoMessageToTrans(response, respCode)));
                        }
                        if ("09".equals(respCode)) {
                            voidQr(params, transactionInfo);
                        } else {
                            quit();
                        }
                    }
                }

            }

            @Override
            public void onError(Exception ex) {
                synchronized (QRQueryHandler.this) {
                    if (messageHandler != owner) {
                        return;
                    }
                    // 如果已经达到查询次数最大值，停止查询
                    if (messageHandler != null && !messageHandler.hasMessages(QUERY)) {
                        if (listener != null) {
                            listener.onError(TransactionUtils.assembleCILRequest(recordMessage.getRequest()), ex);
                        }
                        quit();
                    }
                }
            }
        });
    }

    private void voidQr(Map<String, String> params, TransactionInfo transactionInfo) {
        // Reuses the query's parameter map, adding the amount and reference number and switching
        // the card serial field to "016". Batch and trace are copied as they are, without the
        // "000000" default.
        params.put("F4_TRADE_MONEY", AmountUtil.formattedAmount(transactionInfo.getAmount(), Config.IsoMsg.CURR_EXPONENT));
        params.put("F23_CARD_SERIAL", "016");
        params.put("F25_POS_COND_CODE", "30");
        params.put("F62_TERMINAL_STATUS", transactionInfo.getReferenceNumber());
        params.put("F61_1_BATCH_NO", transactionInfo.getBatchNum());
        params.put("F61_2_SERIAL_NO", transactionInfo.getTraceNum());

        // Captured so the cancel callbacks can tell whether this session is still the current one.
        final Handler owner = messageHandler;
        ManageApi.getManageApi().getTransactionApi().sCanCodeOrderCancel(params, new TransactionApiListener() {
            @Override
            public void onResult(IsoMessage response) {
                // A response code of "00" sends nothing more to the listener, since the "09"
                // response was already delivered before the cancel began.
                String respCode = TransactionUtils.getMessageValue(response, 39);
                synchronized (QRQueryHandler.this) {
                    // 撤销被拒：把应答交给调用方
                    if (!"00".equals(respCode) && messageHandler == owner && listener != null) {
                        listener.onResult(new CILResponse(TransactionUtils.isoMessageToTrans(response, respCode)));
                    }
                }
                quitIfCurrent(owner);
            }

            @Override
            public void onError(Exception ex) {
                synchronized (QRQueryHandler.this) {
                    if (messageHandler == owner && listener != null) {
                        listener.onError(null, ex);
                    }
                }
                quitIfCurrent(owner);
            }
        });
    }

    /**
     * Lets a late cancel callback stop only its own session and leave one started afterwards by
     * scheduleTask running.
     */
    private synchronized void quitIfCurrent(Handler owner) {
        if (messageHandler == owner) {
            quit();
        }
    }

    public synchronized void quit() {
        if (messageHandler != null) {
            messageHandler.removeCallbacksAndMessages(QUERY);
            messageHandler = null;
        }
        // Quitting the looper discards its pending delayed messages, so no further queries run.
        if (handlerThread != null && handlerThread.isAlive()) {
            handlerThread.quit();
            handlerThread = null;
        }
        // Clearing the listener makes any callback that still arrives for this session report
        // nothing.
        listener = null;
    }

    public synchronized void cancelFromUser() {
        if (listener != null) {
            // The user is notified before quit clears the listener; after quit nothing would be
            // delivered.
            listener.onError(null, new Exception("User's canceled"));
        }
        quit();
    }

}
