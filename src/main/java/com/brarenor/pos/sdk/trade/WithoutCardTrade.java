/*
 * Builds request fields from a TransactionInfo and sends one of several follow-up transactions
 * through an SdkTransactionApi, reporting back through a Callback of CILResponse. cardTrade
 * validates its inputs, fills one field map, and switches on the transaction type to a DCC-to-EDC
 * conversion, a tip, a tip reversal or an electronic signature upload. The signature path reads an
 * image file into hex field 62. It then either sends the image in one message with asynchronous
 * retries, or splits it into 800-byte packets that a background thread sends in order, restarting
 * from the first packet on failure. Retry counters, the packet list and the last request live in
 * instance fields, so they are shared by every call made on the same instance.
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
import com.brarenor.pos.sdk.constant.Config;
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
     * Set on each cardTrade call; the upload helpers receive the API as a parameter rather than
     * reading this field.
     */
    SdkTransactionApi transactionApi;
    /**
     * Holds one field map per packet of a split signature upload; preMultiFilesUpload rebuilds it
     * and the upload thread reads it in order.
     */
    private List<Map<String, String>> allTasks = new LinkedList<>();
    /**
     * Largest raw signature size, in bytes, carried by one message; the hex text placed in field
     * 62 is twice as long.
     */
    private final static int MAX_PACKAGE_LENGTH = 800;
    private int singleFileUpLoad = 0;//上传单个文件时，上传失败的次数，三次上传失败直接取消
    private int multiFileUpLoad = 0;//上传多个文件时，上传失败的次数，三次上传失败直接取消


    /**
     * Keeps the last request message returned by a send, so error callbacks can rebuild the
     * outgoing request for the caller; each new send overwrites it.
     */
    private IsoMessage request;
    @Override
    public void cardTrade(CardInfo posCardInfo, TransactionInfo transactionInfo, SdkTransactionApi transactionApi, Callback<CILResponse> transactionApiListener) {
        // Each null check reports through the callback with no request attached and returns before
        // any field is built.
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


        // Keys name ISO fields and subfields. Amount, reference number, batch and trace values are
        // each stored under two different keys, for example F4_AMOUNT and F4_TRADE_MONEY.
        Map<String, String> params = new HashMap<>();
        params.put("F2_CARD_NUM", cardNum);
        params.put("F37_RET_REF_NUM", referenceNumber);
        params.put("F4_AMOUNT", AmountUtil.formattedAmount(amount, Config.IsoMsg.CURR_EXPONENT));
        params.put("F6_CUT_AMOUNT", AmountUtil.formattedBillingAmt(billingAmt));
        params.put("F38_AUTH_CODE", revAuthCode);
        params.put("F49_TRANSACTION_CURRENCY_CODE", transCurr);
        params.put("F51_CARDHOLDER_CURRENCY_CODE", billingCurr);
        params.put("F61_1_BATCH_NO", batchNum);
        params.put("F61_2_SERIAL_NO", traceNum);
        params.put("F4_TRADE_MONEY", AmountUtil.formattedAmount(amount, Config.IsoMsg.CURR_EXPONENT));
        params.put("F11_SERIAL_NUM", traceNum);
        params.put("F37_REF_ID", referenceNumber);
        params.put("F60_1_BATCH_NO", batchNum);

        // FF03 takes characters 0–10 and FF04 takes characters 11–21 of the additional response
        // data, so a non-empty value needs at least 22 characters. An empty value leaves both
        // fields blank.
        params.put("FF03", TextUtils.isEmpty(additionalResData) ? "" : additionalResData.substring(0, 11));
        params.put("FF04", TextUtils.isEmpty(additionalResData) ?"" : additionalResData.substring(11,22));
        // FF06 joins the current four-digit year from the device clock with the local transaction
        // date and time.
        Date curDate = new Date();//获取当前时间
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy", Locale.getDefault());
        String strCurDate = formatter.format(curDate);
        params.put("FF06", strCurDate + localTransDate  + localTransTime);
        params.put("FF07", revAuthCode);
        params.put("FF0A", transCurr);
        params.put("FF40", reservedPrivate);
        //交易日期MMDD
        String formatTime = transDatetime;
        // Only the first four characters of transDatetime are kept. When it is missing or shorter
        // than four characters, today's month and day from the device clock are used instead.
        if (!TextUtils.isEmpty(formatTime) && formatTime.length() >= 4) {
            formatTime = formatTime.substring(0, 4);
        } else {
            formatTime = new SimpleDateFormat("MMdd", Locale.getDefault()).format(new Date());
        }
        params.put("F61_3_TRADE_DATE", formatTime);

        // Each asynchronous branch stores the returned message in request. On success it converts
        // the response to a Trans; on error it passes back a request rebuilt from the stored
        // message. A type not listed here sends nothing.
        switch (transactionType) {
            case "DCC2EDC_TYPE":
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
                try {
                    // A failure to read the signature file reaches the caller through onError with
                    // no request attached.
                    uploadElectricFile(params, original, jbgPath, transactionApi, transactionApiListener);
                } catch (IOException e) {
                    e.printStackTrace();
                    transactionApiListener.onError(null, e);
                }
                break;
        }
    }

    private void uploadElectricFile(Map<String, String> params, String original, String jbgPath, SdkTransactionApi transactionApi, Callback<CILResponse> transactionApiListener) throws IOException {
        // initParams puts the file's hex text in field 62. Decoding it again gives the raw byte
        // count that chooses the path: a 600-byte image goes as one message, while a 2000-byte
        // image goes as three packets.
        initParams(params, original, jbgPath);
        //数据转byte数组
        String electricSign = params.get("F62_TERMINAL_STATUS");
        byte[] bytes = HexCodec.hexDecode(electricSign);

        //上传图片
        if (bytes.length <= MAX_PACKAGE_LENGTH) {
            singleFileUpload(params, transactionApi, transactionApiListener);
        } else {
            // Resets the split-upload retry count before a new sequence starts.
            // preMultiFilesUpload must fill allTasks before the thread that reads it is started.
            multiFileUpLoad = 0;
            preMultiFilesUpload(bytes, params);
            multiFilesUpload(transactionApi, transactionApiListener);
        }
    }

    private void initParams(Map<String, String> params, String original, String jbgPath) throws IOException {
        // Sets FF01 to the Chinese transaction name for the screen the signature came from.
        // Balance, QR refund, tip screens and unknown values leave FF01 unset, and the whole
        // signature file is read afterwards in every case.
        switch (original) {
            case "from_balance_activity":
                break;
            case "from_consume_activity":
                params.put("FF01", "消费");
                break;
            case "from_refund_activity":
                params.put("FF01", "退货");
                break;
            case "from_backout_activity":
                params.put("FF01", "消费撤销");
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
            case "from_qr_activity":
                params.put("FF01", "消费");
                break;
            case "from_qr_cancel_activity":
                params.put("FF01", "消费撤销");
                break;
            case "from_qr_refund_activity":
                break;
            case "from_tip_take_activity":
                break;
            case "from_tip_revoke_activity":
                break;
            default:
                break;
        }
        //上传电子签名到网络端，先转为HEX格式，然后上传
        FileInputStream inputStream = null;
        byte[] buf;
        int length = 0;
        try {
            File file = new File(jbgPath);
            inputStream = new FileInputStream(file);
            // The buffer is sized to the file length. The loop keeps reading until the buffer is
            // full or the stream ends, and length records how many bytes actually arrived, so only
            // those bytes are hex-encoded.
            buf = new byte[(int) file.length()];
            int size;
            while (length < buf.length && (size = inputStream.read(buf, length, buf.length - length)) != -1) {
                length += size;
            }
        } catch (Exception e) {
            // Any read error propagates to the caller, while the finally block still closes the
            // stream.
            throw e;
        } finally {
            if (inputStream != null) {
                inputStream.close();
            }
        }
        String electricSignIn = HexCodec.hexEncode(buf, 0, length);
        params.put("F62_TERMINAL_STATUS", electricSignIn);
    }

    //当上传一个图片时
    private void singleFileUpload(final Map<String, String> param, final SdkTransactionApi transactionApi, final Callback<CILResponse> transactionApiListener ) {
        // Sends the whole signature in one message with network management code 800, reusing the
        // same map for every resend.
        param.put("F60_3_NETWORK_MANAGE_CODE", "800");

        request = transactionApi.elecSignUpper(param, new TransactionApiListener() {
            @Override
            public void onResult(IsoMessage response) {
                String responseCode = TransactionUtils.getMessageValue(response, 39);
                // A reply whose field 39 is not "00" counts as a failure. It triggers up to three
                // resends, four sends in all. After the last one the counter resets and the
                // refused reply goes to onResult.
                if ("00".equals(responseCode)) {
                    Trans trans = TransactionUtils.isoMessageToTrans(response, null);
                    transactionApiListener.onResult(new CILResponse(trans));
                } else {
                    if (singleFileUpLoad < 3) {
                        singleFileUpLoad++;
                        singleFileUpload(param, transactionApi,transactionApiListener);
                    } else {
                        singleFileUpLoad = 0;
                        Trans trans = TransactionUtils.isoMessageToTrans(response, null);
                        transactionApiListener.onResult(new CILResponse(trans));
                    }
                }
            }

            @Override
            public void onError(Exception ex) {
                // Errors share the same retry count as refused replies. Once it is exhausted, the
                // counter resets and the caller gets onError with the request rebuilt from the
                // last send.
                if (singleFileUpLoad < 3) {
                    singleFileUpLoad++;
                    singleFileUpload(param, transactionApi,transactionApiListener);
                } else {
                    singleFileUpLoad = 0;
                    transactionApiListener.onError(TransactionUtils.assembleCILRequest(request), ex);
                }
            }
        });
    }

    //当电子签名数据不小于800字节时，把电子签名数据分成多个报文
    private void preMultiFilesUpload(byte[] bytes, Map<String, String> param) {
        // The packet count rounds up. For 2000 bytes, the quotient is 2 and the remainder is 400,
        // so there are three packets.
        int quotient = bytes.length / MAX_PACKAGE_LENGTH;//商
        int remainder = bytes.length % MAX_PACKAGE_LENGTH;//余数
        int num;  //分包数量
        if (remainder == 0) {
            num = quotient;
        } else {
            num = quotient + 1;
        }
        List<String> packMessage = new ArrayList<>();
        for (int i = 0; i < num; i++) {
            // Every packet except the last takes a full 800 bytes. The last one takes whatever
            // remains from offset i*800, which gives 800, 800 and 400 bytes for a 2000-byte image.
            if (i != num - 1) {
                packMessage.add(HexCodec.hexEncode(bytes, i * MAX_PACKAGE_LENGTH, MAX_PACKAGE_LENGTH));
            } else {
                packMessage.add(HexCodec.hexEncode(bytes, i * MAX_PACKAGE_LENGTH, bytes.length - i * MAX_PACKAGE_LENGTH));
            }
        }
        // Cleared so that packets from an earlier signature are not sent again.
        allTasks.clear();
        for (int i = 0; i < num; i++) {
            // Each packet gets a network management code counting up from 801. F60_4 holds 8 while
            // more packets follow and 9 on the last one, so three packets give 801/8, 802/8 and
            // 803/9.
            param.put("F60_3_NETWORK_MANAGE_CODE", String.format(Locale.getDefault(), "80%d", i + 1));
            param.put("F62_TERMINAL_STATUS", packMessage.get(i));
            if (i == num - 1) {
                param.put("F60_4_TERMINAL_READ_ABILITY", "9");
            } else {
                param.put("F60_4_TERMINAL_READ_ABILITY", "8");
            }
            // The shared map is overwritten for the next packet, so each task keeps its own copy
            // of the fields as they stood at that moment.
            Map<String, String> localParams = new HashMap<>();
            localParams.putAll(param);
            allTasks.add(localParams);
        }

    }

    private void multiFilesUpload(final SdkTransactionApi transactionApi, final Callback<CILResponse> transactionApiListener) {
        // Sends the packets on a new thread with blocking calls, in list order, and reports the
        // outcome through the callback from that thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                int[] index = {0};
                // Packet 0 goes through elecSignUpper, and every later packet goes through
                // partOfElecSignUpper.
                Map<String, String> params = allTasks.get(index[0]);
                while (params != null) {
                    if (index[0] < 0 || index[0] > allTasks.size() - 1) {
                        return;
                    }
                    if (0 == index[0]) {
                        SocketResponse socketResponse = transactionApi.elecSignUpper(params);
                        // A null response, a reply whose field 39 is not "00", or a response
                        // carrying an exception each counts as a failure. Below three retries, the
                        // counter rises and a fresh thread restarts from packet 0. Otherwise the
                        // caller is told and this thread returns.
                        if (socketResponse == null) {
                            if (multiFileUpLoad >= 3) {
                                // Once retries are exhausted, a missing response or an exception
                                // is reported through onError with neither a request nor an
                                // exception.
                                transactionApiListener.onError(null, null);
                                return;
                            }
                            multiFileUpLoad++;
                            multiFilesUpload(transactionApi, transactionApiListener);
                            index[0] = -2;
                        }
                        if (socketResponse != null && socketResponse.getResponse() != null) {
                            String responseCode = TransactionUtils.getMessageValue(socketResponse.getResponse(), 39);
                            if (!"00".equals(responseCode)) {
                                if (multiFileUpLoad >= 3) {
                                    // Once retries are exhausted, a refusal is reported through
                                    // onResult with the refused reply.
                                    Trans trans = TransactionUtils.isoMessageToTrans(socketResponse.getResponse(), null);
                                    transactionApiListener.onResult(new CILResponse(trans));
                                    return;
                                }
                                multiFileUpLoad++;
                                multiFilesUpload(transactionApi, transactionApiListener);
                                index[0] = -2;
                            }
                        } else if (socketResponse != null && socketResponse.getEx() != null) {
                            if (multiFileUpLoad >= 3) {
                                transactionApiListener.onError(null, null);
                                return;
                            }
                            multiFileUpLoad++;
                            multiFilesUpload(transactionApi, transactionApiListener);
                            index[0] = -2;
                        }
                    } else if (index[0] > 0) {
                        // Continuation packets follow the same failure rules as packet 0. Any
                        // failure therefore resends the whole signature, starting from the first
                        // packet.
                        SocketResponse socketResponse = transactionApi.partOfElecSignUpper(params);
                        if (socketResponse == null) {
                            if (multiFileUpLoad >= 3) {
                                transactionApiListener.onError(null, null);
                                return;
                            }
                            multiFileUpLoad++;
                            multiFilesUpload(transactionApi, transactionApiListener);
                            index[0] = -2;
                        }
                        if (socketResponse != null && socketResponse.getResponse() != null) {
                            String responseCode = TransactionUtils.getMessageValue(socketResponse.getResponse(), 39);
                            if ("00".equals(responseCode)) {
                                // Success reaches the caller only after the last packet is
                                // accepted. Earlier accepted packets just advance the loop.
                                if (index[0] == allTasks.size() - 1) {
                                    Trans trans = TransactionUtils.isoMessageToTrans(socketResponse.getResponse(), null);
                                    transactionApiListener.onResult(new CILResponse(trans));
                                }
                            } else {
                                if (multiFileUpLoad >= 3) {
                                    Trans trans = TransactionUtils.isoMessageToTrans(socketResponse.getResponse(), null);
                                    transactionApiListener.onResult(new CILResponse(trans));
                                    return;
                                }
                                multiFileUpLoad++;
                                multiFilesUpload(transactionApi, transactionApiListener);
                                index[0] = -2;
                            }
                        } else if (socketResponse != null && socketResponse.getEx() != null) {
                            if (multiFileUpLoad >= 3) {
                                transactionApiListener.onError(null, null);
                                return;
                            }
                            multiFileUpLoad++;
                            multiFilesUpload(transactionApi, transactionApiListener);
                            index[0] = -2;
                        }
                    }
                    //index[0]为-2时表示已交给新线程重试，本线程结束
                    index[0]++;
                    // Moving past the last task, or reaching -1 after a handoff, yields null and
                    // ends the loop.
                    params = index[0] >= 0 && index[0] < allTasks.size() ? allTasks.get(index[0]) : null;
                }
            }
        }).start();
    }

}
