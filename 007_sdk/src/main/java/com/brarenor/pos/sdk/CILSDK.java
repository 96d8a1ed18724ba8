/*
 * Static entry point for a payment terminal: connect() creates the shared Trade, ManagementApi and
 * Context, and on one device model it also opens the hardware Pos link and replays any saved
 * system parameters into Config. Card transactions wrap their inputs in a TransactionInfo plus
 * CardInfo and pass them with pos and trade to TransactionUtils.commonProcess. QR, tip, DCC and
 * signature calls go through withoutCardProcess, which gets no Pos. Management calls fill a
 * CILRequest from Config and hand it to ManagementApi, and the print methods turn receipts into
 * bytes through the Pos print helper. connect must run first, because most methods dereference
 * trade, managementApi, context or pos, and these stay null until it does.
 */
package com.brarenor.pos.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Parcelable;

import com.brarenor.pos.Pos;
import com.brarenor.pos.bean.CardInfo;
import com.brarenor.pos.bean.Receipt;
import com.brarenor.pos.bean.SecretKey;
import com.brarenor.pos.listener.Callback;
import com.brarenor.pos.listener.ProgressCallback;
import com.brarenor.pos.sdk.constant.Config;
import com.brarenor.pos.sdk.manage.ManageApi;
import com.brarenor.pos.sdk.management.ManagementApi;
import com.brarenor.pos.sdk.model.Trans;
import com.brarenor.pos.sdk.model.TransSettle;
import com.brarenor.pos.sdk.model.TransactionInfo;
import com.brarenor.pos.sdk.trade.Trade;
import com.brarenor.pos.sdk.util.GsonUtils;
import com.brarenor.pos.sdk.util.ParameterUtils;
import com.brarenor.pos.sdk.util.ReceiptUtil;
import com.brarenor.pos.sdk.util.SharedPreferencesUtils;
import com.brarenor.pos.sdk.util.TransactionUtils;
import com.newland.mtype.module.common.printer.PrinterResult;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.util.List;

import okhttp3.Call;

/**
 * 对外提供SDK，管理外界对 pos 模块的所有调用
 */
public class CILSDK {

    /**
     * pos 设备本身对象
     */
    public static Pos pos;
    /**
     * 标记打印的联数
     */
    public static final int RECEIPT_MERCHANT = 0;
    /**
     * Used with RECEIPT_MERCHANT as the kind argument of printKindsReceipts: 0 selects
     * receiptSubTitleOne and 1 selects receiptSubTitleTwo. Any other value leaves the subtitle
     * that transToReceipt produced.
     */
    public static final int RECEIPT_CUSTOMER = 1;

    public static final String VERSION_NAME = "1.0.0";
    public static final int VERSION_CODE  = 2016101911;

    /**
     * Preference keys for the two six-digit counters; the getters fall back to 1 when the key has
     * never been written.
     */
    private static final String KEY_SERIAL_NUM = "KEY_SERIAL_NUM";
    private static final String KEY_BATCH_NUM = "KEY_BATCH_NUM";

    // 是否为debug模式，默认为true
    public static boolean DEBUG = true;
    /**
     * Shared by every transaction method and replaced on each connect call, so a reconnect drops
     * any state the previous Trade held.
     */
    private static Trade trade;
    /**
     * Backs all activation, parameter, update, bill and settlement calls; it is null until connect
     * runs, so those calls fail before then.
     */
    private static ManagementApi managementApi;
    /**
     * Captured by connect and used as the SharedPreferences context, so the counter, parameter and
     * receipt methods depend on connect having run.
     */
    private static Context context;

    /**
     * 设置debug模式
     * @param debug
     */
    public static void setDebug(boolean debug) {
        DEBUG = debug;
    }

    /**
     * Connect pos
     * @param context
     */
    public static void connect(Context context) {
        // Trade and ManagementApi are built before the model check, so management calls and the
        // card-less flows can run on any model, while card transactions, key loading and printing
        // need pos, which only the branch below creates.
        trade = new Trade();
        managementApi = new ManagementApi(context);
        CILSDK.context = context;
        // N900型号的pos机
        if ("N900".equals(Build.MODEL)) {
            try {
                pos = new Pos(context, 1);
                pos.getN900Connection().connect();
                // The serial number is cached into Config.SNCode here, and every CILRequest built
                // later copies it from there rather than reading the device again.
                Config.SNCode = getDeviceSN();
                // The flag is written by setSystemParams. When it is true, the saved JSON is
                // replayed through initConfig, so Config holds the merchant, terminal and socket
                // settings after a restart without a new download.
                boolean hasParams = (boolean) SharedPreferencesUtils.get(context, "HAD_DOWNLOAD_SYSTEM_PARAMS", false);
                if (hasParams) {
                    initConfig(getSystemParams());
                }
                // Runs after the stored parameters are applied, so the management layer is
                // initialised against an already-configured Config.
                ManageApi.getManageApi().initForN900(pos, context);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * 获取当前的设备号
     * @return 设备号
     */
    public static String getDeviceSN() {
        // Guard for callers that skip connect or run on another model, where pos is still null.
        if (pos == null) {
            throw new RuntimeException("请先连接POS机");
        }
        return pos.getN900Connection().device.getDeviceInfo().getSN();
    }

    /**
     * 设置批次号
     *
     * @param batchNum
     * @return 批次号写入是否成功
     */
    public static boolean setBatchNum(int batchNum) {
        // Accepts 1 through 999999 inclusive. For example, 0 or 1000000 return false and leave the
        // stored value unchanged.
        if (batchNum >= 1 && batchNum <= 999999) {
            SharedPreferencesUtils.put(context, KEY_BATCH_NUM, batchNum);
            return true;
        }
        return false;
    }

    /**
     * 设置序列号
     *
     * @param serialNum
     * @return 序列号写入是否成功
     */
    public static boolean setSerialNum(int serialNum) {
        // Same range rule as setBatchNum: only values from 1 to 999999 are persisted, and anything
        // else returns false.
        if (serialNum >= 1 && serialNum <= 999999) {
            SharedPreferencesUtils.put(context, KEY_SERIAL_NUM, serialNum);
            return true;
        }
        return false;
    }

    /**
     * 获取当前的批次号
     *
     * @return
     */
    public static int getBatchNum() {
        // Returns 1 when no batch number has been stored. The cast relies on setBatchNum having
        // stored an Integer under this key.
        return (int) SharedPreferencesUtils.get(context, KEY_BATCH_NUM, 1);
    }

    /**
     * 获取当前的序列号
     *
     * @return
     */
    public static int getSerialNum() {
        return (int) SharedPreferencesUtils.get(context, KEY_SERIAL_NUM, 1);
    }


    /**
     * 根据下载到的参数来进行响应的配置
     *
     * @param systemParams
     */
    private static void initConfig(CILResponse.Info systemParams) {
        // A null argument leaves Config untouched. Fields are assigned in order, so if parseInt
        // throws on a non-numeric timeout or port, the earlier fields have already changed and the
        // later ones, including the APN, have not.
        if (systemParams !=  null) {
            Config.IsoMsg.MERCHANT_ID = systemParams.getMerCode();
            Config.IsoMsg.MERCHANT_NAME = systemParams.getMerName();
            Config.IsoMsg.TERMINAL_ID = systemParams.getTermCode();
            Config.IsoMsg.TPDU = systemParams.getTransTpdu();
            // Timeout and port arrive as strings and are parsed here. A value such as "30" becomes
            // 30, while a non-numeric string throws NumberFormatException out of initConfig.
            Config.SocketServer.TIMEOUT = Integer.parseInt(systemParams.getTransOuttime());
            Config.SocketServer.HOST = systemParams.getTransIp1();
            Config.SocketServer.PORT = Integer.parseInt(systemParams.getTransPort1());
            Config.IsoMsg.MSG_ENCRYPTF_FLAG = systemParams.getMsgEncryptFlag();
            Config.ReceiptConfig.receiptMerName = systemParams.getMerName();
            // Applies the downloaded APN name, user and password to the device through
            // ParameterUtils, using the stored context.
            ParameterUtils.setAPN(context, systemParams.getTransApn(), systemParams.getTransApnUser(), systemParams.getTransApnPasswd());
        }
    }

    /**
     * sdk提供激活设备功能
     *
     * @param merCode  商户号
     * @param terCode  终端号
     * @param deviceToken  激活码
     * @param listener
     * @return Call 对象来进行取消请求
     */
    public static Call active(String merCode, String terCode, String deviceToken, final Callback<CILResponse> listener) {
        // Merchant and terminal codes come from the caller, while the serial number comes from the
        // value connect cached in Config.SNCode.
        CILRequest request = new CILRequest();
        request.setMerCode(merCode);
        request.setTermCode(terCode);
        request.setSnCode(Config.SNCode);
        request.setDeviceToken(deviceToken);
        return managementApi.activeDeviceAsync(request, listener);
    }

    /**
     * sdk提供激活设备功能
     *
     * @param merCode  商户号
     * @param terCode  终端号
     */
    public static Call active(String merCode, String terCode, final Callback<CILResponse> listener) {
        // Delegates to the four-argument overload with a fixed default device token.
        return active(merCode, terCode, "00000000000000000000000000000000", listener);
    }

    /**
     * 下载系统参数
     * @param merCode 商户号
     * @param terCode 终端号
     * @param listener
     * @return Call 对象来进行取消请求
     */
    public static Call downloadParams(String merCode, String terCode, final Callback<CILResponse> listener) {
        CILRequest request = new CILRequest();
        request.setMerCode(merCode);
        request.setTermCode(terCode);
        request.setSnCode(Config.SNCode);
        // Wraps the caller's listener so that a successful download is applied to Config and
        // persisted before the caller's onResult runs.
        return managementApi.downloadParametersAsync(request, new Callback<CILResponse>() {
            @Override
            public void onResult(CILResponse response) {
                // Status 0 is treated as success. Any other status is forwarded as a new
                // CILResponse carrying only the status and message, so the data part is dropped.
                if (0 == response.getStatus()) {
                    CILResponse.Info systemParams = response.getData();
                    // A success response without data still reaches the listener, but nothing is
                    // stored and Config is left as it was.
                    if (null != systemParams) {
                        setSystemParams(systemParams);
                    }
                    listener.onResult(response);
                } else {
                    listener.onResult(new CILResponse(response.getStatus(), response.getMessage()));
                }
            }
            @Override
            public void onError(Parcelable object, Exception e) {
                listener.onError(object, e);
            }
        });
    }

    /**
     * 获取系统参数
     *
     * @return 获取的系统参数
     */
    public static CILResponse.Info getSystemParams() {
        // Returns null when nothing was saved; otherwise the stored JSON is parsed back into a
        // CILResponse.Info with Gson.
        String data = (String) SharedPreferencesUtils.get(context, "SYSTEM_PARAMS", "");
        if (data == null || data.isEmpty() || "".equals(data)) {
            return null;
        }
        return GsonUtils.fromJson(data, CILResponse.Info.class);
    }

    /**
     * 设置系统参数
     * @param systemParams
     */
    public static void setSystemParams(CILResponse.Info systemParams) {
        // Config is updated before anything is persisted. If initConfig throws, the JSON and the
        // HAD_DOWNLOAD flag are not written, and connect will not replay bad parameters.
        initConfig(systemParams);
        SharedPreferencesUtils.put(context, "SYSTEM_PARAMS", GsonUtils.toJson(systemParams));
        // This flag is what connect checks before reading SYSTEM_PARAMS back.
        SharedPreferencesUtils.put(context, "HAD_DOWNLOAD_SYSTEM_PARAMS", true);
        SharedPreferencesUtils.put(context, "MSG_ENCRYPT_FLAG", systemParams.getMsgEncryptFlag());
    }
    /**
     * 检查更新
     * @param listener
     * @return Call 对象来进行取消请求
     */
    public static Call checkUpdate(final Callback<CILResponse> listener) {
        CILRequest request = new CILRequest();
        // The update request carries only the channel name from Config.ManagementServer as its APK
        // name.
        request.setApkName(Config.ManagementServer.CHANNEL);
        return managementApi.checkUpdateAsync(request, listener);
    }

    /**
     * pos sign in
      */
    public static void signIn(final Callback<CILResponse> listener) {
        // Runs on a plain thread, so the listener is called on that background thread and not on
        // the main thread. If pos is null, the resulting exception is caught and passed to
        // onError.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    ManageApi manageApi = ManageApi.getManageApi();
                    // Fetches the work keys through the management layer and then writes them into
                    // the terminal's key loader; success is reported only after both steps finish.
                    SecretKey[] secretKeys = manageApi.loadWorkKey();
                    pos.getN900KeysLoader().storeWorkKey(secretKeys);
                    listener.onResult(new CILResponse(0, "签到成功"));
                } catch (Exception e) {
                    e.printStackTrace();
                    listener.onError(null, e);
                }
            }
        }).start();
    }

    /**
     * Download parameters
     * 在后台线程中下载密钥和参数，并回调进度
     */
    public static void downloadParamsWithProgress(final ProgressCallback<CILResponse> listener) {
        // The background result is an Exception rather than a value: null means every step
        // completed, and a non-null value is the exception that stopped the sequence.
        AsyncTask<Void, Integer, Exception> downloadTask = new AsyncTask<Void, Integer, Exception>() {

            @Override
            protected Exception doInBackground(Void... params) {
                try {
                    ManageApi manageApi = ManageApi.getManageApi();

                    // load RSA
                    PublicKey publicKey = manageApi.downLoadRSA();
                    publishProgress(5);
                    pos.getN900KeysLoader().storeRSA(publicKey);
                    publishProgress(15);

                    // load main key
                    SecretKey secretKey = manageApi.loadMainKey();
                    publishProgress(25);
                    pos.getN900KeysLoader().storeMainKey(secretKey);
                    publishProgress(35);

                    // start to use the main key
                    manageApi.startUseTMK();
                    publishProgress(45);

                    // load work key
                    SecretKey[] secretKeys = manageApi.loadWorkKey();
                    publishProgress(50);
                    pos.getN900KeysLoader().storeWorkKey(secretKeys);
                    publishProgress(65);

                    // load parameter
                    manageApi.loadAidParamter(pos.getN900KeysLoader());
                    publishProgress(80);

                    manageApi.loadICPublicKey(pos.getN900KeysLoader());

                    publishProgress(100);
                    return null;
                } catch (Exception e) {
                    e.printStackTrace();
                    return e;
                }
            }

            @Override
            protected void onProgressUpdate(Integer... values) {
                super.onProgressUpdate(values);
                // An empty or null progress array is reported as 0, so the listener always
                // receives a number.
                if (values != null && values.length > 0) {
                    listener.onProgressUpdate(values[0]);
                } else {
                    listener.onProgressUpdate(0);
                }
            }

            @Override
            protected void onPostExecute(Exception result) {
                super.onPostExecute(result);
                // onPostExecute runs on the main thread, unlike signIn's callback. Success is
                // signalled by a fresh CILResponse with status 0.
                if (null == result) {
                    listener.onResult(new CILResponse(0, "参数下载成功"));
                } else {
                    listener.onError(null, result);
                }
            }
        };
        // AsyncTask.execute must be invoked from the main thread, so downloadParamsWithProgress
        // must be called from the main thread.
        downloadTask.execute();
    }

    /**
     * 查询余额
     *
     * @param request
     * @param listener
     */
    public static void checkBalance(final CILRequest request, int cardType, final Callback<CILResponse> listener) {
        // A balance inquiry goes through the card flow with the amount fixed at "0" and the code
        // "PBI".
        TransactionInfo transactionInfo = new TransactionInfo("BALANCE_TYPE");
        transactionInfo.setCardType(cardType);
        transactionInfo.setAmount("0");
        // The card data is taken from the request by TransactionUtils; the transaction type string
        // and the three-letter code select what commonProcess does.
        CardInfo cardInfo = TransactionUtils.getPosCardInfo(request);
        TransactionUtils.commonProcess(pos, trade, transactionInfo, cardInfo, "PBI", listener);
    }

    /**
     * 消费交易
     * @param request
     * @param listener
     */
    public static void consume(final CILRequest request, int cardType, final Callback<CILResponse> listener) {
        TransactionInfo transactionInfo = new TransactionInfo("CONSUME_TYPE");
        transactionInfo.setAmount(request.getAmount());
        transactionInfo.setCardType(cardType);
        CardInfo cardInfo = TransactionUtils.getPosCardInfo(request);
        // "PER" is the same code printKindsReceipts accepts for the normal card receipt, so a
        // caller can reuse it when printing the result.
        TransactionUtils.commonProcess(pos, trade, transactionInfo, cardInfo, "PER", listener);
    }

    /**
     * 撤销刷卡消费
     *
     * @param request
     * @param listener
     */
    public static void revokeConsume(final CILRequest request, int cardType, final Callback<CILResponse> listener) {
        TransactionInfo transactionInfo = new TransactionInfo("BACKOUT_TYPE");
        transactionInfo.setCardType(cardType);
        transactionInfo.setAmount(request.getAmount());
        // A void carries the original transaction's reference number, authorization code, batch
        // and trace so the original can be identified.
        transactionInfo.setReferenceNumber(request.getReferenceNumber());
        transactionInfo.setRevAuthCode(request.getRevAuthCode());
        transactionInfo.setBatchNum(request.getBatchNum());
        transactionInfo.setTraceNum(request.getTraceNum());
        CardInfo cardInfo = TransactionUtils.getPosCardInfo(request);
        TransactionUtils.commonProcess(pos, trade, transactionInfo, cardInfo, "PVR", listener);
    }

    /**
     * 退货
     * @param request
     * @param listener
     */
    public static void returnConsume(final CILRequest request, int cardType, final Callback<CILResponse> listener) {
        TransactionInfo transactionInfo = new TransactionInfo("REFUND_TYPE");
        transactionInfo.setAmount(request.getAmount());
        transactionInfo.setCardType(cardType);
        transactionInfo.setReferenceNumber(request.getReferenceNumber());
        // Unlike the void, a refund sends fixed zero trace and batch strings instead of values
        // from the request, and it identifies the original by reference number and date.
        transactionInfo.setTraceNum("000000");
        transactionInfo.setBatchNum("000000");
        transactionInfo.setTransDate(request.getTransDatetime());
        CardInfo cardInfo = TransactionUtils.getPosCardInfo(request);
        TransactionUtils.commonProcess(pos, trade, transactionInfo, cardInfo, "CTH", listener);
    }


    /**
     * 二维码的退货交易
     * @param request
     * @param listener
     */
    public static void returnConsumeQr(final CILRequest request, final Callback<CILResponse> listener) {
        TransactionInfo transactionInfo = new TransactionInfo("QR_REFUND_TYPE");
        transactionInfo.setAmount(request.getAmount());
        transactionInfo.setReferenceNumber(request.getReferenceNumber());
        transactionInfo.setTraceNum(request.getTraceNum());
        transactionInfo.setBatchNum(request.getBatchNum());
        transactionInfo.setTransDate(request.getTransDatetime());
        // All three QR flows call withoutCardProcess with 4, while tip, DCC and signature upload
        // use 5. No CardInfo is built, so pos is not needed here.
        TransactionUtils.withoutCardProcess(4, trade, transactionInfo, listener);
    }


    /**
     * 付款，支付
     * @param request
     */
    public static void consumeQr(final CILRequest request, final Callback<CILResponse> listener) {
        TransactionInfo transactionInfo = new TransactionInfo("QR_TYPE");
        transactionInfo.setAmount(request.getAmount());
        // The scanned code id from the request is the only payment credential in this flow.
        transactionInfo.setScanCodeId(request.getScanCodeId());
        TransactionUtils.withoutCardProcess(4, trade, transactionInfo, listener);
    }

    /**
     * 撤销二维码的消费交易
     */
    public static void revokeConsumeQr(final CILRequest request, final Callback<CILResponse> listener) {
        TransactionInfo transactionInfo = new TransactionInfo("QR_CANCEL_TYPE");
        transactionInfo.setAmount(request.getAmount());
        transactionInfo.setReferenceNumber(request.getReferenceNumber());
        transactionInfo.setBatchNum(request.getBatchNum());
        transactionInfo.setTraceNum(request.getTraceNum());
        TransactionUtils.withoutCardProcess(4, trade, transactionInfo, listener);
    }

    /**
     * 预授权
     *
     * @param request
     * @param listener
     */
    public static void preAuth(CILRequest request, int cardType, final Callback<CILResponse> listener) {
        TransactionInfo transactionInfo = new TransactionInfo("PREAUTH_TYPE");
        transactionInfo.setAmount(request.getAmount());
        CardInfo cardInfo = TransactionUtils.getPosCardInfo(request);
        // A pre-authorization needs only the amount and card type on top of the card data.
        transactionInfo.setCardType(cardType);
        TransactionUtils.commonProcess(pos, trade, transactionInfo, cardInfo, "PPA", listener);
    }

    /**
     * 取消预授权
     * @param request
     */
    public static void revokePreAuth(CILRequest request, int cardType, final Callback<CILResponse> listener) {
        TransactionInfo transactionInfo = new TransactionInfo("PREAUTH_CANCEL_TYPE");
        transactionInfo.setCardType(cardType);
        transactionInfo.setAmount(request.getAmount());
        // A cancel identifies the original pre-authorization by authorization code, trace, batch
        // and date, and uses code "PNP".
        transactionInfo.setRevAuthCode(request.getRevAuthCode());
        transactionInfo.setTraceNum(request.getTraceNum());
        transactionInfo.setBatchNum(request.getBatchNum());
        transactionInfo.setTransDate(request.getTransDatetime());
        CardInfo cardInfo = TransactionUtils.getPosCardInfo(request);
        TransactionUtils.commonProcess(pos, trade, transactionInfo, cardInfo, "PNP", listener);
    }

    /**
     * 预授权完成
     * @param request
     */
    public static void preAuthComplete(CILRequest request, int cardType, final Callback<CILResponse> listener) {
        TransactionInfo transactionInfo = new TransactionInfo("PREAUTH_COMPLETE_TYPE");
        transactionInfo.setCardType(cardType);
        transactionInfo.setAmount(request.getAmount());
        transactionInfo.setRevAuthCode(request.getRevAuthCode());
        transactionInfo.setTraceNum(request.getTraceNum());
        transactionInfo.setBatchNum(request.getBatchNum());
        // A completion stores the request's date as the original trade date, whereas the other
        // follow-up calls use setTransDate.
        transactionInfo.setOriginalTradeDate(request.getTransDatetime());
        CardInfo cardInfo = TransactionUtils.getPosCardInfo(request);
        TransactionUtils.commonProcess(pos, trade, transactionInfo, cardInfo, "ACR", listener);
    }

    /**
     * 撤销预授权完成交易
     * @param request
     */
    public static void revokePreAuthComplete(CILRequest request, int cardType, final Callback<CILResponse> listener) {
        TransactionInfo transactionInfo = new TransactionInfo("PREAUTH_COMPLETE_CANCEL_TYPE");
        transactionInfo.setAmount(request.getAmount());
        transactionInfo.setCardType(cardType);
        transactionInfo.setReferenceNumber(request.getReferenceNumber());
        transactionInfo.setRevAuthCode(request.getRevAuthCode());
        transactionInfo.setTraceNum(request.getTraceNum());
        transactionInfo.setBatchNum(request.getBatchNum());
        transactionInfo.setTransDate(request.getTransDatetime());
        CardInfo cardInfo = TransactionUtils.getPosCardInfo(request);
        TransactionUtils.commonProcess(pos, trade, transactionInfo, cardInfo, "PCR", listener);
    }

    /**
     * 小费交易
     * @param request
     * @param listener
     */
    public static void takeTip(CILRequest request, final Callback<CILResponse> listener) {
        TransactionInfo transactionInfo = new TransactionInfo("TIP_TAKE_TYPE");
        // The card number is taken from the request rather than read from a card, so tips use the
        // card-less path.
        transactionInfo.setCardNum(request.getCardNum());
        transactionInfo.setAmount(request.getAmount());
        transactionInfo.setReferenceNumber(request.getReferenceNumber());
        transactionInfo.setRevAuthCode(request.getRevAuthCode());
        transactionInfo.setTraceNum(request.getTraceNum());
        transactionInfo.setBatchNum(request.getBatchNum());
        transactionInfo.setTransDate(request.getTransDatetime());
        TransactionUtils.withoutCardProcess(5, trade, transactionInfo, listener);
    }


    /**
     * 撤销小费交易
     * @param request
     * @param listener
     */
    public static void revokeTip(CILRequest request, final Callback<CILResponse> listener) {
        TransactionInfo transactionInfo = new TransactionInfo("TIP_REVOKE_TYPE");
        // Carries the same fields as takeTip; only the transaction type string distinguishes the
        // void.
        transactionInfo.setCardNum(request.getCardNum());
        transactionInfo.setAmount(request.getAmount());
        transactionInfo.setReferenceNumber(request.getReferenceNumber());
        transactionInfo.setRevAuthCode(request.getRevAuthCode());
        transactionInfo.setTraceNum(request.getTraceNum());
        transactionInfo.setBatchNum(request.getBatchNum());
        transactionInfo.setTransDate(request.getTransDatetime());
        TransactionUtils.withoutCardProcess(5, trade, transactionInfo, listener);
    }

    /**
     * dcc换汇
     * @param request
     * @param listener
     */
    public static void dccToEdc(CILRequest request, final Callback<CILResponse> listener) {
        TransactionInfo transactionInfo = new TransactionInfo("DCC2EDC_TYPE");
        transactionInfo.setCardNum(request.getCardNum());
        // The DCC conversion carries the full date-time plus both the transaction and billing
        // amount and currency pairs from the request.
        transactionInfo.setTransDatetime(request.getTransDatetime());
        transactionInfo.setAmount(request.getAmount());
        transactionInfo.setBillingAmt(request.getBillingAmt());
        transactionInfo.setReferenceNumber(request.getReferenceNumber());
        transactionInfo.setRevAuthCode(request.getRevAuthCode());
        transactionInfo.setBatchNum(request.getBatchNum());
        transactionInfo.setTraceNum(request.getTraceNum());
        transactionInfo.setTransCurr(request.getTransCurr());
        transactionInfo.setBillingCurr(request.getBillingCurr());
        TransactionUtils.withoutCardProcess(5, trade, transactionInfo, listener);
    }

    /**
     * 上送电子签名文件
     * @param request
     * @param listener
     */
    public static void sendElectrSign(CILRequest request, final Callback<CILResponse> listener) {
        TransactionInfo transactionInfo = new TransactionInfo("UPLOAD_ELECTROIC_SIGN_TYPE");
        transactionInfo.setCardNum(request.getCardNum());
        transactionInfo.setAmount(request.getAmount());
        transactionInfo.setTraceNum(request.getTraceNum());
        transactionInfo.setReferenceNumber(request.getReferenceNumber());
        transactionInfo.setBatchNum(request.getBatchNum());
        // Along with the original transaction's identifiers, the upload carries the path of the
        // signature image file and the original and private data fields.
        transactionInfo.setJbgPath(request.getJbgPath());
        transactionInfo.setAdditionalResData(request.getAdditionalResData());
        transactionInfo.setLocalTransDate(request.getLocalTransDate());
        transactionInfo.setLocalTransTime(request.getLocalTransTime());
        transactionInfo.setRevAuthCode(request.getRevAuthCode());
        transactionInfo.setReservedPrivate(request.getReservedPrivate());
        transactionInfo.setOriginal(request.getOriginal());
        transactionInfo.setTransCurr(request.getTransCurr());
        TransactionUtils.withoutCardProcess(5, trade, transactionInfo, listener);
    }

    /**
     * 获取商户账单信息
     * @param page	当前页
     * @param size	每页显示多少条内容
     * @param type	账单类型
     * @param listener
     * @return Call 对象来进行取消请求
     */
    public static Call getBillsAsync(int page, int size, int type, Callback<CILResponse> listener) {
        // Merchant and terminal codes come from Config, which initConfig fills from downloaded
        // parameters; before that, the request carries whatever Config held at startup.
        CILRequest request = new CILRequest();
        request.setMerCode(Config.IsoMsg.MERCHANT_ID);
        request.setTermCode(Config.IsoMsg.TERMINAL_ID);
        request.setSnCode(Config.SNCode);
        request.setPage(page);
        request.setSize(size);
        request.setTxnType(type);
        return managementApi.downloadBillsAsync(request, listener);
    }

    /**
     * 基于request同步查询账单
     * @param page	当前页
     * @param size	每页显示多少条内容
     * @param type	账单类型
     */
    public static CILResponse getBills(int page, int size, int type) throws IOException, NoSuchAlgorithmException {
        // Synchronous twin of getBillsAsync: it returns the response directly and propagates
        // IOException and NoSuchAlgorithmException instead of using a callback.
        CILRequest request = new CILRequest();
        request.setMerCode(Config.IsoMsg.MERCHANT_ID);
        request.setTermCode(Config.IsoMsg.TERMINAL_ID);
        request.setSnCode(Config.SNCode);
        request.setPage(page);
        request.setSize(size);
        request.setTxnType(type);
        return managementApi.downloadBills(request);
    }

    /**
     * Statistics use the same identity fields as the bill list but take no page or size.
     */
    public static Call getBillStatAsync(int type, Callback<CILResponse> listener) {
        CILRequest request = new CILRequest();
        request.setMerCode(Config.IsoMsg.MERCHANT_ID);
        request.setTermCode(Config.IsoMsg.TERMINAL_ID);
        request.setSnCode(Config.SNCode);
        request.setTxnType(type);
        return managementApi.downloadStatAsync(request, listener);
    }

    /**
     * Synchronous form of getBillStatAsync, with the same request and errors thrown to the caller.
     */
    public static CILResponse getBillStat(int type) throws IOException, NoSuchAlgorithmException {
        CILRequest request = new CILRequest();
        request.setMerCode(Config.IsoMsg.MERCHANT_ID);
        request.setTermCode(Config.IsoMsg.TERMINAL_ID);
        request.setSnCode(Config.SNCode);
        request.setTxnType(type);
        return managementApi.downloadStat(request);
    }

    /**
     * Settlement is requested for one terminal batch, passed as a string to setTermBatchId.
     */
    public static Call transSettleAsync(String batchNum, Callback<CILResponse> listener) {
        CILRequest request = new CILRequest();
        request.setMerCode(Config.IsoMsg.MERCHANT_ID);
        request.setTermCode(Config.IsoMsg.TERMINAL_ID);
        request.setSnCode(Config.SNCode);
        request.setTermBatchId(batchNum);
        return managementApi.downloadTransSettleAsync(request, listener);
    }

    /**
     * Synchronous form of transSettleAsync; exceptions reach the caller.
     */
    public static CILResponse transSettle(String batchNum) throws IOException, NoSuchAlgorithmException {
        CILRequest request = new CILRequest();
        request.setMerCode(Config.IsoMsg.MERCHANT_ID);
        request.setTermCode(Config.IsoMsg.TERMINAL_ID);
        request.setSnCode(Config.SNCode);
        request.setTermBatchId(batchNum);
        return managementApi.downloadTransSettle(request);
    }
    /**
     * 打印任何交易的小票，推荐此方法
     * @param trans        必传
     * @param lineBreak    打印结束后需要的换行
     * @param formatTransCode  必传，交易的格式化类型，目前包括消费，撤销，退货，预授权，预授权撤销，预授权结算，预授权结算撤销，小费
     * @param kind         必传，商户联或客户联
     * @param isForeignTrans 必传，是否为dcc交易的交易单
     * @param bitmap       签名图片，可为null
     * @param callback     打印回调
     */
    public static void printKindsReceipts(Trans trans, int lineBreak, @FormatTransCode String formatTransCode,
                                          @ReceiptSubtitle int kind, boolean isForeignTrans,  Bitmap bitmap, Callback<PrinterResult> callback) {
        // Remains null when the code matches no case, and then the final print step is skipped.
        byte[] printData = null;
        // 交易为null时不打印
        if (trans == null) {
            return;
        }
        // The converted receipt gets its merchant name, terminal and merchant codes overwritten
        // from Config, so receipts reflect the parameters currently applied.
        Receipt receipt = ReceiptUtil.transToReceipt(context, trans);
        // 设置一些打印单中必须要有的数据,用于打印的整体使用
        receipt.setMerName(Config.ReceiptConfig.receiptMerName);
        receipt.setTermCode(Config.IsoMsg.TERMINAL_ID);
        receipt.setMerCode(Config.IsoMsg.MERCHANT_ID);

        // RECEIPT_MERCHANT and RECEIPT_CUSTOMER pick the subtitle; an unknown kind still prints.
        switch (kind) {
            case RECEIPT_MERCHANT:
                receipt.setSubTitle(Config.ReceiptConfig.receiptSubTitleOne);
                break;
            case RECEIPT_CUSTOMER:
                receipt.setSubTitle(Config.ReceiptConfig.receiptSubTitleTwo);
                break;
            default:
                break;
        }
        // 选择适当的打印方式去打印
        switch (formatTransCode) {
            // 正常打印信用卡消费、撤销、预授权、预授权结算交易、退货交易
            case "PER":
            case "PVR":
            case "CTH":
            case "PPA":
            case "PNP":
            case "ACR":
            case "PCR":
            case "TTD":
            case "TVD":
                // 有签名图片时，先打印小票主体，再打印签名图片，最后打印签名信息
                if (bitmap == null) {
                    printData = pos.getN900PrintStyleHelper().printCommonReceipt(receipt, null, formatTransCode, isForeignTrans, true);
                } else {
                    // The final argument is false here and true in the unsigned branch, so the
                    // body and the closing signature text can be sent as separate jobs around the
                    // image.
                    printData = pos.getN900PrintStyleHelper().printCommonReceipt(receipt, null, formatTransCode, isForeignTrans, false);
                    pos.getN900Printer().print(printData, 0, new Callback<PrinterResult>() {
                        @Override
                        public void onResult(PrinterResult printerResult) {

                        }

                        @Override
                        public void onError(Parcelable object, Exception e) {

                        }
                    });
                    pos.getN900Printer().printImage(bitmap, 0, 70, new Callback<PrinterResult>() {
                        @Override
                        public void onResult(PrinterResult printerResult) {

                        }

                        @Override
                        public void onError(Parcelable object, Exception e) {

                        }
                    });
                    try {
                        // The signature message replaces printData, so the final print call sends
                        // only this text after the body and image jobs.
                        printData = pos.getN900PrintStyleHelper().getSignMsg();
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
                break;
            // 打印二维码交易的小票
            case "BPA":
            case "BVD":
            case "BTH":
            case "BVE":
                printData = pos.getN900PrintStyleHelper().printQRReceipt(receipt, formatTransCode);
                break;
            // An unrecognised code prints nothing, and the callback is not called.
            default:
                break;
        }
        if (printData != null) {
            pos.getN900Printer().print(printData, lineBreak, callback);
        }
    }

    /**
     * 打印结算单
     * @param transSettles 结算单中需要有的结算信息
     * @param transDatetime 结算时间
     * @param batchNum 结算批次号
     * @param lineBreak 换行
     * @param formatTransCode CIL定义的交易码
     * @param callback
     */
    public static void printSettleReceipts(List<TransSettle> transSettles, String transDatetime, String batchNum, int lineBreak, @FormatTransCode String formatTransCode, Callback<PrinterResult> callback) {
        // 为空的情况下不进行打印直接返回
        if (transSettles == null || transSettles.size() < 0) {
            return;
        }

        byte[] printData = null;
        // A settlement receipt is built from scratch with Config's merchant data, the given
        // date-time and batch, and always the first subtitle.
        Receipt receipt = new Receipt();
        receipt.setMerName(Config.ReceiptConfig.receiptMerName);
        receipt.setMerCode(Config.IsoMsg.MERCHANT_ID);
        receipt.setTransDatetime(transDatetime);
        receipt.setTermCode(Config.IsoMsg.TERMINAL_ID);
        receipt.setBatchNum(batchNum);
        receipt.setSubTitle(Config.ReceiptConfig.receiptSubTitleOne);
        // 选择适当的打印方式去打印
        switch (formatTransCode) {
            // 打印结算明细
            case "TRANS_SETTLE_DETAILS":
                printData = pos.getN900PrintStyleHelper().printSettlesDetail(receipt, ReceiptUtil.responseToExtraInfoList(transSettles, 1));
                break;
            // 打印结算汇总
            case "TRANS_SETTLE_TOTAL":
                printData = pos.getN900PrintStyleHelper().printSettlesTotal(receipt, ReceiptUtil.responseToExtraInfoList(transSettles, 2));
                break;
        }
        if (printData != null) {
            pos.getN900Printer().print(printData, lineBreak, callback);
        }
    }

    /**
     * 打印已格式化的数据
     * @param buffer
     * @param lineBreak
     * @param callback
     */
    public static void printBufferReceipt(byte[] buffer, int lineBreak, Callback<PrinterResult> callback) {
        // Sends preformatted bytes straight to the printer with no receipt conversion.
        pos.getN900Printer().print(buffer, lineBreak, callback);
    }


    /**
     * 打印二维码小票
     * @param qrCode
     * @param position 位置
     * @param width 二维码的宽度
     * @param lineBreak 换行
     * @param callback  需要手动实现异步打印的返回结果
     */
    public static void printQRCode(String qrCode, int position, int width, int lineBreak, Callback<PrinterResult> callback) {
        // The style helper builds the QR bytes from the content, position and width, and these are
        // printed in one job.
        pos.getN900Printer().print(pos.getN900PrintStyleHelper().printQRCodeReceipt(qrCode, position, width), lineBreak, callback);
    }

    /**
     * 打印条形码小票
     * @param barCode
     * @param position 位置
     * @param lineBreak 换行
     * @param callback 需要手动实现异步打印的返回结果
     */
    public static void printBarCode(String barCode, int position, int lineBreak, Callback<PrinterResult> callback) {
        // Same pattern as printQRCode, without a width argument.
        pos.getN900Printer().print(pos.getN900PrintStyleHelper().printBarCodeReceipt(barCode, position), lineBreak, callback);
    }

    /**
     * 根据传入的Bitmap 来进行打印小票
     * @param bitmap 图片
     * @param lineBreak 换行
     * @param offset 图片的偏移
     * @param callback
     */
    public static void printImage(Bitmap bitmap, int lineBreak, int offset, Callback<PrinterResult> callback) {
        // The argument order differs from this method's own signature only in name: lineBreak goes
        // second and offset third, as the printer expects.
        pos.getN900Printer().printImage(bitmap, lineBreak, offset, callback);
    }

    public static void destroy(final Callback<String> listener) {
    }

    /**
     * 用于限定交易码
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface FormatTransCode {

    }

    /**
     * 用于限定打印单中客户联和商户联
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ReceiptSubtitle {
    }
}
