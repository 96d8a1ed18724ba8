/*
 * Runs card-less follow-up transactions through an SdkTransactionApi. cardTrade checks its inputs,
 * copies TransactionInfo values into a map keyed by ISO 8583 field names, and dispatches by
 * transaction type to a DCC-to-EDC transfer, a tip, a tip cancel, or an electronic-signature
 * upload. The three asynchronous requests pass their IsoMessage reply to the caller's Callback as
 * a CILResponse. The signature upload reads an image file into hex and sends it either as one
 * message with up to three resends or, at 800 bytes or more, as numbered chunks sent in order on a
 * worker thread. The last request, the chunk list and two retry counters live in fields shared by
 * every call on the same instance.
 */
package com.brarenor.pos.sdk.trade;

import android.text.TextUtils;
import android.util.Log;

import com.brarenor.j8583.SdkTransactionApi;
import com.brarenor.j8583.TransactionApiListener;
import com.brarenor.j8583.type.IsoMessage;
import com.brarenor.j8583.type.SocketResponse;
import com.brarenor.j8583.util.AmountUtil;
import com.brarenor.j8583.util.HexCodec;
import com.brarenor.pos.bean.CardInfo;
import com.brarenor.pos.listener.Callback;
import com.brarenor.pos.sdk.CILResponse;
import com.brarenor.pos.sdk.model.Trans;
import com.brarenor.pos.sdk.model.TransactionInfo;
import com.brarenor.pos.sdk.util.TransactionUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class WithoutCardTrade implements TradeApi {

    private static final String TAG = "WithoutCardTrade";
    /**
     * Set from the cardTrade argument once that argument is checked to be non-null.
     */
    SdkTransactionApi transactionApi;
    /**
     * Message returned by the most recent asynchronous request; the error handlers turn it into
     * the request part of the error reported to the caller.
     */
    private IsoMessage request;
    private Trans transaction;
    /**
     * One parameter map per signature chunk, in send order; preMultiFilesUpload rebuilds it and
     * the upload thread reads it by index.
     */
    private List<Map<String, String>> allTasks = new LinkedList<Map<String, String>>();
    /**
     * Byte size of one signature chunk, and also the threshold between single-message and chunked
     * upload.
     */
    private static final int MAX_PACKAGE_LENGTH = 800;
    /**
     * Resends used by the single-message upload; reset to 0 when that upload gives up.
     */
    private int singleFileUpLoad = 0;
    /**
     * Restarts used by the chunked upload, counted across every restart of the chunk sequence.
     */
    private int multiFileUpLoad = 0;

    /**
     * Checks inputs, builds the field map and starts one request chosen by transactionType;
     * results arrive later through transactionApiListener, never as a return value.
     */
    @Override
    public void cardTrade(CardInfo posCardInfo, TransactionInfo transactionInfo, SdkTransactionApi transactionApi,
                          Callback<CILResponse> transactionApiListener) {

        // A missing transactionInfo or transactionApi is reported through onError with a null
        // request, and nothing is sent.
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
        this.transactionApi = transactionApi;

        String amount = transactionInfo.getAmount();
        String transactionType = transactionInfo.getTransactionType();
        String referenceNumber = transactionInfo.getReferenceNumber();
        String revAuthCode = transactionInfo.getRevAuthCode();
        String batchNum = transactionInfo.getBatchNum();
        String traceNum = transactionInfo.getTraceNum();
        String cardNum = transactionInfo.getCardNum();
        String billingAmt = transactionInfo.getBillingAmt();
        String transCurr = transactionInfo.getTransCurr();
        String billingCurr = transactionInfo.getBillingCurr();
        String transDatetime = transactionInfo.getTransDatetime();
        String original = transactionInfo.getOriginal();
        String jbgPath = transactionInfo.getJbgPath();
        String additionalResData = transactionInfo.getAdditionalResData();
        String localTransDate = transactionInfo.getLocalTransDate();
        String localTransTime = transactionInfo.getLocalTransTime();
        String reservedPrivate = transactionInfo.getReservedPrivate();

        // Keys name ISO 8583 fields; the amount, trace number, reference number and batch number
        // each go under two different keys.
        Map<String, String> params = new HashMap<>();
        params.put("F2_CARD_NUM", cardNum);
        params.put("F37_RET_REF_NUM", referenceNumber);
        // The raw amount goes through AmountUtil.formattedAmount before being stored under both
        // F4_AMOUNT and F4_TRADE_MONEY.
        params.put("F4_AMOUNT",AmountUtil.formattedAmount(amount));
        params.put("F6_CUT_AMOUNT", billingAmt);
        params.put("F38_AUTH_CODE", revAuthCode);
        params.put("F49_TRANSACTION_CURRENCY_CODE", transCurr);
        params.put("F51_CARDHOLDER_CURRENCY_CODE", billingCurr);
        params.put("F61_1_BATCH_NO", batchNum);
        params.put("F61_2_SERIAL_NO", traceNum);
        params.put("F4_TRADE_MONEY", AmountUtil.formattedAmount(amount));
        params.put("F11_SERIAL_NUM", traceNum);
        params.put("F37_REF_ID", referenceNumber);
        params.put("F60_1_BATCH_NO", batchNum);
        // additionalResData is cut into two 11-character pieces, positions 0 to 10 and 11 to 21; a
        // non-empty value shorter than 22 characters makes substring throw
        // StringIndexOutOfBoundsException.
        params.put("FF03", TextUtils.isEmpty(additionalResData) ? "" : additionalResData.substring(0, 11));
        params.put("FF04", TextUtils.isEmpty(additionalResData) ? "" : additionalResData.substring(11, 22));

        // 指定当前的年份
        Date curDate = new Date();
        // localTransDate and localTransTime carry no year, so the device's current four-digit year
        // is put in front of them to form FF06.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy", Locale.getDefault());
        String strCurDate = formatter.format(curDate);
        params.put("FF06", strCurDate + localTransDate + localTransTime);

        params.put("FF07", revAuthCode);
        params.put("FF0A", transCurr);
        params.put("FF40", reservedPrivate);
        // 交易日期
        String formatTime = transDatetime;
        // A value of four or more characters keeps only its first four; an empty or shorter value
        // is replaced by today's month and day in MMdd form.
        if (!TextUtils.isEmpty(formatTime) && formatTime.length() >= 4) {
            formatTime = formatTime.substring(0, 4);
        } else {
            formatTime = new SimpleDateFormat("MMdd", Locale.getDefault()).format(new Date());
        }
        params.put("F61_3_TRADE_DATE", formatTime);

        // transactionType must be non-null, because a switch on a null String throws
        // NullPointerException; any type not listed sends nothing and never calls back.
        switch (transactionType) {
            case "DCC2EDC_TYPE":
                // request is assigned from this call's return value and onError reads the field,
                // so an error report carries the most recently built message.
                request = transactionApi.mDCCTransferEDC(params, new TransactionApiListener() {
                    @Override
                    public void onResult(IsoMessage response) {

                        Trans trans = TransactionUtils.isoMessageToTrans(response, null);
                        transactionApiListener.onResult(new CILResponse(trans));
                    }

                    @Override
                    public void onError(Exception ex) {
                        transactionApiListener.onError(TransactionUtils.assembleCILRequest(request), ex);
                    }
                });
                break;
            case "TIP_TAKE_TYPE":
                request = transactionApi.tips(params, new TransactionApiListener() {
                    @Override
                    public void onResult(IsoMessage response) {

                        Trans trans = TransactionUtils.isoMessageToTrans(response, null);
                        transactionApiListener.onResult(new CILResponse(trans));
                    }

                    @Override
                    public void onError(Exception ex) {
                        transactionApiListener.onError(TransactionUtils.assembleCILRequest(request), ex);
                    }
                });
                break;
            case "TIP_REVOKE_TYPE":
                request = transactionApi.tipsCancels(params, new TransactionApiListener() {
                    @Override
                    public void onResult(IsoMessage response) {

                        Trans trans = TransactionUtils.isoMessageToTrans(response, null);
                        transactionApiListener.onResult(new CILResponse(trans));
                    }

                    @Override
                    public void onError(Exception ex) {
                        transactionApiListener.onError(TransactionUtils.assembleCILRequest(request), ex);
                    }
                });
                break;
            case "UPLOAD_ELECTROIC_SIGN_TYPE":
                // A missing or unreadable signature file surfaces here as IOException and is
                // reported with a null request.
                try {
                    uploadElectricFile(params, original, jbgPath, transactionApi,  transactionApiListener);
                } catch (IOException e) {
                    e.printStackTrace();
                    transactionApiListener.onError(null, e);
                }
                break;
        }


    }

    /**
     * Loads the signature file into F62_TERMINAL_STATUS as hex, then decodes it back to bytes only
     * to measure its size and choose the sending path.
     */
    private void uploadElectricFile(final Map<String, String> params, String original, String jbgPath, SdkTransactionApi transactionApi,
                                    Callback<CILResponse> transactionApiListener) throws IOException {

        initParams(params, original, jbgPath);
        String electricSign = params.get("F62_TERMINAL_STATUS");

        byte[] bytes = HexCodec.hexDecode(electricSign);
        // A 799-byte file goes in one message; a 2000-byte file goes as three chunks.
        if (bytes.length < MAX_PACKAGE_LENGTH) {
            singleFileUpload(params, transactionApi, transactionApiListener);
        } else {
            preMultiFilesUpload(bytes, params);
            multiFilesUpload(transactionApi, transactionApiListener);

        }
    }

    /**
     * Sets FF01 to a transaction label chosen by where the upload came from, then reads the file
     * at jbgPath; original must be non-null for the switch, and origins not listed or without a
     * label leave FF01 unset.
     */
    private void initParams(Map<String, String> params, String original, String jbgPath) throws IOException {
        switch (original) {
            case "from_consume_activity":
                params.put("FF01", "消费");
                break;
            case "from_qr_activity":
                params.put("FF01", "消费");
                break;
            case "from_qr_cancel_activity":
                params.put("FF01", "消费撤销");
                break;
            case "from_backout_activity":
                params.put("FF01", "消费撤销");
                break;
            case "from_refund_activity":
                params.put("FF01", "退货");
                break;
            case "from_qr_refund_activity":
                break;
            case "from_pre_auth_activity":
                params.put("FF01", "预授权");
                break;
            case "from_pre_auth_cancel_activity":
                params.put("FF01", "预授权撤销");
                break;
            case "from_pre_auth_complete_activity":
                params.put("FF01", "预授权完成");
                break;
            case "from_pre_auth_complete_cancel_activity":
                params.put("FF01", "预授权完成撤销");
                break;
            case "from_balance_activity":
                break;
            case "from_tip_take_activity":
                break;
            case "from_tip_revoke_activity":
                break;
        }
        byte[] buf = new byte[0];
        int readNum;
        int length = 0;
        File file;
        try {
            file = new File(jbgPath);
            FileInputStream inputStream = new FileInputStream(file);
            // The buffer is sized from file.length(), and the loop keeps reading until the buffer
            // is full or read returns -1, since one read may return fewer bytes than asked.
            buf = new byte[(int) file.length()];

            while (length < buf.length && (readNum = inputStream.read(buf, length, buf.length - length)) != -1) {
                length += readNum;
            }
        } catch (Exception e) {
            throw e;
        }
        // Only the bytes actually read are encoded, so a file shorter than its reported length
        // yields a shorter hex string.
        String electricSignIn = HexCodec.hexEncode(buf, 0, length);
        params.put("F62_TERMINAL_STATUS", electricSignIn);
    }

    /**
     * Sends the whole signature as one message with F60_3 set to 800; a reply whose field 39 is
     * not 00, or a transport error, resends the same map.
     */
    private void singleFileUpload(final Map<String, String> param, final SdkTransactionApi transactionApi,
                                  final Callback<CILResponse> transactionApiListener) {

        param.put("F60_3_NETWORK_MANAGE_CODE", "800");
        request=transactionApi.elecSignUpper(param, new TransactionApiListener() {
            @Override
            public void onResult(IsoMessage response) {
                if ("00".equals(TransactionUtils.getMessageValue(response, 39))) {

                    Trans trans = TransactionUtils.isoMessageToTrans(response, null);
                    transactionApiListener.onResult(new CILResponse(trans));
                } else {
                    // The counter allows three resends, so four attempts in total; after that it
                    // is reset to 0 and the last reply goes to the caller as a normal result, not
                    // as an error.
                    if(singleFileUpLoad<3) {
                        singleFileUpLoad++;
                        singleFileUpload(param, transactionApi, transactionApiListener);
                    }else {
                        singleFileUpLoad=0;
                        Trans trans = TransactionUtils.isoMessageToTrans(response, null);
                        transactionApiListener.onResult(new CILResponse(trans));
                    }
                }
            }

            @Override
            public void onError(Exception ex) {
                // Transport errors use the same counter as rejected replies, so both together are
                // limited to three resends.
                if(singleFileUpLoad<3) {
                    singleFileUpLoad++;
                    singleFileUpload(param, transactionApi, transactionApiListener);
                }else {
                    singleFileUpLoad=0;
                    transactionApiListener.onError(TransactionUtils.assembleCILRequest(request), ex);
                }
            }
        });
    }

    /**
     * Splits the bytes into chunks of MAX_PACKAGE_LENGTH and fills allTasks with one parameter map
     * per chunk.
     */
    private void preMultiFilesUpload(byte[] bytes, Map<String, String> param) {

        // The count is a rounded-up division: 2000 bytes give 2000 / 800 = 2 with 400 left over,
        // so three chunks of 800, 800 and 400 bytes.
        int pkgCount = bytes.length / MAX_PACKAGE_LENGTH;
        if (bytes.length % MAX_PACKAGE_LENGTH != 0) {
            pkgCount++;
        }

        List<String> packMessage = new ArrayList<>();
        for (int i = 0; i < pkgCount; i++) {
            if (i != pkgCount - 1) {
                packMessage.add(HexCodec.hexEncode(bytes, i * MAX_PACKAGE_LENGTH, MAX_PACKAGE_LENGTH));
            } else {
                // The last chunk takes whatever remains after the full chunks, which is a full 800
                // bytes when the length is an exact multiple.
                packMessage.add(HexCodec.hexEncode(bytes, i * MAX_PACKAGE_LENGTH, bytes.length - i * MAX_PACKAGE_LENGTH));
            }
        }

        // 存放要发送的所有请求数据
        allTasks.clear();

        Map<String, String> params;
        for (int i = 0; i < pkgCount; i++) {

            // F60_3 numbers the chunks from 801 upward, so chunk indices 0, 1 and 2 get 801, 802
            // and 803.
            param.put("F60_3_NETWORK_MANAGE_CODE", String.format(Locale.getDefault(),"80%d",i + 1));
            param.put("F62_TERMINAL_STATUS", packMessage.get(i));

            // F60_4_TERMINAL_READ_ABILITY 字段上最后一次传递为9否则为8.
            if (i == pkgCount - 1) {
                param.put("F60_4_TERMINAL_READ_ABILITY", "9");
            } else {
                param.put("F60_4_TERMINAL_READ_ABILITY", "8");
            }

            // The shared param map is overwritten on each pass, so every task gets its own copy;
            // the caller's map is left holding the last chunk's values.
            params = new HashMap<>();
            params.putAll(param);
            allTasks.add(params);
        }
    }


    /**
     * Sends the chunks in allTasks one after another on a new thread using blocking calls that
     * return a SocketResponse, so the caller's callbacks run on that thread.
     */
    private void multiFilesUpload(final SdkTransactionApi transactionApi, final Callback<CILResponse> transactionApiListener) {

        // 开启一个线程循环访问服务器
        new Thread(new Runnable() {
            @Override
            public void run() {

                // 当前任务序号
                final int[] curTaskNum = {0};
                // 遍历发送每个请求

                Map<String, String> params = allTasks.get(curTaskNum[0]);
                // 序号越界（包括重试时置为 -2）时取 null 结束循环
                for (; params != null && curTaskNum[0] >= 0 && curTaskNum[0] <= allTasks.size() - 1;
                               params = (++curTaskNum[0] >= 0 && curTaskNum[0] < allTasks.size()) ? allTasks.get(curTaskNum[0]) : null) {
                    // Chunk 0 goes through elecSignUpper and later chunks through
                    // partOfElecSignUpper; a null response, a reply that is not 00, or an
                    // exception each counts as a failure.
                    if (0 == curTaskNum[0]) {
                        SocketResponse socketResponse = transactionApi.elecSignUpper(params);
                        if (socketResponse == null) {
                            // Once three restarts have been used, a null response is reported as
                            // onError with both arguments null.
                            if (multiFileUpLoad >= 3) {
                                transactionApiListener.onError(null, null);
                                return;
                            } else {
                                multiFileUpLoad++;
                                // A restart launches a new thread that begins again at chunk 0;
                                // setting the index to -2 makes the loop's increment give -1,
                                // which fails the loop condition, so this thread stops without
                                // sending further chunks.
                                multiFilesUpload(transactionApi, transactionApiListener);
                                curTaskNum[0] = -2;
                            }
                        } else if (socketResponse.getResponse() != null) {
                            // A 00 reply to chunk 0 only lets the loop move on to chunk 1.
                            if ("00".equals(TransactionUtils.getMessageValue(socketResponse.getResponse(), 39))) {
                            } else {
                                if (multiFileUpLoad >= 3) {
                                    // A rejected reply after three restarts is handed over as a
                                    // normal result that carries the server's response code.
                                    Trans trans = TransactionUtils.isoMessageToTrans(socketResponse.getResponse(), null);
                                    transactionApiListener.onResult(new CILResponse(trans));
                                    return;
                                } else {
                                    multiFileUpLoad++;
                                    multiFilesUpload(transactionApi, transactionApiListener);
                                    curTaskNum[0] = -2;
                                }
                            }
                        } else if (socketResponse.getEx() != null) {
                            if (multiFileUpLoad >= 3) {
                                transactionApiListener.onError(null, null);
                                return;
                            } else {
                                multiFileUpLoad++;
                                multiFilesUpload(transactionApi, transactionApiListener);
                                curTaskNum[0] = -2;
                            }
                        }
                    } else if (curTaskNum[0] > 0) {
                        // Later chunks use the same failure handling as chunk 0, but any restart
                        // still resends every chunk from chunk 0.
                        SocketResponse socketResponse = transactionApi.partOfElecSignUpper(params);
                        if (socketResponse == null) {
                            if (multiFileUpLoad >= 3) {
                                transactionApiListener.onError(null, null);
                                return;
                            } else {
                                multiFileUpLoad++;
                                multiFilesUpload(transactionApi, transactionApiListener);
                                curTaskNum[0] = -2;
                            }
                        } else if (socketResponse.getResponse() != null) {
                            if ("00".equals(TransactionUtils.getMessageValue(socketResponse.getResponse(), 39))) {
                                // Success on a middle chunk only advances the loop; only a 00
                                // reply to the last index calls onResult.
                                if (curTaskNum[0] == allTasks.size() - 1) {

                                    Trans trans = TransactionUtils.isoMessageToTrans(socketResponse.getResponse(), null);
                                    transactionApiListener.onResult(new CILResponse(trans));
                                }
                            } else {
                                if (multiFileUpLoad >= 3) {
                                    Trans trans = TransactionUtils.isoMessageToTrans(socketResponse.getResponse(), null);
                                    transactionApiListener.onResult(new CILResponse(trans));
                                    return;
                                } else {
                                    multiFileUpLoad++;
                                    multiFilesUpload(transactionApi, transactionApiListener);
                                    curTaskNum[0] = -2;
                                }
                            }
                        } else if (socketResponse.getEx() != null) {
                            // When a response holds neither a reply nor an exception, no branch
                            // runs and the loop goes on to the next chunk; an exception after
                            // three restarts is reported with a null request and a null exception.
                            if (multiFileUpLoad >= 3) {
                                transactionApiListener.onError(null, null);
                                return;
                            } else {
                                multiFileUpLoad++;
                                multiFilesUpload(transactionApi, transactionApiListener);
                                curTaskNum[0] = -2;
                            }
                        }

                    }

                }

            }
        }).start();
    }

}
