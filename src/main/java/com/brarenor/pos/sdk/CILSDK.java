/*
 * Wraps one shared device handle (pos) and application context behind static methods. connect must
 * run first: it creates the device through PosFactory, loads any saved system parameters into the
 * global Config fields, and builds the receipt formatter that the other methods read. Card
 * transactions become a TransactionInfo tagged with a type string and go to TransactionUtils with
 * the shared Trade instance. QR, tip, DCC and signature requests use withoutCardProcess, and their
 * callbacks stamp a transaction code onto the returned Trans. Key downloads call ManageApi step by
 * step and store each result in the device key loader, while management-platform calls build a
 * CILRequest and run an Rx Observable whose result reaches a Callback. Serial numbers, batch and
 * trace numbers and downloaded parameters persist in shared preferences.
 */
package com.brarenor.pos.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Parcelable;
import android.support.annotation.IntDef;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.brarenor.pos.Pos;
import com.brarenor.pos.PosFactory;
import com.brarenor.pos.bean.CardInfo;
import com.brarenor.pos.bean.ExtraInfo;
import com.brarenor.pos.bean.PrinterResult;
import com.brarenor.pos.bean.Receipt;
import com.brarenor.pos.bean.SecretKey;
import com.brarenor.pos.landi.A8KeysLoader;
import com.brarenor.pos.listener.Callback;
import com.brarenor.pos.listener.ProgressCallback;
import com.brarenor.pos.sdk.constant.Config;
import com.brarenor.pos.sdk.constant.Config.IsoMsg;
import com.brarenor.pos.sdk.log.CILLog;
import com.brarenor.pos.sdk.manage.ManageApi;
import com.brarenor.pos.sdk.management.ApiClient;
import com.brarenor.pos.sdk.management.observer.MyObserver;
import com.brarenor.pos.sdk.model.CurrencyCode;
import com.brarenor.pos.sdk.model.Trans;
import com.brarenor.pos.sdk.model.TransSettle;
import com.brarenor.pos.sdk.model.TransactionInfo;
import com.brarenor.pos.sdk.trade.Trade;
import com.brarenor.pos.sdk.util.CILPosReceiptStyle;
import com.brarenor.pos.sdk.util.DBQueryUtil;
import com.brarenor.pos.sdk.util.GsonUtils;
import com.brarenor.pos.sdk.util.HashUtils;
import com.brarenor.pos.sdk.util.ReceiptUtil;
import com.brarenor.pos.sdk.util.SharedPreferencesUtils;
import com.brarenor.pos.sdk.util.TransactionUtils;
import com.brarenor.pos.util.POSConfig;
import com.brarenor.pos.util.SharedPrefsUtil;
import com.landicorp.android.eptapi.pinpad.Pinpad;

import java.io.UnsupportedEncodingException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.security.PublicKey;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * SDK入口类，提供设备连接、密钥与参数下载、卡交易、二维码交易、打印及管理平台接口
 */
public class CILSDK {
    /**
     * Log tag passed to CILLog by connect, connectDevice and disconnetDevice; disconnect writes
     * the same text as a literal instead.
     */
    private static final String TAG = "CILSDK";

    /**
     * 是否使用开发环境地址
     */
    public static boolean DEBUG = true;

    /**
     * 版本名称
     */
    public final static String VERSION_NAME = "1.0.0";

    /**
     * 版本Code
     */
    public final static int VERSION_CODE = 2018111611;

    /**
     * Device handle assigned by connect and read by the key, print and connection methods. It
     * stays null until connect gets past PosFactory.create, so those methods need connect first.
     * getDeviceSN and getRealSN check it for null before touching the device.
     */
    public static Pos pos;

    /**
     * Application context saved by connect. The preference, currency-database and ApiClient calls
     * all read it, so they also need connect to have run.
     */
    public static Context context;

    /**
     * Preference key that setSerialNum writes and getSerialNum reads. When nothing is stored the
     * read falls back to 1.
     */
    private static final String KEY_SERIAL_NUM = "KEY_SERIAL_NUM";

    /**
     * Preference key for the batch number, shared by setBatchNum, getBatchNum and, through
     * getBatchNum, getBillByTraceNum.
     */
    private static final String KEY_BATCH_NUM = "KEY_BATCH_NUM";

    /**
     * 是否仅支持二维码交易
     */
    private static boolean onlyQR = false;

    /**
     * 返回是否仅二维码（只开通QR业务）
     * @return
     */
    public static boolean isOnlyQR() {
        // Holds the value PosFactory reported during the last connect. It stays false if connect
        // never ran or failed before that step.
        return onlyQR;
    }

    /**
     * 设置管理平台地址
     * @param address
     */
    public static void setAddress(String address) {
        // Overwrites the shared base address directly; a later setDebug call replaces it with the
        // development or production address.
        Config.ManagementServer.BASE_ADDR = address;
    }

    /**
     * Stores the flag and switches the management-server base address at once, so an address set
     * earlier through setAddress is replaced.
     */
    public static void setDebug(boolean debug) {
        DEBUG = debug;

        Config.ManagementServer.BASE_ADDR = DEBUG ? Config.ManagementServer.BASE_ADDR_DEV
                : Config.ManagementServer.BASE_ADDR_PRO;
    }


    /**
     * Returns whichever address was written last, by setAddress or setDebug, or Config's initial
     * value if neither ran.
     */
    public static String getAddress() {
        return Config.ManagementServer.BASE_ADDR;
    }

    /**
     * 连接设备并初始化SDK；已下载过系统参数时加载本地参数
     *
     * @param context
     */
    public static void connect(@NonNull Context context) {
        // The context is saved first because getSystemParams and initConfig's currency lookup read
        // CILSDK.context. The device is connected before ManageApi receives it. An exception at
        // any step is only logged, and every step after the failing one is skipped, including
        // building receiptStyleFactory.
        try {

            CILSDK.context = context.getApplicationContext();
            pos = PosFactory.create(context);

            // Read right after PosFactory.create, so it describes the device just created.
            onlyQR = PosFactory.isOnlyQR();
            pos.getConnection().connect();

            // This flag is set by setSystemParams. When it is true, the JSON saved under
            // SYSTEM_PARAMS is parsed and pushed into Config, so transactions can run after a
            // restart without downloading the parameters again.
            boolean hasDown = (boolean) SharedPreferencesUtils.get(context, "HAD_DOWNLOAD_SYSTEM_PARAMS", false);
            if (hasDown) {
                initConfig(getSystemParams());
            }
            // ManageApi gets the connected device and application context here; signIn,
            // downloadParamsWithProgress and downloadKeys later call its download methods through
            // getManageApi.
            ManageApi.getManageApi().init(pos, context.getApplicationContext());

            // The receipt formatter needs the device's print command set, so it can only be built
            // after pos exists. Every print method except printBufferReceipt and printImage goes
            // through it.
            receiptStyleFactory = new CILPosReceiptStyle(context, pos.getPrintCommand());
        } catch (Exception e) {
            CILLog.e(TAG, e);
        }

    }

    /**
     * 连接pos设备
     */
    public static void connectDevice() {
        // Reconnects the existing device without recreating it or reloading parameters. It relies
        // on connect having created pos, and any failure is printed and logged rather than thrown.
        try {
            pos.getConnection().connect();
        } catch (Exception e) {
            e.printStackTrace();
            CILLog.e(TAG, e);
        }
    }

    /**
     * 断开pos设备
     */
    public static void disconnetDevice() {
        // Behaves like disconnect but also prints the stack trace of a failure before logging it.
        try {
            pos.getConnection().disconnect();
        } catch (Exception e) {
            e.printStackTrace();
            CILLog.e(TAG, e);
        }
    }

    /**
     * 设置key的Index
     *
     * @param main_key_index 主Key的Index
     * @param mac_key_index Mac计算Key的Index
     * @param pin_key_index Pin加密Key的Index
     * @param mes_key_index 账户信息加密的Index
     */
    public static void setTingKeyIndex(int main_key_index, int mac_key_index, int pin_key_index, int mes_key_index) {
        // The four values are stored as given into process-wide POSConfig fields, so they affect
        // every caller that reads those fields afterwards.
        POSConfig.MAIN_KEY_INDEX = main_key_index;
        POSConfig.MAC_KEY_INDEX = mac_key_index;
        POSConfig.PIN_KEY_INDEX = pin_key_index;
        POSConfig.MES_KEY_INDEX = mes_key_index;
    }

    /**
     * A8专用，设置密匙索引
     *
     * @param kap_id
     */

    public static void setTingA8KeyIndex(int kap_id) {
        // Replaces the static Pinpad that A8KeysLoader holds with one built from the given id and
        // the fixed name IPP. It must run before any code that reads A8KeysLoader.pinpad if the
        // new id is to apply.
        A8KeysLoader.pinpad = new Pinpad(kap_id, "IPP");
    }


    /**
     * 断开设备连接
     */
    public static void disconnect() {
        // Any failure is caught and logged, so calling this before connect created pos logs the
        // resulting exception instead of throwing it to the caller.
        try {
            pos.getConnection().disconnect();
        } catch (Exception e) {
            CILLog.e("CILSDK", e);
        }

    }


    /**
     * Releases ManageApi before PosFactory destroys its device. The static pos and context fields
     * are not cleared here, so connect has to run again to get a working device.
     */
    public static void destroy() {
        ManageApi.getManageApi().release();
        PosFactory.destroy();
    }

    /**
     * 获取设备的序列号：优先使用虚拟SN，其次使用保存的真实SN，最后从设备读取
     *
     * @return 设备SN
     */
    public static String getDeviceSN() {

        // Lookup order: a virtual SN saved by activeWithCode or storeVirtualSN wins, then a
        // REAL_SN value kept through SharedPrefsUtil, and only then the device itself. For
        // example, with no virtual SN and an empty REAL_SN, an idle connected device answers
        // getSN. A missing or busy device makes the method throw, which also stops every request
        // builder that calls it before anything is sent.
        String sn = (String) SharedPreferencesUtils.get(context.getApplicationContext(),
                "cil_virtual_sn", "");
        if (!TextUtils.isEmpty(sn)) {
            return sn;
        }

        // The real SN is read through SharedPrefsUtil, a different helper from the
        // SharedPreferencesUtils used for the virtual SN.
        sn = (String) SharedPrefsUtil.get(context, "REAL_SN", "");
        if (!TextUtils.isEmpty(sn)) {
            return sn;
        }

        // A busy connection is treated the same as a missing device and leads to the exception
        // below.
        if (pos != null && !pos.getConnection().isBusy()) {
            return pos.getConnection().getSN();
        }

        throw new RuntimeException("设备未连接或者正被占用");
    }

    /**
     * 获取真实SN
     *
     * @return
     */
    public static String getRealSN() {
        // Same lookup as getDeviceSN without the virtual SN step, so after activeWithCode saves a
        // virtual SN this still returns the stored real SN or the hardware one.
        String sn = (String) SharedPrefsUtil.get(context, "REAL_SN", "");
        if (!TextUtils.isEmpty(sn)) {
            return sn;
        }

        if (pos != null && !pos.getConnection().isBusy()) {
            return pos.getConnection().getSN();
        }

        throw new RuntimeException("设备未连接或者正被占用");
    }

    /**
     * 存储虚拟SN
     *
     * @param virtualSN
     */
    public static void storeVirtualSN(String virtualSN) {
        // Null or empty input is ignored, so this cannot clear an existing virtual SN.
        // activeWithCode, by contrast, writes an empty string when its response carries no data.
        if (TextUtils.isEmpty(virtualSN)) {
            return;
        }

        SharedPreferencesUtils.put(context.getApplicationContext(),
                "cil_virtual_sn", virtualSN);
    }

    /**
     * 获取虚拟SN
     *
     * @return
     */
    public static String getVirtualSN() {
        // Returns an empty string when no virtual SN has been saved.
        return (String) SharedPreferencesUtils.get(context.getApplicationContext(),
                "cil_virtual_sn", "");
    }


    /**
     * 设置批次号
     * （打印签购单需要使用的参数）
     * @param batchNum
     * @return
     */
    public static boolean setBatchNum(int batchNum) {
        // Accepts 1 to 999999, which fits the six-digit zero padding getBillByTraceNum applies.
        // Out-of-range values return false and leave the stored number unchanged. For example 0
        // and 1000000 are rejected, while 42 is stored and later formatted as 000042.
        if (batchNum < 1 || batchNum > 999999) {
            return false;
        }
        SharedPreferencesUtils.put(context, KEY_BATCH_NUM, batchNum);
        return true;
    }

    /**
     * 设置终端交易流水号
     *（签购单打印需要使用的参数）
     * @param serialNum
     * @return
     */
    public static boolean setSerialNum(int serialNum) {
        // Same 1 to 999999 rule as setBatchNum; a rejected value returns false without touching
        // the stored trace number.
        if (serialNum < 1 || serialNum > 999999) {
            return false;
        }
        SharedPreferencesUtils.put(context, KEY_SERIAL_NUM, serialNum);
        return true;
    }

    /**
     * 获取批次号
     * （打印签购单需要使用的参数）
     *
     * @return
     */
    public static int getBatchNum() {
        // Falls back to 1 when no batch number has been stored.
        return (int) SharedPreferencesUtils.get(context, KEY_BATCH_NUM, 1);
    }

    /**
     * 获取终端交易流水号
     *
     * （签购单打印需要使用的参数）
     *
     * @return
     */
    public static int getSerialNum() {
        // Falls back to 1 when no trace number has been stored.
        return (int) SharedPreferencesUtils.get(context, KEY_SERIAL_NUM, 1);
    }

    /**
     * 初始化参数
     * @param info
     */
    private static void initConfig(CILResponse.Info info) {

        // Null info, which getSystemParams returns when nothing is saved, leaves every Config
        // field unchanged. A null timeout falls back to 30000 and a null port to 5811 before
        // parsing. Non-numeric timeout or port text makes Integer.parseInt throw
        // NumberFormatException out of this method, after the fields before it have already been
        // written.
        if (info != null) {

            //初始化IsoMsg
            Config.IsoMsg.MERCHANT_ID = info.getMerCode();
            Config.IsoMsg.MERCHANT_NAME = info.getMerName();
            Config.IsoMsg.TERMINAL_ID = info.getTermCode();
            Config.IsoMsg.TPDU = info.getTransTpdu();
            Config.IsoMsg.MSG_ENCRYPTF_FLAG = info.getMsgEncryptFlag();

            //初始化SocketServer
            Config.SocketServer.TIMEOUT = Integer.parseInt(info.getTransOuttime() == null ? "30000" : info.getTransOuttime());
            // HOST and HOST1 both take the first address, so the primary host becomes the current
            // target. Unlike the ports, an empty or null address is copied as it is.
            Config.SocketServer.HOST = Config.SocketServer.HOST1 = info.getTransIp1();
            // The port is only overwritten when its text is non-empty, so a blank port keeps
            // whatever value Config already held.
            if (!TextUtils.isEmpty(info.getTransPort1())) {
                Config.SocketServer.PORT = Config.SocketServer.PORT1 = Integer.parseInt(info.getTransPort1() == null ? "5811" : info.getTransPort1());
            }
            Config.SocketServer.HOST2 = info.getTransIp2();
            // The second port follows the same rule as the first, but it only fills PORT2 and
            // never the current PORT.
            if (!TextUtils.isEmpty(info.getTransPort2())) {
                Config.SocketServer.PORT2 = Integer.parseInt(info.getTransPort2() == null ? "5811" : info.getTransPort2());
            }

            //初始化ReceiptConfig
            Config.ReceiptConfig.receiptMerName = info.getMerName();

            //初始化货币代码
            Config.IsoMsg.TRANS_CURR = TextUtils.isEmpty(info.getTradingCurrency()) ? "156" : info.getTradingCurrency();
            // The currency row supplies the exponent for the chosen code; if no row matches,
            // CURR_EXPONENT keeps its previous value. An empty trading currency falls back to the
            // code 156 before the lookup.
            CurrencyCode currencyCode = DBQueryUtil.queryByCurrCode(context, Config.IsoMsg.TRANS_CURR);
            if (currencyCode != null) {
                Config.IsoMsg.CURR_EXPONENT = currencyCode.getCURR_EXPONENT();
            }
        }
    }

    /**
     * 获取系统参数
     * 使用前需先调用downloadParams方法获取系统参数
     * @return
     */
    public static CILResponse.Info getSystemParams() {
        // Returns null when nothing was saved. Otherwise the JSON written by setSystemParams is
        // parsed back with Gson, so renaming fields of CILResponse.Info stops data saved under the
        // old names from being read.
        String str = (String) SharedPreferencesUtils.get(context, "SYSTEM_PARAMS", "");
        if (str != null && !str.isEmpty() && !"".equals(str)) {
            return GsonUtils.fromJson(str, CILResponse.Info.class);
        }
        return null;
    }


    /**
     * Applies the values to Config before saving them, so a NumberFormatException from initConfig
     * leaves nothing saved and the download flag unset. Once saved, connect reloads these values
     * on the next start. downloadParams only calls this with non-null data.
     */
    public static void setSystemParams(CILResponse.Info info) {
        initConfig(info);

        SharedPreferencesUtils.put(context, "SYSTEM_PARAMS",
                GsonUtils.toJson(info));
        SharedPreferencesUtils.put(context, "HAD_DOWNLOAD_SYSTEM_PARAMS", true);

        // The encryption flag is also stored under its own MSG_ENCRYPT_FLAG key, alongside the
        // copy inside the JSON.
        SharedPreferencesUtils.put(context,"MSG_ENCRYPT_FLAG", info.getMsgEncryptFlag());
    }

    /**
     * 签到：下载并保存工作密钥后进行参数交换，在子线程中执行
     *
     * @param listener
     */
    public static void signIn(final Callback<CILResponse> listener) {
        // Runs on a plain new thread, so both listener callbacks arrive off the main thread. Work
        // keys are fetched and stored in the device before posParameterExchange runs. A failure at
        // any step reports through onError with a null request and skips the remaining steps.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    SecretKey[] workKeys = ManageApi.getManageApi().loadWorkKey();
                    pos.getKeysLoader().storeWorkKey(workKeys);
                    ManageApi.getManageApi().posParameterExchange();
                    listener.onResult(new CILResponse(0,"签到成功"));
                } catch (Exception e) {
                    listener.onError(null, e);
                }
            }
        }).start();
    }

    /**
     * 参数下载，包括RSA公钥、主密钥、工作密钥、AID和IC公钥，并进行参数交换，带回调进度
     *
     * @param listener
     */
    public static void downloadParamsWithProgress(final ProgressCallback<CILResponse> listener) {

        // The AsyncTask returns the caught exception instead of throwing it, so onPostExecute,
        // which runs on the main thread, can choose between onResult and onError. The steps match
        // downloadKeys: RSA key, master key, startUseTMK, work keys, AIDs, CA public keys, then
        // parameter exchange. Progress values are fixed milestones from 0 to 100, not measured
        // work, and 100 is published only after the exchange succeeds.
        new AsyncTask<Void, Integer, Exception>() {
            @Override
            protected Exception doInBackground(Void... params) {
                try {
                    publishProgress(0);
                    /*下载密钥*/
                    PublicKey rsaPublicKey = ManageApi.getManageApi().downLoadRSA();
                    publishProgress(5);
                    pos.getKeysLoader().storeRSA(rsaPublicKey);

                    publishProgress(15);
                    SecretKey tmk = ManageApi.getManageApi().loadMainKey();
                    publishProgress(25);
                    pos.getKeysLoader().storeMainKey(tmk);

                    publishProgress(35);
                    ManageApi.getManageApi().startUseTMK();
                    publishProgress(45);
                    SecretKey[] workKeys = ManageApi.getManageApi().loadWorkKey();
                    publishProgress(50);
                    pos.getKeysLoader().storeWorkKey(workKeys);

                    /*下载终端参数*/
                    publishProgress(65);
                    List<String> aidList = ManageApi.getManageApi().getAIDList();
                    publishProgress(75);
                    pos.getKeysLoader().addAID(aidList);
                    publishProgress(80);
                    List<String> keyList = ManageApi.getManageApi().getICPublicKeyList();
                    publishProgress(90);
                    pos.getKeysLoader().addCAPublicKey(keyList);

                    ManageApi.getManageApi().posParameterExchange();
                    publishProgress(100);
                    return null;
                } catch (Exception e) {
                    return e;
                }
            }

            @Override
            protected void onProgressUpdate(Integer... values) {
                super.onProgressUpdate(values);
                if (values != null && values.length > 0) {
                    listener.onProgressUpdate(values[0]);
                } else {
                    listener.onProgressUpdate(0);
                }
            }

            @Override
            protected void onPostExecute(Exception result) {
                super.onPostExecute(result);
                if (null == result) {
                    listener.onResult(new CILResponse(0,"参数下载成功"));
                } else {
                    listener.onError(null, result);
                }
            }
        }.execute();
    }

    /**
     * 下载IC卡参数（AID和IC公钥），不包括密钥
     */
    public static void downloadIcAidParams(final Callback<CILResponse> listener) {
        // Errors are sent to listener.onError from the background thread inside doInBackground.
        // Returning null then makes onPostExecute do nothing, so the listener is called once
        // either way. A successful run reports whether the preference write succeeded, not whether
        // the device accepted the lists.
        new AsyncTask<Object, Object, Boolean>() {
            @Override
            protected Boolean doInBackground(Object... params) {
                boolean isSuccess = false;
                try {
                    // The result of the true call is saved and loaded as AIDs and the result of
                    // the false call as CA public keys. Either one coming back null or empty
                    // aborts before anything is saved or loaded.
                    List<String> aid = ManageApi.getManageApi().getParameterList(true);
                    if (aid == null || aid.size() == 0) {
                        throw new Exception("Input value should not be empty");
                    }

                    List<String> icpk = ManageApi.getManageApi().getParameterList(false);
                    if (icpk == null || icpk.size() == 0) {
                        throw new Exception("Input value should not be empty");
                    }

                    // Both lists are stored as JSON array text in the preference file named
                    // paramter, written together in one put call under the keys aids and icpks.
                    JSONArray strAID = new JSONArray(aid);
                    JSONArray strICPK = new JSONArray(icpk);
                    isSuccess = SharedPreferencesUtils.put(context,
                            new String[]{"aids", "icpks"},
                            new String[]{strAID.toString(), strICPK.toString()},
                            "paramter");

                    pos.getConnection();

                    // The device is loaded only after the lists are saved, so a failure here still
                    // leaves them in preferences, yet the listener receives onError.
                    pos.getKeysLoader().addAID(aid);
                    pos.getKeysLoader().addCAPublicKey(icpk);
                } catch (Exception e) {
                    e.printStackTrace();
                    listener.onError(null,e);
                    return null;
                }

                return isSuccess;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                // Null here means onError was already called from doInBackground.
                if (result == null) {
                    return;
                }
                if (result) {
                    listener.onResult(new CILResponse(0,"AID和IC公钥更新成功"));
                } else {
                    listener.onResult(new CILResponse(-1,"AID和IC公钥更新失败"));
                }
            }
        }.execute();
    }

    /**
     * 获取卡余额
     *
     * @param request
     * @param cardType
     * @param listener
     */
    public static void checkBalance(final CILRequest request,
                                    final int cardType,
                                    Callback<CILResponse> listener) {

        // Amount is fixed at 0, and the request goes through the card flow with code PBI. The
        // request's card data becomes a CardInfo through TransactionUtils.getPosCardInfo, as in
        // every card transaction below.
        TransactionInfo transactionInfo = new TransactionInfo("BALANCE_TYPE");
        transactionInfo.setCardType(cardType);
        transactionInfo.setAmount("0");

        CardInfo cardInfo = TransactionUtils.getPosCardInfo(request);
        TransactionUtils.commonProcess(Trade.getInstance(), transactionInfo, cardInfo, "PBI", listener);
    }

    /**
     * 消费，在获取到订单号，金额等参数后调用这个方法
     */
    public static void consume(final CILRequest request, int cardType, Callback<CILResponse> listener) {

        // The amount, card type, order id and location come from the request, and the card flow
        // runs with code PER and the caller's listener unchanged.
        TransactionInfo transactionInfo = new TransactionInfo("CONSUME_TYPE");
        transactionInfo.setAmount(request.getAmount());
        transactionInfo.setCardType(cardType);

        transactionInfo.setOrderId(request.getOrderId());
        transactionInfo.setLongitude(request.getLongitude());//经度
        transactionInfo.setLatitude(request.getLatitude());//纬度

        //版本号，去掉版本Code的前两位
        String versionNumber = String.valueOf(VERSION_CODE).substring(2);
        // Worked value: VERSION_CODE 2018111611 turns into the string 18111611.
        transactionInfo.setVersionNumber(versionNumber);

        CardInfo cardInfo = TransactionUtils.getPosCardInfo(request);
        TransactionUtils.commonProcess(Trade.getInstance(), transactionInfo, cardInfo, "PER", listener);
    }

    /**
     * 消费撤销，在获取到原交易参考号，原交易批次号，原交易流水号等原消费交易信息后调用这个方法
     */
    public static void revokeConsume(final CILRequest request, int cardType, Callback<CILResponse> listener) {
        // The original reference number, authorisation code, batch and trace are copied from the
        // request, and the card flow runs with code PVR.
        TransactionInfo transactionInfo = new TransactionInfo("BACKOUT_TYPE");

        transactionInfo.setCardType(cardType);
        transactionInfo.setAmount(request.getAmount());
        transactionInfo.setReferenceNumber(request.getReferenceNumber());
        transactionInfo.setRevAuthCode(request.getRevAuthCode());
        transactionInfo.setBatchNum(request.getBatchNum());
        transactionInfo.setTraceNum(request.getTraceNum());

        CardInfo cardInfo = TransactionUtils.getPosCardInfo(request);
        TransactionUtils.commonProcess(Trade.getInstance(), transactionInfo, cardInfo, "PVR", new Callback<CILResponse>() {
            @Override
            public void onResult(CILResponse cilResponse) {
                // The request's trace number is written onto the result's Trans as its origin
                // trace number. When the listener is null the result is dropped.
                if (cilResponse != null && cilResponse.getTrans() != null) {
                    cilResponse.getTrans().setOriginTraceNum(request.getTraceNum());
                }

                if (listener != null) {
                    listener.onResult(cilResponse);
                }
            }

            @Override
            public void onError(Parcelable cilRequest, Exception e) {
                if (listener != null) {
                    listener.onError(cilRequest, e);
                }
            }
        });

    }

    /**
     * 退货，在获取到订单号，参考号，退款金额等参数后调用这个方法
     */
    public static void returnConsume(final CILRequest request, int cardType, Callback<CILResponse> listener) {

        // Trace and batch are sent as six zeros rather than taken from the request, which supplies
        // only the amount, reference number, transaction time and order id here.
        TransactionInfo transactionInfo = new TransactionInfo("REFUND_TYPE");
        transactionInfo.setAmount(request.getAmount());

        transactionInfo.setCardType(cardType);

        transactionInfo.setReferenceNumber(request.getReferenceNumber());

        transactionInfo.setTraceNum("000000");
        transactionInfo.setBatchNum("000000");
        transactionInfo.setTransDate(request.getTransDatetime());

        CardInfo cardInfo = TransactionUtils.getPosCardInfo(request);
        transactionInfo.setOrderId(request.getOrderId());
        TransactionUtils.commonProcess(Trade.getInstance(), transactionInfo, cardInfo, "CTH", listener);
    }

    /**
     * 二维码退货，在获取到订单号，参考号等参数后调用这个方法
     */
    public static void returnConsumeQr(final CILRequest request, Callback<CILResponse> listener) {

        // QR requests use withoutCardProcess with the argument 4, while tip, DCC and signature
        // requests pass 5.
        TransactionInfo transactionInfo = new TransactionInfo("QR_REFUND_TYPE");
        transactionInfo.setAmount(request.getAmount());
        transactionInfo.setReferenceNumber(request.getReferenceNumber());

        transactionInfo.setTraceNum(request.getTraceNum());
        transactionInfo.setBatchNum(request.getBatchNum());
        transactionInfo.setTransDate(request.getTransDatetime());

        transactionInfo.setOrderId(request.getOrderId());
        // The callback relabels the result as BTH, one of the QR codes printKindsReceipts prints,
        // and keeps the request's trace number as the origin.
        TransactionUtils.withoutCardProcess(4, Trade.getInstance(), transactionInfo, new Callback<CILResponse>() {

            @Override
            public void onResult(CILResponse cilResponse) {
                if (cilResponse != null && cilResponse.getTrans() != null) {
                    cilResponse.getTrans().setTransCode("BTH");
                    cilResponse.getTrans().setOriginTraceNum(request.getTraceNum());
                }

                if (listener != null) {
                    listener.onResult(cilResponse);
                }
            }

            @Override
            public void onError(Parcelable cilRequest, Exception e) {
                if (listener != null) {
                    listener.onError(cilRequest, e);
                }
            }
        });
    }

    /**
     * 二维码消费，在获取到订单号，金额，付款码等参数后调用这个方法
     */
    public static void consumeQr(final CILRequest request,
                                 Callback<CILResponse> listener) {

        // The scan code id from the request is sent as the payment code. The result is relabelled
        // BPA, so printKindsReceipts takes the QR layout for it.
        TransactionInfo transactionInfo = new TransactionInfo("QR_TYPE");
        transactionInfo.setAmount(request.getAmount());
        transactionInfo.setScanCodeId(request.getScanCodeId());
        transactionInfo.setOrderId(request.getOrderId());
        TransactionUtils.withoutCardProcess(4, Trade.getInstance(), transactionInfo, new Callback<CILResponse>() {

            @Override
            public void onResult(CILResponse cilResponse) {
                if (cilResponse != null && cilResponse.getTrans() != null) {
                    cilResponse.getTrans().setTransCode("BPA");
                }
                if (listener != null) {
                    listener.onResult(cilResponse);
                }
            }

            @Override
            public void onError(Parcelable cilRequest, Exception e) {
                if (listener != null) {
                    listener.onError(cilRequest, e);
                }
            }
        });
    }

    /**
     * 消费QR撤销
     */
    public static void revokeConsumeQr(final CILRequest request, Callback<CILResponse> listener) {
        // Sends the original reference, batch and trace. The result is relabelled BVD and keeps
        // the original trace number as its origin.
        TransactionInfo transactionInfo = new TransactionInfo("QR_CANCEL_TYPE");
        transactionInfo.setAmount(request.getAmount());
        transactionInfo.setReferenceNumber(request.getReferenceNumber());
        transactionInfo.setBatchNum(request.getBatchNum());
        transactionInfo.setTraceNum(request.getTraceNum());

        TransactionUtils.withoutCardProcess(4, Trade.getInstance(), transactionInfo, new Callback<CILResponse>() {

            @Override
            public void onResult(CILResponse cilResponse) {
                if (cilResponse != null && cilResponse.getTrans() != null) {
                    cilResponse.getTrans().setTransCode("BVD");
                    cilResponse.getTrans().setOriginTraceNum(request.getTraceNum());
                }
                if (listener != null) {
                    listener.onResult(cilResponse);
                }
            }

            @Override
            public void onError(Parcelable cilRequest, Exception e) {
                if (listener != null) {
                    listener.onError(cilRequest, e);
                }
            }
        });

    }

    /**
     * 查询二维码交易结果
     */
    public static void queryQr(final CILRequest request, Callback<CILResponse> listener) {
        // The period and limit time are passed through as given. queryQrJustOnce instead fixes the
        // limit time to 1 and sends neither a period nor an amount. The result is relabelled BPI,
        // which has no case in printKindsReceipts, so printing it sends nothing.
        TransactionInfo transactionInfo = new TransactionInfo("QR_QUERY_TYPE");
        transactionInfo.setScanCodeId(request.getScanCodeId());
        transactionInfo.setBatchNum(request.getBatchNum());
        transactionInfo.setTraceNum(request.getTraceNum());
        transactionInfo.setPeriod(request.getPeriod());
        transactionInfo.setLimitTime(request.getLimitTime());
        transactionInfo.setReferenceNumber(request.getReferenceNumber());

        transactionInfo.setPosTnputStyle(request.getPosInputStyle());
        transactionInfo.setAmount(request.getAmount());

        TransactionUtils.withoutCardProcess(4, Trade.getInstance(), transactionInfo, new Callback<CILResponse>() {

            @Override
            public void onResult(CILResponse cilResponse) {

                if (cilResponse != null && cilResponse.getTrans() != null) {
                    cilResponse.getTrans().setTransCode("BPI");
                    cilResponse.getTrans().setOriginTraceNum(request.getTraceNum());
                }

                if (listener != null) {
                    listener.onResult(cilResponse);
                }
            }

            @Override
            public void onError(Parcelable cilRequest, Exception e) {
                if (listener != null) {
                    listener.onError(cilRequest, e);
                }
            }
        });
    }

    /**
     * 查询二维码交易结果（仅查询一次）
     *
     * @param request 请求信息
     * @param listener 结果回调接口
     */
    public static void queryQrJustOnce(final CILRequest request,
                                       Callback<CILResponse> listener) {

        TransactionInfo transactionInfo = new TransactionInfo("QR_QUERY_ONCE_TYPE");
        transactionInfo.setScanCodeId(request.getScanCodeId());
        transactionInfo.setBatchNum(request.getBatchNum());
        transactionInfo.setTraceNum(request.getTraceNum());
        transactionInfo.setReferenceNumber(request.getReferenceNumber());

        transactionInfo.setPosTnputStyle(request.getPosInputStyle());

        //只查询一次
        transactionInfo.setLimitTime(1);

        // Same relabelling as queryQr: BPI plus the request's trace number as origin.
        TransactionUtils.withoutCardProcess(4, Trade.getInstance(), transactionInfo, new Callback<CILResponse>() {

            @Override
            public void onResult(CILResponse cilResponse) {

                if (cilResponse != null && cilResponse.getTrans() != null) {
                    cilResponse.getTrans().setTransCode("BPI");
                    cilResponse.getTrans().setOriginTraceNum(request.getTraceNum());
                }

                if (listener != null) {
                    listener.onResult(cilResponse);
                }
            }

            @Override
            public void onError(Parcelable cilRequest, Exception e) {
                if (listener != null) {
                    listener.onError(cilRequest, e);
                }
            }
        });


    }

    /**
     * QR 交易作废
     */
    public static void voidQr(final CILRequest request, final Callback<CILResponse> listener) {

        // Carries the POS input style as well as the original reference, batch and trace. The
        // result is relabelled BVE, which printKindsReceipts prints with the QR layout.
        TransactionInfo transactionInfo = new TransactionInfo("QR_VOID_TYPE");
        transactionInfo.setAmount(request.getAmount());
        transactionInfo.setReferenceNumber(request.getReferenceNumber());
        transactionInfo.setBatchNum(request.getBatchNum());
        transactionInfo.setTraceNum(request.getTraceNum());

        transactionInfo.setPosTnputStyle(request.getPosInputStyle());
        TransactionUtils.withoutCardProcess(4, Trade.getInstance(), transactionInfo, new Callback<CILResponse>() {

            @Override
            public void onResult(CILResponse cilResponse) {

                if (cilResponse != null && cilResponse.getTrans() != null) {
                    cilResponse.getTrans().setTransCode("BVE");
                    cilResponse.getTrans().setOriginTraceNum(request.getTraceNum());
                }

                if (listener != null) {
                    listener.onResult(cilResponse);
                }
            }

            @Override
            public void onError(Parcelable cilRequest, Exception e) {
                if (listener != null) {
                    listener.onError(cilRequest, e);
                }
            }
        });


    }

    /**
     * 预授权，在获取到订单号，金额等参数后调用这个方法
     */
    public static void preAuth(final CILRequest request,
                               int cardType,
                               Callback<CILResponse> listener) {

        // Same fields as consume plus the POS input style. The listener is wrapped in
        // CardResponseListener, so that style is copied onto the returned Trans.
        TransactionInfo transactionInfo = new TransactionInfo("PREAUTH_TYPE");
        transactionInfo.setAmount(request.getAmount());

        CardInfo cardInfo = TransactionUtils.getPosCardInfo(request);
        transactionInfo.setCardType(cardType);

        transactionInfo.setOrderId(request.getOrderId());
        transactionInfo.setPosTnputStyle(request.getPosInputStyle());
        transactionInfo.setLongitude(request.getLongitude());//经度
        transactionInfo.setLatitude(request.getLatitude());//纬度

        //版本号
        String versionNumber = String.valueOf(VERSION_CODE).substring(2);
        transactionInfo.setVersionNumber(versionNumber);

        // PPA is one of the card codes printKindsReceipts prints with the common style.
        TransactionUtils.commonProcess(Trade.getInstance(), transactionInfo, cardInfo, "PPA", new CardResponseListener(request, listener));
    }

    /**
     * 卡交易回调，将请求中的pos输入方式写回交易结果
     */
    private final static class CardResponseListener implements Callback<CILResponse> {
        /**
         * The request is kept only to read its POS input style when the result arrives.
         */
        private final CILRequest request;
        private final Callback<CILResponse> mListener;

        public CardResponseListener(@NonNull CILRequest request, Callback<CILResponse> mListener) {
            this.request = request;
            this.mListener = mListener;
        }

        @Override
        public void onResult(CILResponse cilResponse) {
            // A null result, or one without a Trans, is forwarded unchanged.
            if (cilResponse != null && cilResponse.getTrans() != null) {
                cilResponse.getTrans().setPosInputStyle(request.getPosInputStyle());
            }
            if (mListener != null) {
                mListener.onResult(cilResponse);
            }
        }

        @Override
        public void onError(Parcelable cilRequest, Exception e) {
            if (mListener != null) {
                mListener.onError(cilRequest, e);
            }
        }
    }

    /**
     * 预授权撤销
     */
    public static void revokePreAuth(final CILRequest request,
                                     int cardType,
                                     Callback<CILResponse> listener) {

        // Sends the original authorisation code, trace, batch and transaction time, with no
        // reference number, and runs under code PNP.
        TransactionInfo transactionInfo = new TransactionInfo("PREAUTH_CANCEL_TYPE");
        transactionInfo.setCardType(cardType);
        transactionInfo.setAmount(request.getAmount());
        transactionInfo.setRevAuthCode(request.getRevAuthCode());
        transactionInfo.setTraceNum(request.getTraceNum());
        transactionInfo.setBatchNum(request.getBatchNum());
        transactionInfo.setTransDate(request.getTransDatetime());

        transactionInfo.setPosTnputStyle(request.getPosInputStyle());
        CardInfo cardInfo = TransactionUtils.getPosCardInfo(request);
        TransactionUtils.commonProcess(Trade.getInstance(), transactionInfo, cardInfo, "PNP", new CardResponseListener(request, listener));
    }

    /**
     * 预授权完成，在获取到订单号，金额等参数后调用这个方法
     */
    public static void preAuthComplete(final CILRequest request, int cardType, Callback<CILResponse> listener) {
        // The request's transaction time goes into the original trade date here, while the two
        // cancel variants put it into the transaction date.
        TransactionInfo transactionInfo = new TransactionInfo("PREAUTH_COMPLETE_TYPE");

        transactionInfo.setCardType(cardType);
        transactionInfo.setAmount(request.getAmount());
        transactionInfo.setRevAuthCode(request.getRevAuthCode());
        transactionInfo.setTraceNum(request.getTraceNum());
        transactionInfo.setBatchNum(request.getBatchNum());
        transactionInfo.setOriginalTradeDate(request.getTransDatetime());

        CardInfo cardInfo = TransactionUtils.getPosCardInfo(request);
        transactionInfo.setOrderId(request.getOrderId());

        transactionInfo.setPosTnputStyle(request.getPosInputStyle());
        TransactionUtils.commonProcess(Trade.getInstance(), transactionInfo, cardInfo, "ACR", new CardResponseListener(request, listener));
    }


    /**
     * 预授权完成撤销
     */
    public static void revokePreAuthComplete(final CILRequest request,
                                             int cardType,
                                             Callback<CILResponse> listener) {
        // Differs from revokePreAuth in also sending the original reference number, and runs under
        // code PCR.
        TransactionInfo transactionInfo = new TransactionInfo("PREAUTH_COMPLETE_CANCEL_TYPE");
        transactionInfo.setAmount(request.getAmount());
        transactionInfo.setCardType(cardType);
        transactionInfo.setReferenceNumber(request.getReferenceNumber());
        transactionInfo.setRevAuthCode(request.getRevAuthCode());
        transactionInfo.setTraceNum(request.getTraceNum());
        transactionInfo.setBatchNum(request.getBatchNum());
        transactionInfo.setTransDate(request.getTransDatetime());

        transactionInfo.setPosTnputStyle(request.getPosInputStyle());
        CardInfo cardInfo = TransactionUtils.getPosCardInfo(request);
        TransactionUtils.commonProcess(Trade.getInstance(), transactionInfo, cardInfo, "PCR", new CardResponseListener(request, listener));
    }

    /**
     * 小费
     */
    public static void takeTip(final CILRequest request, final Callback<CILResponse> listener) {
        // The card number is taken from the request rather than read from a card. The request goes
        // through withoutCardProcess with 5 and is relabelled TTD.
        TransactionInfo transactionInfo = new TransactionInfo("TIP_TAKE_TYPE");
        transactionInfo.setCardNum(request.getCardNum());
        transactionInfo.setAmount(request.getAmount());
        transactionInfo.setReferenceNumber(request.getReferenceNumber());
        transactionInfo.setRevAuthCode(request.getRevAuthCode());
        transactionInfo.setTraceNum(request.getTraceNum());
        transactionInfo.setBatchNum(request.getBatchNum());
        transactionInfo.setTransDatetime(request.getTransDatetime());

        // Unlike the QR callbacks, the tip callbacks do not set an origin trace number.
        TransactionUtils.withoutCardProcess(5, Trade.getInstance(), transactionInfo, new Callback<CILResponse>() {

            @Override
            public void onResult(CILResponse cilResponse) {
                if (cilResponse != null && cilResponse.getTrans() != null) {
                    cilResponse.getTrans().setTransCode("TTD");
                }
                if (listener != null) {
                    listener.onResult(cilResponse);
                }
            }

            @Override
            public void onError(Parcelable cilRequest, Exception e) {
                if (listener != null) {
                    listener.onError(cilRequest, e);
                }
            }
        });
    }

    /**
     * 小费撤销
     */
    public static void revokeTip(final CILRequest request, final Callback<CILResponse> listener) {
        // Mirrors takeTip but builds TIP_REVOKE_TYPE and relabels the result TVD.
        TransactionInfo transactionInfo = new TransactionInfo("TIP_REVOKE_TYPE");
        transactionInfo.setCardNum(request.getCardNum());
        transactionInfo.setAmount(request.getAmount());
        transactionInfo.setReferenceNumber(request.getReferenceNumber());
        transactionInfo.setRevAuthCode(request.getRevAuthCode());
        transactionInfo.setTraceNum(request.getTraceNum());
        transactionInfo.setBatchNum(request.getBatchNum());
        transactionInfo.setTransDatetime(request.getTransDatetime());

        TransactionUtils.withoutCardProcess(5, Trade.getInstance(), transactionInfo, new Callback<CILResponse>() {

            @Override
            public void onResult(CILResponse cilResponse) {
                if (cilResponse != null && cilResponse.getTrans() != null) {
                    cilResponse.getTrans().setTransCode("TVD");
                }
                if (listener != null) {
                    listener.onResult(cilResponse);
                }
            }

            @Override
            public void onError(Parcelable cilRequest, Exception e) {
                if (listener != null) {
                    listener.onError(cilRequest, e);
                }
            }
        });
    }

    /**
     * DCC交易转EDC交易，币种可传英文缩写或货币代码
     */
    public static void dccToEdc(final CILRequest request, final Callback<CILResponse> listener) {
        // Sends the original card number, time, amounts, reference, authorisation code, batch and
        // trace for conversion.
        TransactionInfo transactionInfo = new TransactionInfo("DCC2EDC_TYPE");
        transactionInfo.setCardNum(request.getCardNum());
        transactionInfo.setTransDatetime(request.getTransDatetime());
        transactionInfo.setAmount(request.getAmount());
        transactionInfo.setBillingAmt(request.getBillingAmt());
        transactionInfo.setReferenceNumber(request.getReferenceNumber());
        transactionInfo.setRevAuthCode(request.getRevAuthCode());
        transactionInfo.setBatchNum(request.getBatchNum());
        transactionInfo.setTraceNum(request.getTraceNum());

        // Each currency is first looked up by its English abbreviation. When a row is found, its
        // numeric code is sent; otherwise the request value passes through unchanged, so a caller
        // may give either form. For example, an abbreviation with a matching row becomes that
        // row's CURR_CODE, while a value matching no abbreviation is sent as given.
        CurrencyCode transCurrencyCode = DBQueryUtil.queryByEngAbbDesc(context, request.getTransCurr());
        if (transCurrencyCode == null) {
            transactionInfo.setTransCurr(request.getTransCurr());
        } else {
            transactionInfo.setTransCurr(transCurrencyCode.getCURR_CODE());
        }

        CurrencyCode billingCurrencyCode = DBQueryUtil.queryByEngAbbDesc(context, request.getBillingCurr());
        if (billingCurrencyCode == null) {
            transactionInfo.setBillingCurr(request.getBillingCurr());
        } else {
            transactionInfo.setBillingCurr(billingCurrencyCode.getCURR_CODE());
        }

        // Only PER and ACR originals are relabelled, to PER2EDC and ACR2EDC. Any other original
        // code keeps the transaction code returned by the flow.
        final String originTransCode = request.getOriginTransCode();
        TransactionUtils.withoutCardProcess(5, Trade.getInstance(), transactionInfo, new Callback<CILResponse>() {

            @Override
            public void onResult(CILResponse cilResponse) {
                if (cilResponse != null && cilResponse.getTrans() != null) {
                    if ("PER".equals(originTransCode)) {
                        cilResponse.getTrans().setTransCode("PER2EDC");
                    }
                    if ("ACR".equals(originTransCode)) {
                        cilResponse.getTrans().setTransCode("ACR2EDC");
                    }
                }
                if (listener != null) {
                    listener.onResult(cilResponse);
                }
            }

            @Override
            public void onError(Parcelable cilRequest, Exception e) {
                if (listener != null) {
                    listener.onError(cilRequest, e);
                }
            }
        });
    }

    /**
     * 上送电子签名
     */
    public static void sendElectrSign(final CILRequest request, Callback<CILResponse> listener) {
        // The JBG path, additional response data, local date and time, private data and original
        // fields are copied from the request as given.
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

        // The listener is passed straight through, so no transaction code or origin trace is
        // stamped on the result.
        TransactionUtils.withoutCardProcess(5, Trade.getInstance(), transactionInfo, listener);
    }

    /**
     * Copy identifiers passed as billType to the receipt formatter; each reprint value is its
     * original plus three, for example 0 merchant and 3 merchant reprint.
     */
    public static final int RECEIPT_MERCHANT = 0;//商户联
    public static final int RECEIPT_CUSTOMER = 1;//客户联
    public static final int RECEIPT_MECHANISM = 2;//机构联
    public static final int RECEIPT_MERCHANT_REPRINT = 3;//补打商户联
    public static final int RECEIPT_CUSTOMER_REPRINT = 4;//补打客户联
    public static final int RECEIPT_MECHANISM_REPRINT = 5;//补打机构联

    /**
     * Source-only IntDef, so lint can flag an int outside the six constants passed as billType;
     * nothing is checked at runtime.
     */
    @IntDef({RECEIPT_MERCHANT, RECEIPT_CUSTOMER, RECEIPT_MECHANISM, RECEIPT_MERCHANT_REPRINT,
            RECEIPT_CUSTOMER_REPRINT, RECEIPT_MECHANISM_REPRINT})
    @Retention(RetentionPolicy.SOURCE)
    public @interface BillType {

    }

    /**
     * Source-retention marker carrying no allowed values, so it constrains nothing.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ReceiptSubtitle {}

    /**
     * Built by connect and null until then, so the print methods that use it need connect first.
     */
    private static CILPosReceiptStyle receiptStyleFactory;

    /**
     * Picks a layout from formatTransCode: the nine card codes use the common style, and the four
     * QR codes use the QR style. Any other code leaves buffers null, so nothing is printed and the
     * listener is not called. A null formatTransCode throws inside the try and reaches
     * listener.onError.
     */
    public static void printKindsReceipts(Trans trans, int printLineNum, @FormatTransCode String formatTransCode,
                                          @BillType int billType, boolean isUatf, Bitmap signBitmap, final Callback<PrinterResult> listener) {

        // A null trans returns without calling the listener.
        if (trans == null) {
            return;
        }
        byte[] buffers = null;
        try {
            switch (formatTransCode) {
                case "PER": // 消费
                case "PVR": // 消费撤销
                case "CTH": // 退货
                case "PPA": // 预授权
                case "PNP": // 预授权撤销
                case "ACR": // 预授权完成
                case "PCR": // 预授权完成撤销
                case "TTD": // 小费
                case "TVD": // 小费撤销

                    // Without a signature, the common style is built with its last flag true and
                    // printed in one piece. With a signature it is built with false and printed at
                    // once, then the bitmap is printed, and then getSignMsg's bytes become the
                    // buffer sent below, so the three parts go out in that order.
                    if (signBitmap == null) {
                        buffers = receiptStyleFactory.printCommonStyle(trans, billType, formatTransCode, isUatf, true);
                    } else {
                        buffers = receiptStyleFactory.printCommonStyle(trans, billType, formatTransCode, isUatf, false);
                        pos.getPrinter().print(buffers, 0, new Callback<PrinterResult>() {
                            @Override
                            public void onResult(PrinterResult printerResult) {
                                // A null or non-SUCCESS result becomes a RuntimeException carrying
                                // the result's text, or 未知错误 when the result is null.
                                if (printerResult == null || PrinterResult.SUCCESS != printerResult) {
                                    throw new RuntimeException(printerResult == null ? "未知错误" : printerResult.toString());
                                }
                            }
                            @Override
                            public void onError(Parcelable request, Exception e) {
                                throw new RuntimeException(e.getMessage());
                            }
                        });
                        // The bitmap goes out with 0 as its line count and 70 as its align
                        // argument, matching the parameter order of printImage below.
                        pos.getPrinter().printImage(signBitmap, 0, 70, new Callback<PrinterResult>() {
                            @Override
                            public void onResult(PrinterResult printerResult) {
                                if (printerResult == null || PrinterResult.SUCCESS != printerResult) {
                                    throw new RuntimeException(printerResult == null ? "未知错误" : printerResult.toString());
                                }
                            }

                            @Override
                            public void onError(Parcelable request, Exception e) {
                                throw new RuntimeException(e.getMessage());
                            }
                        });
                        // Only this final part reaches the caller's listener and printLineNum; the
                        // two earlier calls pass 0 and their own callbacks.
                        buffers = receiptStyleFactory.getSignMsg(trans, isUatf, billType, formatTransCode);
                    }

                    break;
                // The QR codes stamped by consumeQr, revokeConsumeQr, returnConsumeQr and voidQr
                // share one layout. BPI, stamped by the QR queries, is not listed.
                case "BPA": // QR consume
                case "BVD": // QR consume void
                case "BTH": // QR consume return
                case "BVE": // QR void
                    buffers = receiptStyleFactory.getQRStyle(trans, billType, formatTransCode);
                    break;
            }
            // Null buffers, from an unlisted code, skip printing entirely.
            if (buffers != null) {
                pos.getPrinter().print(buffers, printLineNum, listener);
            }

        } catch (Exception e) {
            e.printStackTrace();
            if (listener != null) {
                listener.onError(null, e);
            }
        }
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface FormatTransCode {}

    /**
     * A null list returns without calling the listener. TRANS_SETTLE_DETAILS converts the list
     * with argument 1 and TRANS_SETTLE_TOTAL with argument 2. Any other code leaves the buffer
     * list empty, and that empty list is still sent to the printer.
     */
    public static void printSettleReceipts(List<TransSettle> transSettleList, String operatorTime, String optorNum,
                                           int printLineNum, @FormatTransCode String formatTransCode, final Callback<PrinterResult> listener) {

        if (transSettleList == null) {
            return;
        }

        // The header comes from Config, filled by initConfig, plus the caller's time and operator
        // number; the operator number is stored as the receipt's batch number.
        Receipt receipt = new Receipt();
        receipt.setMerName(Config.ReceiptConfig.receiptMerName);
        receipt.setMerCode(Config.IsoMsg.MERCHANT_ID);
        receipt.setTransDatetime(operatorTime);
        receipt.setTermCode(Config.IsoMsg.TERMINAL_ID);
        receipt.setBatchNum(optorNum);
        receipt.setSubTitle(Config.ReceiptConfig.receiptSubTitleOne);

        List<byte[]> buffers = new LinkedList<>();

        try {
            switch (formatTransCode) {
                case "TRANS_SETTLE_DETAILS":
                    buffers.addAll(receiptStyleFactory.getSettleDetailStyle(receipt, ReceiptUtil.responseToExtraInfoList(
                            transSettleList, 1)));
                    break;
                case "TRANS_SETTLE_TOTAL":
                    buffers.addAll(receiptStyleFactory.getSettleTotalStyle(receipt, ReceiptUtil.responseToExtraInfoList(
                            transSettleList, 2)));
                    break;
            }
            // Only UnsupportedEncodingException is caught here; other exceptions from the
            // formatter or printer reach the caller.
            pos.getPrinter().print(buffers, printLineNum, listener);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            if (listener != null) {
                listener.onError(null, e);
            }
        }

    }

    /**
     * 直接打印字节数据
     *
     * @param buffer
     * @param printLineNum
     */
    public static void printBufferReceipt(byte[] buffer, int printLineNum, final Callback<PrinterResult> listener) {
        // Sends raw bytes without the formatter, so it works even if connect never built
        // receiptStyleFactory, as long as pos exists.
        pos.getPrinter().print(buffer, printLineNum, listener);
    }

    /**
     * 打印现金交易
     *
     * @param receipt
     * @param printLineNum
     */
    public static void printCashReceipt(Receipt receipt, int printLineNum, final Callback<PrinterResult> listener) {
        // Only UnsupportedEncodingException from the formatter reaches the listener; other runtime
        // exceptions propagate to the caller.
        try {
            byte[] buffer = receiptStyleFactory.getCashDetailStyle(receipt);
            pos.getPrinter().print(buffer, printLineNum, listener);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            if (listener != null) {
                listener.onError(null, e);
            }
        }
    }

    /**
     * 打印现金结算明细
     *
     * @param receipt
     * @param extraInfos
     * @param printLineNum
     */
    public static void printCashSettleReceipt(Receipt receipt, List<ExtraInfo> extraInfos, int printLineNum, final Callback<PrinterResult> listener) {
        // The formatter returns one buffer per section, and the whole list goes to the printer in
        // one call with printLineNum.
        try {
            List<byte[]> buffers = receiptStyleFactory.getCashSettlesDetailStyle(receipt, extraInfos);
            pos.getPrinter().print(buffers, printLineNum, listener);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            if (listener != null) {
                listener.onError(null, e);
            }
        }
    }

    /**
     * Same shape as printCashSettleReceipt but builds the totals layout from the extra info list.
     */
    public static void printCashTotalReceipt(Receipt receipt, List<ExtraInfo> extraInfos, int printLineNum, final Callback<PrinterResult> listener) {
        try {
            List<byte[]> buffers = receiptStyleFactory.getCashTotalStyle(receipt, extraInfos);
            pos.getPrinter().print(buffers, printLineNum, listener);

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            if (listener != null) {
                listener.onError(null, e);
            }
        }
    }

    /**
     * The align and size values go to the formatter unchanged; only printLineNum reaches the
     * printer.
     */
    public static void printQRCode(String qrCode, int align, int size, int printLineNum, final Callback<PrinterResult> listener) {

        try {
            pos.getPrinter().print(receiptStyleFactory.getQRCodeStyle(qrCode, align, size), printLineNum, listener);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            if (listener != null) {
                listener.onError(null, e);
            }
        }

    }

    /**
     * The align value goes to the formatter unchanged. An encoding failure is reported through
     * listener.onError instead of printing.
     */
    public static void printBarCode(String barCode, int align, int printLineNum, final Callback<PrinterResult> listener) {

        try {
            pos.getPrinter().print(receiptStyleFactory.getBarCodeStyle(barCode, align), printLineNum, listener);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            if (listener != null) {
                listener.onError(null, e);
            }
        }

    }

    /**
     * Passes the bitmap straight to the printer without the formatter, so only pos has to exist.
     */
    public static void printImage(final Bitmap bitmap, int printLineNum, int align, final Callback<PrinterResult> listener) {
        pos.getPrinter().printImage(bitmap, printLineNum, align, listener);
    }

    /**
     * Holds whatever setCILAppVersion stored, and null until then; no request built in this class
     * reads it.
     */
    private static String mAppVersion;

    public static void destroy(Callback<String> listener) {
    }

    /**
     * 设置标准品版本
     *
     * @param version
     */
    public static void setCILAppVersion(String version) {
        mAppVersion = version;
    }

    /**
     * 获取标准品的版本
     *
     * @return
     */
    public static String getCILAppVersion(){
        return mAppVersion;
    }


    /**
     * 上传设备推送token
     *
     * @param merCode
     * @param termCode
     * @param deviceToken
     * @param listener
     * @return
     */
    public static Subscription uploadDeviceToken(String merCode, String termCode, String deviceToken,
                                                 Boolean callBackIsOnMainThread, final Callback<CILResponse> listener) {
        // The timestamp is the decimal text of Date.getTime, and the app version comes from
        // ApiClient.getVersionName. This pair is added to most of the management requests below.
        CILRequest request = new CILRequest();
        request.setMerCode(merCode);
        request.setTermCode(termCode);
        request.setDeviceToken(deviceToken);
        request.setTimestamp(Long.toString(new Date().getTime()));
        request.setAppVersion(ApiClient.getVersionName(context));
        // The network call runs on the io scheduler and is unsubscribed there too. Results are
        // observed on the main thread when the flag is true, otherwise on a fresh thread, and
        // MyObserver splits them into onSuccess and onFail. The returned Subscription lets the
        // caller cancel, and the later async methods follow the same pattern.
        return ApiClient.getInstance(context).uploadDeviceToken(request)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(callBackIsOnMainThread ? AndroidSchedulers.mainThread() : Schedulers.newThread())
                .subscribe(new MyObserver() {

                    @Override
                    public void onSuccess(CILResponse cilResponse) {
                        listener.onResult(cilResponse);
                    }

                    @Override
                    public void onFail(Throwable e) {
                        listener.onError(request, (Exception) e);
                    }
                });

    }

    /**
     * 上传设备推送token
     *
     * @param merCode
     * @param termCode
     * @param deviceToken
     * @param listener
     * @return
     */
    public static Subscription uploadDeviceToken(String merCode, String termCode, String deviceToken,
                                                 final Callback<CILResponse> listener) {
        // This short form delivers its result on a new thread, not on the main thread.
        return uploadDeviceToken(merCode, termCode, deviceToken, false, listener);
    }

    /**
     * 下载系统参数，成功后保存到本地
     *
     * @param snCode                 为空时使用设备SN
     * @param callBackIsOnMainThread 是否在主线程回调
     * @param listener               监听器
     */
    public static Subscription downloadParams(String merCode, String terCode, String snCode,
                                              Boolean callBackIsOnMainThread, final Callback<CILResponse> listener) {
        // The merchant and terminal codes are passed as given. They only reach Config when a
        // successful response is saved through setSystemParams.
        CILRequest request = new CILRequest();
        request.setMerCode(merCode);
        request.setTermCode(terCode);

        // A blank snCode is replaced by getDeviceSN, which can throw before any request is sent.
        if (TextUtils.isEmpty(snCode)) {
            request.setSnCode(getDeviceSN());
        } else {
            request.setSnCode(snCode);
        }

        request.setTimestamp(Long.toString(new Date().getTime()));
        request.setAppVersion(ApiClient.getVersionName(context));

        return ApiClient.getInstance(context).downloadParameters(request)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(callBackIsOnMainThread ? AndroidSchedulers.mainThread() : Schedulers.newThread())
                .subscribe(new MyObserver() {
                    @Override
                    public void onSuccess(CILResponse response) {
                        // Status 0 means success: non-null data is applied and saved through
                        // setSystemParams before the listener sees the full response.
                        if (0 == response.getStatus()) {

                            CILResponse.Info info = response.getData();
                            if (null != info) {
                                setSystemParams(info);
                            }

                            listener.onResult(response);
                        } else {
                            // Any other status is passed on as a new CILResponse carrying only the
                            // status and message, without the data.
                            listener.onResult(new CILResponse(response.getStatus(),response.getMessage()));
                        }
                    }

                    @Override
                    public void onFail(Throwable error) {
                        listener.onError(request, (Exception) error);
                    }
                });
    }

    /**
     * 下载系统参数
     *
     * @param snCode
     * @param listener
     */
    public static Subscription downloadParams(String merCode, String terCode, String snCode, final Callback<CILResponse> listener) {
        // Delivers on a new thread by passing false.
        return downloadParams(merCode, terCode, snCode, false, listener);
    }

    /**
     * 下载系统参数，使用设备SN
     * @return
     */
    public static Subscription downloadParams(String merCode, String terCode, final Callback<CILResponse> listener) {
        // Reads the device SN first and passes it on, so the blank-SN fallback in the main
        // overload never applies here.
        return downloadParams(merCode, terCode, getDeviceSN(), listener);
    }


    /**
     * 商户号激活
     *
     * @param merCode
     * @param terCode
     * @param listener
     * @return
     */
    public static Subscription active(String merCode, String terCode, final Callback<CILResponse> listener) {
        // Passes a fixed 32-character token string as the device token to the four-argument form,
        // which delivers on a new thread.
        return active(merCode, terCode, "00000000000000000000000000000000", listener);
    }

    /**
     * 商户号激活
     *
     * @param merCode
     * @param terCode
     * @param deviceToken
     * @param listener
     * @return
     */
    public static Subscription active(String merCode, String terCode, String deviceToken, final Callback<CILResponse> listener) {
        // Delivers on a new thread by passing false.
        return active(merCode, terCode, deviceToken, false, listener);
    }

    /**
     * 商户号激活
     *
     * @param merCode
     * @param terCode
     * @param callBackIsOnMainThread 是否在主线程回调
     * @param listener               监听器
     */
    public static Subscription active(String merCode, String terCode, String deviceToken,
                                      Boolean callBackIsOnMainThread, final Callback<CILResponse> listener) {
        // Unlike activeWithCode, the response is passed on untouched and no SN is saved. The
        // request always carries getDeviceSN, which returns a virtual SN if one was saved earlier.
        CILRequest request = new CILRequest();
        request.setMerCode(merCode);
        request.setTermCode(terCode);
        request.setSnCode(getDeviceSN());
        request.setDeviceToken(deviceToken);
        request.setTimestamp(Long.toString(new Date().getTime()));
        request.setAppVersion(ApiClient.getVersionName(context));

        return ApiClient
                .getInstance(context)
                .activeDevice(request)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(callBackIsOnMainThread ? AndroidSchedulers.mainThread() : Schedulers.newThread())
                .subscribe(new MyObserver() {

                    @Override
                    public void onFail(Throwable error) {
                        listener.onError(request, (Exception) error);
                    }

                    @Override
                    public void onSuccess(CILResponse response) {
                        listener.onResult(response);
                    }
                });
    }

    /**
     * 获取交易流水
     *
     * @param listener               监听器
     */
    public static Subscription getBillsAsync(int page, int size, int type, final Callback<CILResponse> listener) {
        // This short form delivers on the main thread, while the short forms of downloadParams and
        // active use a new thread.
        return getBillsAsync(page, size, type, true, listener);
    }

    public static Subscription getBillsAsync(int page, int size, int type,
                                             Boolean callBackIsOnMainThread, final Callback<CILResponse> listener) {
        // Merchant and terminal come from Config as set by initConfig, so these queries need
        // system parameters loaded first; sendBillRequest adds version 2.0.
        CILRequest request = new CILRequest();
        request.setMerCode(IsoMsg.MERCHANT_ID);
        request.setTermCode(IsoMsg.TERMINAL_ID);
        request.setSnCode(getDeviceSN());
        request.setPage(page);
        request.setSize(size);
        request.setTxnType(type);
        request.setTimestamp(Long.toString(new Date().getTime()));
        request.setAppVersion(ApiClient.getVersionName(context));

        return sendBillRequest(request, callBackIsOnMainThread, listener);
    }

    /**
     * 同步获取交易流水
     *
     * @param page
     * @param size
     * @param type 交易类型
     * @return
     */
    public static Observable<CILResponse> getBillsSync(int page, int size, int type) {
        // Returns the bare Observable with no schedulers attached, so the caller chooses the
        // threads. The version is set here because sendBillRequest is not used.
        CILRequest request = new CILRequest();
        request.setMerCode(IsoMsg.MERCHANT_ID);
        request.setTermCode(IsoMsg.TERMINAL_ID);
        request.setSnCode(getDeviceSN());
        request.setPage(page);
        request.setSize(size);
        request.setTxnType(type);
        request.setTimestamp(Long.toString(new Date().getTime()));
        request.setAppVersion(ApiClient.getVersionName(context));
        request.setVersion("2.0");

        return ApiClient.getInstance(context).downloadBills(request);
    }

    /**
     * This overload sends the device SN but no app version, while the async overload below sends
     * only the merchant, terminal and timestamp.
     */
    public static Observable<CILResponse> notifyActived(String merCode, String terCode) {
        CILRequest request = new CILRequest();
        request.setTimestamp(Long.toString(new Date().getTime()));
        request.setMerCode(merCode);
        request.setTermCode(terCode);
        request.setSnCode(getDeviceSN());

        return ApiClient.getInstance(context).notifyActived(request);
    }

    /**
     * The success path checks the listener for null, and the result is passed on without changes.
     */
    public static Subscription notifyActived(String merCode, String termCode,
                                             Boolean callBackIsOnMainThread, final Callback<CILResponse> listener) {
        CILRequest request = new CILRequest();
        request.setTimestamp(Long.toString(new Date().getTime()));
        request.setMerCode(merCode);
        request.setTermCode(termCode);

        return ApiClient
                .getInstance(context)
                .notifyActived(request)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(callBackIsOnMainThread ? AndroidSchedulers.mainThread() : Schedulers.newThread())
                .subscribe(new MyObserver() {

                    @Override
                    public void onSuccess(CILResponse response) {
                        if (listener != null) {
                            listener.onResult(response);
                        }
                    }

                    @Override
                    public void onFail(Throwable error) {
                        listener.onError(request, (Exception) error);
                    }
                });
    }

    /**
     * 查询商户信息
     *
     * @param activeCode
     * @param callBackIsOnMainThread 是否在主线程回调
     * @param listener
     * @return
     */
    public static Subscription getMerchantInfo(String activeCode, Boolean callBackIsOnMainThread,
                                               final Callback<CILResponse> listener) {
        // The activation code is sent as given here, while activeWithCode passes it through
        // HashUtils.encryptActiveCode first.
        CILRequest request = new CILRequest();
        request.setActiveCode(activeCode);
        request.setTimestamp(Long.toString(new Date().getTime()));
        request.setAppVersion(ApiClient.getVersionName(context));

        return ApiClient
                .getInstance(context)
                .getMerchantInfo(request)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(callBackIsOnMainThread ? AndroidSchedulers.mainThread() : Schedulers.newThread())
                .subscribe(new MyObserver() {

                    @Override
                    public void onSuccess(CILResponse response) {
                        listener.onResult(response);
                    }

                    @Override
                    public void onFail(Throwable error) {
                        listener.onError(request, (Exception) error);
                    }
                });
    }

    /**
     * 查询商户信息
     *
     * @param activeCode
     * @param listener
     * @return
     */
    public static Subscription getMerchantInfo(String activeCode, final Callback<CILResponse> listener) {
        return getMerchantInfo(activeCode, false, listener);
    }

    /**
     * 使用激活码激活设备，成功后保存返回的虚拟SN
     *
     * @param activeCode
     * @param deviceToken            设备推送token
     * @param callBackIsOnMainThread 是否在主线程回调
     * @param listener               监听器
     * @return
     */
    public static Subscription activeWithCode(String activeCode, String deviceToken,
                                              Boolean callBackIsOnMainThread, final Callback<CILResponse> listener) {
        // Sends the device model instead of an SN, with the activation code passed through
        // HashUtils.encryptActiveCode.
        CILRequest request = new CILRequest();
        request.setModel(android.os.Build.MODEL);
        request.setActiveCode(HashUtils.encryptActiveCode(activeCode));
        request.setDeviceToken(deviceToken);
        request.setTimestamp(Long.toString(new Date().getTime()));
        request.setAppVersion(ApiClient.getVersionName(context));

        return ApiClient
                .getInstance(context)
                .activeDeviceWithCode(request)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(callBackIsOnMainThread ? AndroidSchedulers.mainThread() : Schedulers.newThread())
                .subscribe(new MyObserver() {

                    @Override
                    public void onSuccess(CILResponse response) {
                        // On status 0 the returned SN is saved as the virtual SN, which
                        // getDeviceSN then prefers over the real one. With no data, an empty
                        // string is saved, and getDeviceSN skips an empty value.
                        if (null != response && 0 == response.getStatus()) {
                            CILResponse.Info info = response.getData();
                            String virtualSN = info != null ? info.getSnCode() : "";
                            SharedPreferencesUtils.put(context.getApplicationContext(),
                                    "cil_virtual_sn", virtualSN);
                        }

                        listener.onResult(response);
                    }

                    @Override
                    public void onFail(Throwable error) {
                        listener.onError(request, (Exception) error);
                    }
                });
    }

    /**
     * The result is not saved; if getDeviceSN should return the new virtual SN, the caller has to
     * store it, for example through storeVirtualSN. A blank device token is left unset rather than
     * sent.
     */
    public static Observable<CILResponse> activeWithCodeSync(String activeCode,
                                                             String deviceToken) {

        CILRequest request = new CILRequest();
        request.setModel(android.os.Build.MODEL);

        if (!TextUtils.isEmpty(deviceToken)) {
            request.setDeviceToken(deviceToken);
        }
        request.setActiveCode(HashUtils.encryptActiveCode(activeCode));
        request.setTimestamp(Long.toString(new Date().getTime()));
        request.setAppVersion(ApiClient.getVersionName(context));

        return ApiClient.getInstance(context).activeDeviceWithCode(request);
    }

    /**
     * 同步激活
     *
     * @param merCode
     * @param terCode
     * @param deviceToken 设备推送token
     * @return
     */
    public static Observable<CILResponse> activeSync(String merCode, String terCode, String deviceToken) {
        // A blank device token is left unset. The response is returned without saving anything,
        // like active.
        CILRequest request = new CILRequest();
        request.setMerCode(merCode);
        request.setTermCode(terCode);
        request.setSnCode(getDeviceSN());

        if (!TextUtils.isEmpty(deviceToken)) {
            request.setDeviceToken(deviceToken);
        }

        request.setTimestamp(Long.toString(new Date().getTime()));
        request.setAppVersion(ApiClient.getVersionName(context));

        return ApiClient.getInstance(context).activeDevice(request);
    }

    /**
     * 激活设备
     *
     * @param activeCode
     * @param listener
     * @return
     */
    public static Subscription activeWithCode(String activeCode, final Callback<CILResponse> listener) {
        // Passes a fixed 32-character token string and delivers on a new thread through the
        // three-argument form.
        return activeWithCode(activeCode, "00000000000000000000000000000000", listener);
    }


    /**
     * 激活设备
     *
     * @param activeCode             激活码
     * @param deviceToken            设备推送token
     * @param listener               回调接口
     * @return
     */
    public static Subscription activeWithCode(String activeCode, String deviceToken, final Callback<CILResponse> listener) {
        // Delivers on a new thread by passing false.
        return activeWithCode(activeCode, deviceToken, false, listener);
    }

    /**
     * 同步下载参数
     *
     * @param merCode
     * @param terCode
     * @param snCode  序列号，为空时直接使用设备sn；有值时使用传入的sn
     * @return
     */
    public static Observable<CILResponse> downloadParamsSync(String merCode, String terCode, final String snCode) {
        // The result is not applied or saved. Unlike downloadParams, the caller has to pass the
        // data to setSystemParams before connect and the transactions can see it.
        CILRequest request = new CILRequest();
        request.setMerCode(merCode);
        request.setTermCode(terCode);

        if (TextUtils.isEmpty(snCode)) {
            request.setSnCode(getDeviceSN());
        } else {
            request.setSnCode(snCode);
        }

        request.setTimestamp(Long.toString(new Date().getTime()));
        request.setAppVersion(ApiClient.getVersionName(context));

        return ApiClient.getInstance(context).downloadParameters(request);
    }

    /**
     * 下载密匙，同步
     *
     * @return
     * @throws Exception
     */
    public static CILResponse downloadKeys() throws Exception {
        /*下载密钥*/
        PublicKey rsaPublicKey = ManageApi.getManageApi().downLoadRSA();
        // Blocking form of downloadParamsWithProgress with the same step order, run on the calling
        // thread. The first failing step's exception propagates, and the later steps are skipped.
        pos.getKeysLoader().storeRSA(rsaPublicKey);

        SecretKey tmk = ManageApi.getManageApi().loadMainKey();
        pos.getKeysLoader().storeMainKey(tmk);

        ManageApi.getManageApi().startUseTMK();
        SecretKey[] workKeys = ManageApi.getManageApi().loadWorkKey();
        pos.getKeysLoader().storeWorkKey(workKeys);

        /*下载终端参数*/
        List<String> aidList = ManageApi.getManageApi().getAIDList();
        pos.getKeysLoader().addAID(aidList);

        List<String> keyList = ManageApi.getManageApi().getICPublicKeyList();
        pos.getKeysLoader().addCAPublicKey(keyList);

        ManageApi.getManageApi().posParameterExchange();
        return new CILResponse(0,"OK");
    }

    /**
     * 下载卡BIN信息
     *
     * @param recordDate
     * @param callBackIsOnMainThread
     * @param listener
     * @return
     */
    public static Subscription loadBinInfo(String recordDate, Boolean callBackIsOnMainThread,
                                           final Callback<CILCardBinInfo> listener) {
        // Uses plain Action1 callbacks instead of MyObserver, so the listener receives whatever
        // CILCardBinInfo arrives, with no status check. The record date is passed through as
        // given, and no app version is sent.
        CILRequest request = new CILRequest();
        request.setSnCode(getDeviceSN());
        request.setMerCode(IsoMsg.MERCHANT_ID);
        request.setTermCode(IsoMsg.TERMINAL_ID);
        request.setTimestamp(Long.toString(new Date().getTime()));
        request.setRecordDate(recordDate);

        return ApiClient
                .getInstance(context)
                .loadBinInfo(request)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(callBackIsOnMainThread ? AndroidSchedulers.mainThread() : Schedulers.newThread())
                .subscribe(new Action1<CILCardBinInfo>() {
                    @Override
                    public void call(CILCardBinInfo cilCardBinInfo) {
                        listener.onResult(cilCardBinInfo);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        listener.onError(request, (Exception) throwable);
                    }
                });
    }

    /**
     * Shared tail for the async bill queries. It sets version 2.0 on the caller's request before
     * sending, so callers need not set it.
     */
    private static Subscription sendBillRequest(CILRequest request,
                                                Boolean callBackIsOnMainThread, final Callback<CILResponse> listener) {
        request.setVersion("2.0");
        return ApiClient
                .getInstance(context)
                .downloadBills(request)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(callBackIsOnMainThread ? AndroidSchedulers.mainThread() : Schedulers.newThread())
                .subscribe(new MyObserver() {

                    @Override
                    public void onSuccess(CILResponse response) {
                        listener.onResult(response);
                    }

                    @Override
                    public void onFail(Throwable error) {
                        listener.onError(request, (Exception) error);
                    }
                });
    }

    /**
     * 获取交易流水，异步，在主线程回调
     *
     * @param outOrderNum
     * @param listener
     */
    public static Subscription getBillsAsync(String outOrderNum, final Callback<CILResponse> listener) {
        // Delivers on the main thread by passing true.
        return getBillsAsync(outOrderNum, true, listener);
    }

    /**
     * 获取交易流水, 异步，可指定回调的线程
     *
     * @param outOrderNum
     * @param callBackIsOnMainThread 是否在主线程回调
     * @param listener               回调接口
     */
    public static Subscription getBillsAsync(String outOrderNum,
                                             Boolean callBackIsOnMainThread, final Callback<CILResponse> listener) {
        // Filters by the external order number. No page, size or type is set, unlike the paged
        // query.
        CILRequest request = new CILRequest();
        request.setMerCode(IsoMsg.MERCHANT_ID);
        request.setTermCode(IsoMsg.TERMINAL_ID);
        request.setSnCode(getDeviceSN());

        request.setOutOrderNum(outOrderNum);

        request.setTimestamp(Long.toString(new Date().getTime()));
        request.setAppVersion(ApiClient.getVersionName(context));
        return sendBillRequest(request, callBackIsOnMainThread, listener);
    }

    /**
     * 查询交易流水, 同步
     *
     * @param outOrderNum
     * @return
     */
    public static Observable<CILResponse> getBillsSync(String outOrderNum) {
        // Returns the bare Observable with version 2.0 set here, because sendBillRequest is not
        // used.
        CILRequest request = new CILRequest();
        request.setMerCode(IsoMsg.MERCHANT_ID);
        request.setTermCode(IsoMsg.TERMINAL_ID);
        request.setSnCode(getDeviceSN());

        request.setOutOrderNum(outOrderNum);

        request.setTimestamp(Long.toString(new Date().getTime()));
        request.setAppVersion(ApiClient.getVersionName(context));
        request.setVersion("2.0");

        return ApiClient.getInstance(context).downloadBills(request);
    }

    /**
     * 获取交易统计结果, 异步，可指定回调线程
     *
     * @param type                   交易类型
     * @param callBackIsOnMainThread 是否在主线程中回调监听器
     * @param listener               回调监听
     * @return
     */
    public static Subscription getBillStatAsync(int type, Boolean callBackIsOnMainThread,
                                                final Callback<CILResponse> listener) {
        // Uses the statistics endpoint, and no version is set on this request.
        CILRequest request = new CILRequest();
        request.setMerCode(IsoMsg.MERCHANT_ID);
        request.setTermCode(IsoMsg.TERMINAL_ID);
        request.setSnCode(getDeviceSN());

        request.setTxnType(type);

        request.setTimestamp(Long.toString(new Date().getTime()));
        request.setAppVersion(ApiClient.getVersionName(context));

        return ApiClient
                .getInstance(context)
                .downloadStat(request)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(callBackIsOnMainThread ? AndroidSchedulers.mainThread() : Schedulers.newThread())
                .subscribe(new MyObserver() {

                    @Override
                    public void onSuccess(CILResponse response) {
                        listener.onResult(response);
                    }

                    @Override
                    public void onFail(Throwable error) {
                        listener.onError(request, (Exception) error);
                    }
                });
    }

    /**
     * 获取交易统计结果，在主线程回调
     *
     * @param type     交易类型
     * @param listener 回调监听
     * @return
     */
    public static Subscription getBillStatAsync(int type, final Callback<CILResponse> listener) {
        // Delivers on the main thread by passing true.
        return getBillStatAsync(type, true, listener);
    }

    /**
     * 按终端流水号获取当前批次的交易流水
     *
     * @param traceNum               终端流水号
     * @param callBackIsOnMainThread 是否在主线程回调
     * @param listener 回调监听器
     * @return
     */
    public static Subscription getBillByTraceNum(final String traceNum, Boolean callBackIsOnMainThread,
                                                 final Callback<CILResponse> listener) {
        // Limits the search to the stored batch, padded to six digits: a stored batch 42 becomes
        // 000042.
        CILRequest request = new CILRequest();
        request.setTraceNum(traceNum);
        request.setBatchNum(String.format(Locale.getDefault(), "%06d", getBatchNum()));

        request.setSnCode(getDeviceSN());
        request.setMerCode(IsoMsg.MERCHANT_ID);
        request.setTermCode(IsoMsg.TERMINAL_ID);

        // The type is passed as -1, as in the reference-number and batch queries. Page 1 with size
        // 1 asks for a single record.
        request.setTxnType(-1);

        request.setPage(1);
        request.setSize(1);

        request.setTimestamp(Long.toString(new Date().getTime()));
        request.setAppVersion(ApiClient.getVersionName(context));

        return sendBillRequest(request, callBackIsOnMainThread, listener);
    }

    /**
     * 按终端流水号获取交易流水，异步，在主线程回调
     *
     * @param traceNum 终端流水号
     * @param listener 回调监听器
     * @return
     */
    public static Subscription getBillByTraceNum(final String traceNum, final Callback<CILResponse> listener) {
        // Delivers on the main thread by passing true.
        return getBillByTraceNum(traceNum, true, listener);
    }

    /**
     * 按检索参考号获取交易流水，异步
     *
     * @param sRRN              检索参考号
     * @param billRrnMainThread 是否在主线程回调
     * @param listener          回调监听
     * @return
     */
    public static Subscription getBillByRefNumAsync(String sRRN, Boolean billRrnMainThread, final Callback<CILResponse> listener) {
        // Unlike getBillByTraceNum, no page, size or batch is set; only the reference number
        // narrows the query.
        CILRequest request = new CILRequest();
        request.setRefNum(sRRN);
        request.setSnCode(getDeviceSN());
        request.setMerCode(IsoMsg.MERCHANT_ID);
        request.setTermCode(IsoMsg.TERMINAL_ID);
        request.setTxnType(-1);
        request.setTimestamp(Long.toString(new Date().getTime()));
        request.setAppVersion(ApiClient.getVersionName(context));
        return sendBillRequest(request, billRrnMainThread, listener);
    }

    /**
     * 按批次号获取交易流水，异步
     *
     * @param batchNum          批次号
     * @param billRrnMainThread 是否在主线程回调
     * @param listener          回调监听
     * @return
     */
    public static Subscription getBillByBatchNumAsync(String batchNum, Boolean billRrnMainThread, final Callback<CILResponse> listener) {
        // The batch number is sent as given, not read from the stored batch number.
        CILRequest request = new CILRequest();
        request.setBatchNum(batchNum);
        request.setSnCode(getDeviceSN());
        request.setMerCode(IsoMsg.MERCHANT_ID);
        request.setTermCode(IsoMsg.TERMINAL_ID);
        request.setTxnType(-1);
        request.setTimestamp(Long.toString(new Date().getTime()));
        request.setAppVersion(ApiClient.getVersionName(context));
        return sendBillRequest(request, billRrnMainThread, listener);
    }

    /**
     * 交易结算
     *
     * @param termBatchId            批次号
     * @param callBackIsOnMainThread 是否在主线程回调
     * @param listener               回调监听
     * @return
     */
    public static Subscription transSettleAsync(String termBatchId, Boolean callBackIsOnMainThread, final Callback<CILResponse> listener) {
        // Posts to the settlement endpoint with the given batch id, not the stored batch number.
        // Version 2.0 is set here because sendBillRequest is not used.
        CILRequest request = new CILRequest();
        request.setMerCode(IsoMsg.MERCHANT_ID);
        request.setTermCode(IsoMsg.TERMINAL_ID);
        request.setSnCode(getDeviceSN());

        request.setTermBatchId(termBatchId);

        request.setTimestamp(Long.toString(new Date().getTime()));
        request.setAppVersion(ApiClient.getVersionName(context));
        request.setVersion("2.0");

        return ApiClient
                .getInstance(context)
                .downloadTransSettle(request)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(callBackIsOnMainThread ? AndroidSchedulers.mainThread() : Schedulers.newThread())
                .subscribe(new MyObserver() {

                    @Override
                    public void onSuccess(CILResponse response) {
                        listener.onResult(response);
                    }

                    @Override
                    public void onFail(Throwable error) {
                        listener.onError(request, (Exception) error);
                    }
                });
    }

    /**
     * 交易结算，在主线程回调
     *
     * @param termBatchId 批次号
     * @param listener    回调监听
     * @return
     */
    public static Subscription transSettleAsync(final String termBatchId, final Callback<CILResponse> listener) {
        // Delivers on the main thread by passing true.
        return transSettleAsync(termBatchId, true, listener);
    }
}
