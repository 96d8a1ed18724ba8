/*
 * Static entry point for a POS terminal SDK that drives a card terminal, a management server and
 * the built-in printer. connect must run first: it sets the shared device handle, the
 * ManagementApi instance and the Context that almost every other method dereferences, and it fills
 * Config from parameters saved earlier. Parameters and keys come from downloadParams and
 * downloadParamsWithProgress, and signIn refreshes the work keys. Card transactions go through
 * TransactionUtils.commonProcess with a three-letter code, and card-less ones go through
 * withoutCardProcess. Bill, statistics and settlement queries read merchant and terminal IDs from
 * Config, and the print methods turn data into byte buffers through the print style helper before
 * sending them to the printer.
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
import java.util.LinkedList;
import java.util.List;

import okhttp3.Call;

/**
 * 提供pos机所有动作，包含前期POS设备的管理，以及各种支付相关的功能
 */
@SuppressWarnings("unused")
public class CILSDK {

    /**
     * Preference keys for the next batch and serial numbers; the getters read them back with a
     * default of 1, and the setters only store values in range.
     */
    private static final String KEY_SERIAL_NUM = "KEY_SERIAL_NUM";
    private static final String KEY_BATCH_NUM = "KEY_BATCH_NUM";
    /**
     * Public and mutable, but the setters below read it to choose BASE_ADDR, so assigning it
     * directly does not re-point the server address or CHANNEL until one of those setters runs.
     */
    public static boolean DEBUG = true;

    /**
     * Shared device handle, null until connect runs on the matching model; signIn, the key
     * download, the card transactions and every print method dereference it without checking.
     */
    public static Pos pos;
    /**
     * SDK版本号
     */
    public static final String VERSION_NAME = "1.0.4";

    /**
     * SDK版本序号
     */
    public static final int VERSION_CODE = 2016121211;

    /**
     * Created in connect; active, downloadParams, checkUpdate and the bill, stat and settle
     * queries call it directly, so calling them before connect throws a NullPointerException.
     */
    private static ManagementApi managementApi;

    /**
     * Stored by connect and used for every preference read and write and for building receipts, so
     * the batch and serial number methods also need connect first.
     */
    private static Context context;

    /**
     * 设置测试环境服务器地址
     *
     * @param addr
     */
    public static void setTestAddr(String addr) {
        // The new test address becomes the active BASE_ADDR only while DEBUG is true; with DEBUG
        // false the active address stays on production until setDebug(true) is called.
        Config.ManagementServer.BASE_ADDR_DEV = addr;
        Config.ManagementServer.BASE_ADDR = DEBUG ? Config.ManagementServer.BASE_ADDR_DEV : Config.ManagementServer.BASE_ADDR_PRO;
    }

    /**
     * 设置生产环境服务器地址
     *
     * @param addr
     */
    public static void setProAddr(String addr) {
        // Mirrors setTestAddr: the production address takes effect at once only when DEBUG is
        // false.
        Config.ManagementServer.BASE_ADDR_PRO = addr;
        Config.ManagementServer.BASE_ADDR = DEBUG ? Config.ManagementServer.BASE_ADDR_DEV : Config.ManagementServer.BASE_ADDR_PRO;
    }

    /**
     * 设置成开发环境模式（true）还是生产环境模式（false）
     *
     * @param isDebug
     */
    public static void setDebug(boolean isDebug) {
        // Unlike the address setters, this one also switches CHANNEL, which checkUpdate sends as
        // the apk name, so the update channel follows the same mode as the server address.
        DEBUG = isDebug;
        Config.ManagementServer.BASE_ADDR = DEBUG ? Config.ManagementServer.BASE_ADDR_DEV : Config.ManagementServer.BASE_ADDR_PRO;
        Config.ManagementServer.CHANNEL = DEBUG ? Config.ManagementServer.CHANNEL_DEV : Config.ManagementServer.CHANNEL_PRO;
    }

    /**
     * 连接POS
     *
     * @param context
     */
    public static void connect(Context context) {
        // These two are set before the model check, so the management server calls work on any
        // device while pos stays null on other models.
        managementApi = new ManagementApi(context);
        CILSDK.context = context;

        // Only an exact match on Build.MODEL opens the terminal connection; on any other model
        // connect returns having set up only the management API.
        if ("N900".equals(Build.MODEL)) {
            try {
                pos = new Pos(context, 1);
                pos.getN900Connection().connect();
                // The serial number is cached in Config so that activation, parameter download and
                // bill requests can send it without querying the device again.
                Config.SNCode = getDeviceSN();
                // The flag is written by setSystemParams; when it is set, the saved JSON is
                // decoded and pushed into Config so the socket host, port, timeout and merchant
                // and terminal IDs are ready without downloading again.
                boolean was = (Boolean) SharedPreferencesUtils.get(context, "HAD_DOWNLOAD_SYSTEM_PARAMS", false);
                if (was) {
                    CILResponse.Info info = getSystemParams();
                    initConfig(info);
                }
                // ManageApi is given the connected handle last; signIn and
                // downloadParamsWithProgress later call its key loaders through getManageApi().
                ManageApi.getManageApi().initForN900(CILSDK.pos, context);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * 获得SN
     *
     * @return
     */
    public static String getDeviceSN() {
        // Guards the one call that reaches the device; before connect, or on another model, this
        // throws instead of a NullPointerException.
        if (pos == null) {
            throw new RuntimeException("请先连接POS机");
        }
        return pos.getN900Connection().device.getDeviceInfo().getSN();
    }

    /**
     * 设置下一笔交易的批次号
     *
     * @param id
     * @return
     */
    public static boolean setBatchNum(int id) {
        // Accepts 1 through 999999, which is six digits at most; for example 0 or 1000000 returns
        // false and the stored value stays unchanged.
        if (id < 1 || id > 999999) {
            return false;
        }
        // Persisted through preferences so the value survives restarts; getBatchNum returns it
        // until it is set again.
        SharedPreferencesUtils.put(context, KEY_BATCH_NUM, id);
        return true;
    }

    /**
     * 设置下一笔交易的流水号
     *
     * @param id
     * @return
     */
    public static boolean setSerialNum(int id) {
        if (id < 1 || id > 999999) {
            return false;
        }
        SharedPreferencesUtils.put(context, KEY_SERIAL_NUM, id);
        return true;
    }

    /**
     * 获取下一笔交易的批次号
     *
     * @return
     */
    public static int getBatchNum() {
        // Returns 1 when nothing was ever stored; the cast relies on setBatchNum having stored an
        // int under this key.
        return (int) SharedPreferencesUtils.get(context, KEY_BATCH_NUM, 1);
    }

    /**
     * 获取下一笔交易的流水号
     *
     * @return
     */
    public static int getSerialNum() {
        return (int) SharedPreferencesUtils.get(context, KEY_SERIAL_NUM, 1);
    }

    /**
     * 初始化SDK配置
     *
     * @param info
     */
    private static void initConfig(CILResponse.Info info) {

        // A null info leaves every Config field as it was, which is why connect and
        // setSystemParams can pass the result of getSystemParams straight in.
        if (info != null) {

            Config.IsoMsg.MERCHANT_ID = info.getMerCode();
            Config.IsoMsg.MERCHANT_NAME = info.getMerName();
            Config.IsoMsg.TERMINAL_ID = info.getTermCode();
            Config.IsoMsg.TPDU = info.getTransTpdu();
            // Integer.parseInt throws NumberFormatException on a null or non-numeric timeout or
            // port, for example "60" gives 60 but "" throws; the fields assigned above stay
            // changed, and in setSystemParams this happens before anything is persisted.
            Config.SocketServer.TIMEOUT = Integer.parseInt(info.getTransOuttime());
            Config.SocketServer.HOST = info.getTransIp1();
            Config.SocketServer.PORT = Integer.parseInt(info.getTransPort1());
            Config.IsoMsg.MSG_ENCRYPTF_FLAG = info.getMsgEncryptFlag();

            // The merchant name is copied into the receipt config as well, because
            // printKindsReceipts and printSettleReceipts read it from there.
            Config.ReceiptConfig.receiptMerName = info.getMerName();

            // Applies the APN name, user and password from the server parameters through the
            // stored Context.
            ParameterUtils.setAPN(context,info.getTransApn(),info.getTransApnUser(),info.getTransApnPasswd());
        }
    }

    /**
     * 激活POS机
     *
     * @param mercode 商户号
     * @param termcode 终端号
     * @param token
     * @param listener
     * @return
     */
    public static Call active(String mercode, String termcode, String token, final Callback<CILResponse> listener) {
        CILRequest request = new CILRequest();
        request.setMerCode(mercode);
        request.setTermCode(termcode);
        // The serial number comes from Config.SNCode, which connect fills from the device.
        request.setSnCode(Config.SNCode);
        request.setDeviceToken(token);
        return managementApi.activeDeviceAsync(request, listener);
    }

    /**
     * 激活POS机
     *
     * @param mercode 商户号
     * @param termcode 终端号
     * @param listener
     * @return
     */
    public static Call active(String mercode, String termcode, final Callback<CILResponse> listener) {
        // Convenience overload that delegates with a fixed default token for callers that have
        // none.
        String token = "00000000000000000000000000000000";
        return active(mercode, termcode, token, listener);
    }

    /**
     * 下载参数
     *
     * @param mercode
     * @param termcode
     * @param listener
     * @return
     */
    public static Call downloadParams(String mercode, String termcode, final Callback<CILResponse> listener) {
        CILRequest request = new CILRequest();
        request.setMerCode(mercode);
        request.setTermCode(termcode);
        request.setSnCode(Config.SNCode);
        // Wraps the caller's listener so that successful data is saved before the caller sees the
        // response.
        return managementApi.downloadParametersAsync(request, new Callback<CILResponse>() {
            @Override
            public void onResult(CILResponse response) {
                // Status 0 means success; the response is dereferenced without a null check.
                if (0 == response.getStatus()) {
                    CILResponse.Info info = response.getData();
                    // A success without data is still forwarded as success, but nothing is saved
                    // and Config stays unchanged.
                    if (null != info) {
                        setSystemParams(info);
                    }
                    listener.onResult(response);
                } else {
                    // On a non-zero status the caller gets a new response carrying only status and
                    // message, so any data in the server reply is dropped.
                    listener.onResult(new CILResponse(response.getStatus(), response.getMessage()));
                }
            }

            // Transport errors pass through to the caller unchanged.
            @Override
            public void onError(Parcelable request, Exception e) {
                listener.onError(request, e);
            }
        });
    }

    /**
     * 获取MCS传下来的系统参数
     *
     * @return
     */
    public static CILResponse.Info getSystemParams() {
        // Defaults to an empty string when nothing was saved, which makes this method return null,
        // and initConfig ignores a null.
        String json = (String) SharedPreferencesUtils.get(context, "SYSTEM_PARAMS", "");
        if (null == json || json.isEmpty() || "".equals(json)) {
            return null;
        }
        return GsonUtils.fromJson(json, CILResponse.Info.class);
    }

    /**
     * 保存MCS传下来的系统参数
     *
     * @param info
     */
    public static void setSystemParams(CILResponse.Info info) {
        // Config is updated first, then the JSON, the download flag and the encrypt flag are
        // persisted; info must not be null because the last line dereferences it.
        initConfig(info);
        SharedPreferencesUtils.put(context, "SYSTEM_PARAMS", GsonUtils.toJson(info));
        // connect checks this flag on the next start to decide whether to restore the saved
        // parameters.
        SharedPreferencesUtils.put(context, "HAD_DOWNLOAD_SYSTEM_PARAMS", true);
        SharedPreferencesUtils.put(context, "MSG_ENCRYPT_FLAG", info.getMsgEncryptFlag());
    }

    /**
     * 检测更新，检测apk版本由后台直接给出
     *
     * @param listener
     * @return
     */
    public static Call checkUpdate(final Callback<CILResponse> listener) {
        CILRequest request = new CILRequest();
        // CHANNEL is picked by setDebug, so the update check follows the current development or
        // production mode.
        request.setApkName(Config.ManagementServer.CHANNEL);
        return managementApi.checkUpdateAsync(request, listener);
    }

    /**
     * 签到
     *
     * @param listener
     */
    public static void signIn(final Callback<CILResponse> listener) {
        // Runs on a plain background thread, so the listener's onResult or onError is called on
        // that thread and not on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Fetches the work keys through ManageApi and writes them into the terminal's
                    // key loader; pos must be connected.
                    SecretKey[] workKey = ManageApi.getManageApi().loadWorkKey();
                    pos.getN900KeysLoader().storeWorkKey(workKey);
                    listener.onResult(new CILResponse(0, "签到成功"));
                } catch (Exception e) {
                    e.printStackTrace();
                    listener.onError(null, e);
                }
            }
        }).start();

    }

    /**
     * 下载设备参数，带进度条
     *
     * @param listener
     */
    public static void downloadParamsWithProgress(final ProgressCallback<CILResponse> listener) {
        // An AsyncTask runs the download on a worker thread and delivers progress and the result
        // on the main thread; the exception is returned rather than thrown so onPostExecute can
        // route it to onError.
        new AsyncTask<Void, Integer, Exception>() {

            @Override
            protected Exception doInBackground(Void... params) {
                try {
                    // The steps run strictly in this order: RSA public key, main key, startUseTMK,
                    // work keys, AID parameters, IC public keys. The first failure stops the rest,
                    // and the last published percentage stays shown; for example, a failure in
                    // startUseTMK leaves progress at 35.
                    PublicKey publicKey = ManageApi.getManageApi().downLoadRSA();
                    publishProgress(5);
                    pos.getN900KeysLoader().storeRSA(publicKey);
                    publishProgress(15);
                    SecretKey mainKey = ManageApi.getManageApi().loadMainKey();
                    publishProgress(25);

                    pos.getN900KeysLoader().storeMainKey(mainKey);
                    publishProgress(35);
                    ManageApi.getManageApi().startUseTMK();

                    publishProgress(45);
                    SecretKey[] workKey = ManageApi.getManageApi().loadWorkKey();

                    publishProgress(50);
                    pos.getN900KeysLoader().storeWorkKey(workKey);

                    publishProgress(65);

                    ManageApi.getManageApi().loadAidParamter(pos.getN900KeysLoader());

                    publishProgress(80);

                    ManageApi.getManageApi().loadICPublicKey(pos.getN900KeysLoader());

                    publishProgress(100);
                } catch (Exception e) {
                    e.printStackTrace();
                    return e;
                }
                return null;
            }

            @Override
            protected void onProgressUpdate(Integer... values) {
                super.onProgressUpdate(values);
                // Each publishProgress call passes exactly one value; an empty array is reported
                // as 0.
                if (null != values && values.length > 0) {
                    listener.onProgressUpdate(values[0]);
                } else {
                    listener.onProgressUpdate(0);
                }
            }

            @Override
            protected void onPostExecute(Exception e) {
                super.onPostExecute(e);
                // A null result means every step reached publishProgress(100).
                if (null == e) {
                    listener.onResult(new CILResponse(0, "参数下载成功"));
                } else {
                    listener.onError(null, e);
                }
            }
        }.execute();
    }

    /**
     * 查询余额
     *
     * @param request
     * @param cardType
     * @param listener
     */
    public static void checkBalance(final CILRequest request, int cardType, final Callback<CILResponse> listener) {
        // A balance query moves no money, so the amount is fixed at "0"; the code "PBI" tells
        // commonProcess which transaction to build.
        TransactionInfo transactionInfo = new TransactionInfo("BALANCE_TYPE");
        transactionInfo.setCardType(cardType);
        transactionInfo.setAmount("0");

        // Card details are derived from the request and handed to commonProcess alongside the
        // transaction info.
        CardInfo cardInfo = TransactionUtils.getPosCardInfo(request);

        // Each card method follows this pattern with its own three-letter code; the same codes
        // reach printKindsReceipts as formatTransCode.
        TransactionUtils.commonProcess(pos, Trade.getInstance(), transactionInfo, cardInfo, "PBI", listener);
    }

    /**
     * 消费
     *
     * @param request
     * @param cardType
     * @param listener
     */
    public static void consume(final CILRequest request, int cardType, final Callback<CILResponse> listener) {
        // A sale carries the amount and the caller's order ID, with no reference to an earlier
        // transaction.
        TransactionInfo transactionInfo = new TransactionInfo("CONSUME_TYPE");
        transactionInfo.setAmount(request.getAmount());
        transactionInfo.setCardType(cardType);
        transactionInfo.setOrderId(request.getOrderId());

        CardInfo cardInfo = TransactionUtils.getPosCardInfo(request);

        TransactionUtils.commonProcess(pos, Trade.getInstance(), transactionInfo, cardInfo, "PER", listener);
    }

    /**
     * 撤销
     * 撤销消费
     *
     * @param request
     * @param cardType
     * @param listener
     */
    public static void revokeConsume(final CILRequest request, int cardType, final Callback<CILResponse> listener) {

        // A void identifies the original sale by reference number, authorisation code, batch
        // number and trace number, all taken from the request.
        TransactionInfo transactionInfo = new TransactionInfo("BACKOUT_TYPE");
        transactionInfo.setCardType(cardType);
        transactionInfo.setAmount(request.getAmount());
        transactionInfo.setReferenceNumber(request.getReferenceNumber());
        transactionInfo.setRevAuthCode(request.getRevAuthCode());
        transactionInfo.setBatchNum(request.getBatchNum());
        transactionInfo.setTraceNum(request.getTraceNum());

        CardInfo cardInfo = TransactionUtils.getPosCardInfo(request);

        TransactionUtils.commonProcess(pos, Trade.getInstance(), transactionInfo, cardInfo, "PVR", listener);
    }

    /**
     * 退货
     *
     * @param request
     * @param cardType
     * @param listener
     */
    public static void returnConsume(final CILRequest request, int cardType, final Callback<CILResponse> listener) {

        TransactionInfo transactionInfo = new TransactionInfo("REFUND_TYPE");
        transactionInfo.setAmount(request.getAmount());
        transactionInfo.setCardType(cardType);
        transactionInfo.setReferenceNumber(request.getReferenceNumber());
        // A refund does not use the request's trace and batch numbers; both are fixed at "000000",
        // and the original is found by reference number and date.
        transactionInfo.setTraceNum("000000");
        transactionInfo.setBatchNum("000000");
        transactionInfo.setTransDate(request.getTransDatetime());

        CardInfo cardInfo = TransactionUtils.getPosCardInfo(request);

        transactionInfo.setOrderId(request.getOrderId());

        TransactionUtils.commonProcess(pos, Trade.getInstance(), transactionInfo, cardInfo, "CTH", listener);
    }

    /**
     * 扫码退货
     *
     * @param request
     * @param listener
     */
    public static void returnConsumeQr(final CILRequest request, final Callback<CILResponse> listener) {
        // QR transactions read no card: they go through withoutCardProcess without a device handle
        // or card info, and every QR method here passes 4.
        TransactionInfo transactionInfo = new TransactionInfo("QR_REFUND_TYPE");
        transactionInfo.setAmount(request.getAmount());
        transactionInfo.setReferenceNumber(request.getReferenceNumber());
        transactionInfo.setTraceNum(request.getTraceNum());
        transactionInfo.setBatchNum(request.getBatchNum());
        transactionInfo.setTransDate(request.getTransDatetime());

        transactionInfo.setOrderId(request.getOrderId());

        TransactionUtils.withoutCardProcess(4, Trade.getInstance(), transactionInfo, listener);
    }

    /**
     *
     *扫码消费
     *
     * @param request
     * @param listener
     */
    public static void consumeQr(final CILRequest request, final Callback<CILResponse> listener) {
        // A QR sale carries the scanned code ID in place of card data.
        TransactionInfo transactionInfo = new TransactionInfo("QR_TYPE");
        transactionInfo.setAmount(request.getAmount());
        transactionInfo.setScanCodeId(request.getScanCodeId());
        transactionInfo.setOrderId(request.getOrderId());

        TransactionUtils.withoutCardProcess(4, Trade.getInstance(), transactionInfo, listener);
    }

    /**
     * 扫码消费撤销
     *
     * @param request
     * @param listener
     */
    public static void revokeConsumeQr(final CILRequest request, final Callback<CILResponse> listener) {
        // A QR void identifies the original by reference, batch and trace number and sends no
        // order ID.
        TransactionInfo transactionInfo = new TransactionInfo("QR_CANCEL_TYPE");

        transactionInfo.setAmount(request.getAmount());
        transactionInfo.setReferenceNumber(request.getReferenceNumber());
        transactionInfo.setBatchNum(request.getBatchNum());
        transactionInfo.setTraceNum(request.getTraceNum());

        TransactionUtils.withoutCardProcess(4, Trade.getInstance(), transactionInfo, listener);
    }

    /**
     * 查询
     *
     * @param request
     * @param listener
     */
    public static void queryQr(final CILRequest request, final Callback<CILResponse> listener) {
        // A QR query sends no amount; it forwards the scan code, the original numbers, the period,
        // the time limit and the input style.
        TransactionInfo transactionInfo = new TransactionInfo("QR_QUERY_TYPE");
        transactionInfo.setScanCodeId(request.getScanCodeId());

        transactionInfo.setBatchNum(request.getBatchNum());
        transactionInfo.setTraceNum(request.getTraceNum());
        transactionInfo.setPeriod(request.getPeriod());
        transactionInfo.setLimitTime(request.getLimitTime());
        transactionInfo.setReferenceNumber(request.getReferenceNumber());
        transactionInfo.setPosTnputStyle(request.getPosInputStyle());

        TransactionUtils.withoutCardProcess(4, Trade.getInstance(), transactionInfo, listener);
    }

    /**
     * 预授权
     *
     * @param request
     * @param cardType
     * @param listener
     */
    public static void preAuth(final CILRequest request, int cardType, final Callback<CILResponse> listener) {
        // A pre-authorisation carries only the amount and order ID besides the card.
        TransactionInfo transactionInfo = new TransactionInfo("PREAUTH_TYPE");

        transactionInfo.setAmount(request.getAmount());

        CardInfo cardInfo = TransactionUtils.getPosCardInfo(request);

        transactionInfo.setCardType(cardType);
        transactionInfo.setOrderId(request.getOrderId());

        TransactionUtils.commonProcess(pos, Trade.getInstance(), transactionInfo, cardInfo, "PPA", listener);
    }

    /**
     * 预授权撤销
     *
     * @param request
     * @param cardType
     * @param listener
     */
    public static void revokePreAuth(final CILRequest request, int cardType, final Callback<CILResponse> listener) {
        // Unlike the other voids, this one sets no reference number; the original
        // pre-authorisation is found by authorisation code, trace, batch and date.
        TransactionInfo transactionInfo = new TransactionInfo("PREAUTH_CANCEL_TYPE");
        transactionInfo.setCardType(cardType);
        transactionInfo.setAmount(request.getAmount());
        transactionInfo.setRevAuthCode(request.getRevAuthCode());
        transactionInfo.setTraceNum(request.getTraceNum());
        transactionInfo.setBatchNum(request.getBatchNum());
        transactionInfo.setTransDate(request.getTransDatetime());

        CardInfo cardInfo = TransactionUtils.getPosCardInfo(request);

        TransactionUtils.commonProcess(pos, Trade.getInstance(), transactionInfo, cardInfo, "PNP", listener);
    }

    /**
     * 预授权完成
     *
     * @param request
     * @param cardType
     * @param listener
     */
    public static void preAuthComplete(final CILRequest request, int cardType, final Callback<CILResponse> listener) {
        // Completion is the only method that puts the request date into setOriginalTradeDate
        // rather than setTransDate.
        TransactionInfo transactionInfo = new TransactionInfo("PREAUTH_COMPLETE_TYPE");
        transactionInfo.setCardType(cardType);
        transactionInfo.setAmount(request.getAmount());
        transactionInfo.setRevAuthCode(request.getRevAuthCode());
        transactionInfo.setTraceNum(request.getTraceNum());
        transactionInfo.setBatchNum(request.getBatchNum());
        transactionInfo.setOriginalTradeDate(request.getTransDatetime());

        CardInfo cardInfo = TransactionUtils.getPosCardInfo(request);

        transactionInfo.setOrderId(request.getOrderId());

        TransactionUtils.commonProcess(pos, Trade.getInstance(), transactionInfo, cardInfo, "ACR", listener);
    }

    /**
     * 预授权完成撤销
     *
     * @param request
     * @param cardType
     * @param listener
     */
    public static void revokePreAuthComplete(final CILRequest request, int cardType, final Callback<CILResponse> listener) {
        // Voiding a completion sends the reference number and authorisation code as well as trace,
        // batch and date.
        TransactionInfo transactionInfo = new TransactionInfo("PREAUTH_COMPLETE_CANCEL_TYPE");

        transactionInfo.setAmount(request.getAmount());
        transactionInfo.setCardType(cardType);
        transactionInfo.setReferenceNumber(request.getReferenceNumber());
        transactionInfo.setRevAuthCode(request.getRevAuthCode());
        transactionInfo.setTraceNum(request.getTraceNum());
        transactionInfo.setBatchNum(request.getBatchNum());
        transactionInfo.setTransDate(request.getTransDatetime());

        CardInfo cardInfo = TransactionUtils.getPosCardInfo(request);
        TransactionUtils.commonProcess(pos, Trade.getInstance(), transactionInfo, cardInfo, "PCR", listener);
    }

    /**
     * 取小费
     *
     * @param request
     * @param listener
     */
    public static void takeTip(final CILRequest request, final Callback<CILResponse> listener) {
        // Tip, DCC and signature methods take the card number from the request instead of reading
        // a card, and they pass 5 to withoutCardProcess.
        TransactionInfo transactionInfo = new TransactionInfo("TIP_TAKE_TYPE");
        transactionInfo.setCardNum(request.getCardNum());
        transactionInfo.setAmount(request.getAmount());
        transactionInfo.setReferenceNumber(request.getReferenceNumber());
        transactionInfo.setRevAuthCode(request.getRevAuthCode());
        transactionInfo.setTraceNum(request.getTraceNum());
        transactionInfo.setBatchNum(request.getBatchNum());
        transactionInfo.setTransDate(request.getTransDatetime());

        TransactionUtils.withoutCardProcess(5, Trade.getInstance(), transactionInfo, listener);
    }

    /**
     * 撤销小费
     *
     * @param request
     * @param listener
     */
    public static void revokeTip(final CILRequest request, final Callback<CILResponse> listener) {
        TransactionInfo transactionInfo = new TransactionInfo("TIP_REVOKE_TYPE");
        transactionInfo.setCardNum(request.getCardNum());
        transactionInfo.setAmount(request.getAmount());
        transactionInfo.setReferenceNumber(request.getReferenceNumber());
        transactionInfo.setRevAuthCode(request.getRevAuthCode());
        transactionInfo.setTraceNum(request.getTraceNum());
        transactionInfo.setBatchNum(request.getBatchNum());
        transactionInfo.setTransDate(request.getTransDatetime());

        TransactionUtils.withoutCardProcess(5, Trade.getInstance(), transactionInfo, listener);
    }

    /**
     * DCC 转 EDC
     *
     * @param request
     * @param listener
     */
    public static void dccToEdc(final CILRequest request, final Callback<CILResponse> listener) {
        // Carries both the transaction amount and currency and the billing amount and currency of
        // the original DCC transaction.
        TransactionInfo transactionInfo = new TransactionInfo("DCC2EDC_TYPE");
        transactionInfo.setCardNum(request.getCardNum());
        transactionInfo.setTransDatetime(request.getTransDatetime());
        transactionInfo.setAmount(request.getAmount());
        transactionInfo.setBillingAmt(request.getBillingAmt());
        transactionInfo.setReferenceNumber(request.getReferenceNumber());
        transactionInfo.setRevAuthCode(request.getRevAuthCode());
        transactionInfo.setBatchNum(request.getBatchNum());
        transactionInfo.setTraceNum(request.getTraceNum());
        transactionInfo.setTransCurr(request.getTransCurr());
        transactionInfo.setBillingCurr(request.getBillingCurr());

        TransactionUtils.withoutCardProcess(5, Trade.getInstance(), transactionInfo, listener);
    }

    /**
     * 发送电子签名
     *
     * @param request
     * @param listener
     */
    public static void sendElectrSign(final CILRequest request, final Callback<CILResponse> listener) {
        // Forwards the signature image path with the original transaction's fields, including the
        // local date and time, additional response data and reserved private data.
        TransactionInfo transactionInfo = new TransactionInfo("UPLOAD_ELECTROIC_SIGN_TYPE");
        transactionInfo.setCardNum(request.getCardNum());
        transactionInfo.setAmount(request.getAmount());
        transactionInfo.setTraceNum(request.getTraceNum());
        transactionInfo.setReferenceNumber(request.getReferenceNumber());
        transactionInfo.setBatchNum(request.getBatchNum());
        transactionInfo.setJbgPath(request.getJbgPath());
        transactionInfo.setAdditionalResData(request.getAdditionalResData());
        transactionInfo.setLocalTransDate(request.getLocalTransDate());
        transactionInfo.setLocalTransTime(request.getLocalTransTime());
        transactionInfo.setRevAuthCode(request.getRevAuthCode());
        transactionInfo.setReservedPrivate(request.getReservedPrivate());
        transactionInfo.setOriginal(request.getOriginal());
        transactionInfo.setTransCurr(request.getTransCurr());

        TransactionUtils.withoutCardProcess(5, Trade.getInstance(), transactionInfo, listener);
    }

    /**
     * 从服务器获取交易账单信息<br>
     * 根据账单类型查询
     *
     * @param size
     * @param page
     * @param txnType @see BillType,0 -- 离线    1 -- 在线
     * @param listener
     * @return
     */
    public static Call getBillsAsync(int page, int size, @BillType int txnType, final Callback<CILResponse> listener) {
        // Merchant and terminal IDs come from Config, so they hold downloaded values only after
        // initConfig has run; page and size pass through unchanged.
        CILRequest request = new CILRequest();
        request.setMerCode(Config.IsoMsg.MERCHANT_ID);
        request.setTermCode(Config.IsoMsg.TERMINAL_ID);
        request.setSnCode(Config.SNCode);
        request.setPage(page);
        request.setSize(size);
        request.setTxnType(txnType);
        return managementApi.downloadBillsAsync(request, listener);
    }

    /**
     * 同步方式从服务器获取交易账单信息<br>
     * 根据账单类型查询
     *
     * @param size
     * @param page
     * @param txnType @see BillType,0 -- 离线    1 -- 在线
     * @return
     */
    public static CILResponse getBills(int page, int size, @BillType int txnType) throws IOException, NoSuchAlgorithmException {
        // Blocking counterpart of getBillsAsync: it returns the response directly and lets
        // IOException and NoSuchAlgorithmException reach the caller.
        CILRequest request = new CILRequest();
        request.setMerCode(Config.IsoMsg.MERCHANT_ID);
        request.setTermCode(Config.IsoMsg.TERMINAL_ID);
        request.setSnCode(Config.SNCode);
        request.setPage(page);
        request.setSize(size);
        request.setTxnType(txnType);
        return managementApi.downloadBills(request);
    }

    /**
     * 从服务器获取交易统计信息<br>
     * 根据账单类型查询
     *
     * @param txnType @see BillType,0 -- 离线    1 -- 在线
     * @return
     * @see BillType,0 -- 离线    1 -- 在线
     */
    public static Call getBillStatAsync(@BillType int txnType, final Callback<CILResponse> listener) {
        // Same request as the bill query but without paging, since statistics cover the whole bill
        // type.
        CILRequest request = new CILRequest();
        request.setMerCode(Config.IsoMsg.MERCHANT_ID);
        request.setTermCode(Config.IsoMsg.TERMINAL_ID);
        request.setSnCode(Config.SNCode);
        request.setTxnType(txnType);
        return managementApi.downloadStatAsync(request, listener);
    }

    /**
     * 同步方式从服务器获取交易统计信息<br>
     * 根据账单类型查询
     *
     * @param txnType 0 -- 离线    1 -- 在线
     * @return
     * @see BillType,0 -- 离线    1 -- 在线
     */
    public static CILResponse getBillStat(@BillType int txnType) throws IOException, NoSuchAlgorithmException {
        // Blocking version of getBillStatAsync with the same request fields and checked
        // exceptions.
        CILRequest request = new CILRequest();
        request.setMerCode(Config.IsoMsg.MERCHANT_ID);
        request.setTermCode(Config.IsoMsg.TERMINAL_ID);
        request.setSnCode(Config.SNCode);
        request.setTxnType(txnType);
        return managementApi.downloadStat(request);
    }

    /**
     * 从服务器获取单批次结算信息<br>
     * 根据批次号查询
     *
     * @param batchNum
     * @return
     */
    public static Call transSettleAsync(String batchNum, final Callback<CILResponse> callback) {
        // The batch number is sent as termBatchId, so it must match the batch the terminal
        // reported.
        CILRequest request = new CILRequest();
        request.setMerCode(Config.IsoMsg.MERCHANT_ID);
        request.setTermCode(Config.IsoMsg.TERMINAL_ID);
        request.setSnCode(Config.SNCode);
        request.setTermBatchId(batchNum);
        return managementApi.downloadTransSettleAsync(request, callback);
    }

    /**
     * 同步方式从服务器获取单批次结算信息<br>
     * 根据批次号查询
     *
     * @param batchNum
     * @return
     */
    public static CILResponse transSettle(String batchNum) throws IOException, NoSuchAlgorithmException {
        // Blocking version of transSettleAsync; it returns the server response or throws.
        CILRequest request = new CILRequest();
        request.setMerCode(Config.IsoMsg.MERCHANT_ID);
        request.setTermCode(Config.IsoMsg.TERMINAL_ID);
        request.setSnCode(Config.SNCode);
        request.setTermBatchId(batchNum);
        return managementApi.downloadTransSettle(request);
    }

    /**
     * 打印各类长凭条
     *
     * @param item             长凭条对应的item
     * @param feedPaperLines   走纸行数
     * @param formatTransCode  各类长凭条的type
     * @param receiptSubtitle  票据的副标题类型
     * @param isForeignCardAut 是否是外卡授权
     * @param qrBitmap         扫码详情二维码
     * @param printerResult    打印机的回调结果
     */
    public static void printKindsReceipts(Trans item, int feedPaperLines, String formatTransCode,
                                          int receiptSubtitle, final boolean isForeignCardAut,
                                          Bitmap qrBitmap, Callback<PrinterResult> printerResult) {
        // A null item returns at once, and the printer callback is never invoked.
        if (item == null) {
            return;
        }

        Receipt mReceipt;

        byte[] buff = null;
        // The receipt is built from the transaction, then its merchant name, terminal ID and
        // merchant ID are replaced with the current Config values.
        mReceipt = ReceiptUtil.transToReceipt(context, item);

        mReceipt.setMerName(Config.ReceiptConfig.receiptMerName);
        mReceipt.setTermCode(Config.IsoMsg.TERMINAL_ID);
        mReceipt.setMerCode(Config.IsoMsg.MERCHANT_ID);

        // 0 selects the first subtitle and 1 the second; any other value keeps whatever subtitle
        // transToReceipt set.
        switch (receiptSubtitle) {
            case RECEIPT_MERCHANT:
                mReceipt.setSubTitle(Config.ReceiptConfig.receiptSubTitleOne);
                break;
            case RECEIPT_CUSTOMER:
                mReceipt.setSubTitle(Config.ReceiptConfig.receiptSubTitleTwo);
                break;
        }

        // A null formatTransCode throws NullPointerException here, since switching on a String
        // dereferences it.
        switch (formatTransCode) {
            case "PER":
            case "PVR":
            case "CTH":
            case "PPA":
            case "PNP":
            case "ACR":
            case "PCR":
            case "TTD":
            case "TVD":
                // Without a QR image the whole receipt is one buffer, and the final print call
                // sends it with the caller's feed lines and callback.
                if (qrBitmap == null) {
                    buff = pos.getN900PrintStyleHelper()
                            .printCommonReceipt(mReceipt, null, formatTransCode, isForeignCardAut, true);
                } else {
                    // With a QR image the body is printed first with no feed and a callback that
                    // ignores the result, then the image at offset 70, and buff becomes the
                    // signature section, which the final print sends with the caller's callback;
                    // the caller is therefore told about that last part only.
                    buff = pos.getN900PrintStyleHelper().printCommonReceipt(mReceipt, null, formatTransCode, isForeignCardAut, false);
                    pos.getN900Printer().print(buff, 0, new Callback<PrinterResult>() {
                        @Override
                        public void onResult(PrinterResult result) {

                        }

                        @Override
                        public void onError(Parcelable request, Exception e) {

                        }
                    });

                    pos.getN900Printer().printImage(qrBitmap, 0, 70, new Callback<PrinterResult>() {
                        @Override
                        public void onResult(PrinterResult result) {

                        }

                        @Override
                        public void onError(Parcelable request, Exception e) {

                        }
                    });

                    try {
                        buff = pos.getN900PrintStyleHelper().getSignMsg();
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
                break;
            // These codes go through printQRReceipt; qrBitmap and isForeignCardAut play no part in
            // them.
            case "BPA":
            case "BVD":
            case "BTH":
            case "BVE":
                buff = pos.getN900PrintStyleHelper().printQRReceipt(mReceipt, formatTransCode);
                break;
            // An unknown code leaves buff null, so nothing prints and the callback is not called.
            default:
                break;
        }

        // The single point where the caller's feed lines and callback reach the printer for this
        // receipt.
        if (buff != null) {
            pos.getN900Printer().print(buff, feedPaperLines, printerResult);
        }
    }

    /**
     * 打印批次结算凭条
     *
     * @param feedPaperLines 走纸行数
     * @param formatTransCode
     * @param printerResult  打印机的回调结果
     */
    public static void printSettleReceipts(List<TransSettle> transSettles, String transDatetime, String batchNum,
                                           int feedPaperLines, String formatTransCode, Callback<PrinterResult> printerResult) {
        // A null list returns without printing or calling back.
        if (transSettles == null || transSettles.size() < 0) {
            return;
        }

        // A fresh receipt is filled from the arguments and Config, and it always uses the first
        // subtitle.
        Receipt mReceipt = new Receipt();

        mReceipt.setMerName(Config.ReceiptConfig.receiptMerName);
        mReceipt.setMerCode(Config.IsoMsg.MERCHANT_ID);
        mReceipt.setTransDatetime(transDatetime);
        mReceipt.setTermCode(Config.IsoMsg.TERMINAL_ID);
        mReceipt.setBatchNum(batchNum);
        mReceipt.setSubTitle(Config.ReceiptConfig.receiptSubTitleOne);

        List<byte[]> buffs = new LinkedList<>();
        // The details layout converts the list with mode 1 and the totals layout with mode 2; any
        // other code leaves buffs empty, so nothing prints.
        switch (formatTransCode) {
            case "TRANS_SETTLE_DETAILS":
                buffs.addAll(pos.getN900PrintStyleHelper().printSettlesDetail(mReceipt, ReceiptUtil.responseToExtraInfoList(transSettles, 1)));
                break;
            case "TRANS_SETTLE_TOTAL":
                buffs.addAll(pos.getN900PrintStyleHelper().printSettlesTotal(mReceipt, ReceiptUtil.responseToExtraInfoList(transSettles, 2)));
                break;
        }

        if (!buffs.isEmpty()) {
            // Every chunk gets the caller's callback, so it can fire once per chunk, but only the
            // last chunk feeds paper; with three chunks the feeds are 0, 0 and then
            // feedPaperLines.
            for (int i = 0; i < buffs.size(); i++) {
                byte[] buff = buffs.get(i);
                if (i == buffs.size() - 1) {
                    pos.getN900Printer().print(buff, feedPaperLines, printerResult);
                } else {
                    pos.getN900Printer().print(buff, 0, printerResult);
                }
            }
        }
    }

    /**
     * 打印自己格式化好的凭条
     *
     * @param buff           格式化好的数据部分
     * @param feedPaperLines 走纸行数
     * @param callback       打印机的回调结果
     */
    public static void printBufferReceipt(byte[] buff, int feedPaperLines, Callback<PrinterResult> callback) {
        // Prints bytes the caller already formatted, with no check on pos or buff.
        pos.getN900Printer().print(buff, feedPaperLines, callback);
    }

    /**
     * 格式化二维码并打印
     *
     * @param dataStr   二维码内容
     * @param diameter  二维码直径 EG: 100*100的话直径就是100
     * @param lineBreak 左右留白
     * @param callback  打印机的回调结果
     */
    public static void printQRCode(String dataStr, int lineBreak, int diameter, int feedPaperLines, final Callback<PrinterResult> callback) {
        // The helper receives the data, then lineBreak, then diameter, in the order this method
        // declares them, and the result prints with the given feed.
        byte[] data = pos.getN900PrintStyleHelper().printQRCodeReceipt(dataStr, lineBreak, diameter);
        pos.getN900Printer().print(data, feedPaperLines, callback);
    }

    /**
     * 格式化条形码并打印
     *
     * @param dataStr   条形码内容
     * @param lineBreak 左右留白
     * @param callback  打印机的回调结果
     */
    public static void printBarCode(String dataStr, int lineBreak, int feedPaperLines, final Callback<PrinterResult> callback) {
        // Formats the barcode bytes through the helper and prints them with the given feed and
        // callback.
        byte[] data = pos.getN900PrintStyleHelper().printBarCodeReceipt(dataStr, lineBreak);
        pos.getN900Printer().print(data, feedPaperLines, callback);
    }

    /**
     * 打印图片
     *
     * @param bitmap         待打印的图片
     * @param feedPaperLines 走纸行数
     * @param offset         图片偏移量
     * @param callback       打印机的回调结果
     */
    public static void printImage(Bitmap bitmap, int feedPaperLines, final int offset, Callback<PrinterResult> callback) {
        // Passes the bitmap, feed lines and offset straight to the printer.
        pos.getN900Printer().printImage(bitmap, feedPaperLines, offset, callback);
    }

    public static void destroy(Callback<String> listener) {

    }

    /**
     * SOURCE retention means the compiler discards these annotations, so they exist only in the
     * source and never at run time.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ReceiptSubtitle {

    }

    /**
     * Values for the receiptSubtitle argument of printKindsReceipts: this one selects the first
     * subtitle.
     */
    public static final int RECEIPT_MERCHANT = 0;

    /**
     * Selects the second subtitle in printKindsReceipts.
     */
    public static final int RECEIPT_CUSTOMER = 1;

    @Retention(RetentionPolicy.SOURCE)
    public @interface FormatTransCode {

    }

    /**
     * 账单信息查询类型
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface BillType {

    }

}
