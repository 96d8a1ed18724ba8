/*
 * Drives a terminal's key and EMV parameter setup with the host through one shared instance.
 * initForN900 builds three transaction APIs on the N900 connection's PIN module. downLoadRSA keeps
 * the TLV tags of field 62 in tlvTags62, loadMainKey adds the device random key to those same tags
 * to request the master key, and loadWorkKey slices the sign-in reply into session keys, so these
 * must run in that order. loadAidParamter and loadICPublicKey each run a chain: status upload, one
 * download per index entry into the caller's IPosKeysLoader, then a closing message. The steps of
 * a chain share the params map, the KeyList singleton, the counters and the loop flags.
 */
package com.brarenor.pos.sdk.manage;

import android.content.Context;
import android.util.Log;

import com.brarenor.j8583.MacCalculator;
import com.brarenor.j8583.MessageCalculator;
import com.brarenor.j8583.SdkTransactionApi;
import com.brarenor.j8583.SerialNumGenerator;
import com.brarenor.j8583.type.IsoField;
import com.brarenor.j8583.type.IsoMessage;
import com.brarenor.j8583.type.SocketResponse;
import com.brarenor.j8583.util.HexCodec;
import com.brarenor.j8583.util.SecurityUtil;
import com.brarenor.pos.IPosKeysLoader;
import com.brarenor.pos.Pos;
import com.brarenor.pos.bean.SecretKey;
import com.brarenor.pos.newland.N900Connection;
import com.brarenor.pos.sdk.constant.KeyList;
import com.brarenor.pos.sdk.util.SharedPreferencesUtils;
import com.newland.mtype.module.common.emv.CAPublicKey;
import com.newland.mtype.module.common.pin.RandomKey;
import com.newland.mtype.util.ISOUtils;

import java.security.PublicKey;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 管理接口实现类
 */
public class ManageApi {

    private static final String TAG = ManageApi.class.getSimpleName();
    /**
     * Created lazily by getManageApi; because the constructor is private, every caller shares the
     * fields below.
     */
    private static ManageApi manageApi = null;
    /**
     * Every host exchange in this class goes through transactionApi; the IC and NFC card APIs are
     * only built here and handed out through their getters.
     */
    private SdkTransactionApi transactionApi;
    private SdkTransactionApi ICCardTransactionApi;
    private SdkTransactionApi NFCCardTransactionApi;
    private Pos pos;
    private Context context;

    /**
     * Filled by downLoadRSA and then extended and sent by loadMainKey, so loadMainKey needs a
     * successful downLoadRSA first; while this is null, its put calls throw NullPointerException.
     */
    private Map<String, String> tlvTags62;
    /**
     * Counts the AIDs the loader has accepted in the current transmit loop; AidComplete compares
     * it with the size of the 9F06 list to decide when to send the end message.
     */
    private int countAID = 0;
    private int countICkey = 0;
    private RandomKey randomKey;
    /**
     * Loop guards for the AID and public key transmit loops; each is set back to false when the
     * loader rejects an entry.
     */
    private boolean aidFlag = true;
    private boolean publiKeyFlag = true;
    /**
     * Request fields shared by all steps of one download chain. Each step overwrites only some
     * keys (network manage code, terminal status, 9F06, 9F22), so later requests still carry the
     * values earlier steps left behind.
     */
    private HashMap<String, String> params = new HashMap<String, String>();


    /**
     * Values of the continue flag that isContinueLoad reads from field 62; they select the next
     * step of both chains. The switches have no default, so any other value ends the chain without
     * another request.
     */
    private final String NOKEYDOWN = "00";
    private final String DOWNKEYONCE = "31";
    private final String DOWNONKEYFORMORE = "32";
    private final String DOWNONKEYOVER = "33";


    /**
     * Synchronized so that two threads making the first call at the same time still get one
     * instance.
     */
    public static synchronized ManageApi getManageApi() {
        if (manageApi == null) {
            manageApi = new ManageApi();
        }
        return manageApi;
    }


    private ManageApi() {

    }

    /**
     * 初始化，在调用其他接口之前务必先调用这个方法
     */
    public void initForN900(Pos pos, Context context) throws Exception {
        this.pos = pos;
        this.context = context;
        // When the connection is null nothing is rebuilt: the API fields keep their earlier values
        // and the checks below decide whether to throw.
        N900Connection connection = pos.getN900Connection();
        if (connection != null) {
            // All three APIs receive the same SerialNumGenerator, MAC calculator and message
            // calculator instances, each bound to the same pinInput.
            MacCalculator macCalculator = new N900MacCalculator(connection.pinInput);
            MessageCalculator messageCalculator = new N900MessageCalculator(connection.pinInput);
            SerialNumGenerator serialNumGenerator = new N900SerialNumGenerator(context);
            transactionApi = new CILTransactionApi(serialNumGenerator, macCalculator, messageCalculator);
            ICCardTransactionApi = new CILTransactionICCardApi(serialNumGenerator, macCalculator, messageCalculator);
            NFCCardTransactionApi = new CILTransactionNCCardApi(serialNumGenerator, macCalculator, messageCalculator);
        }

        // These checks fail only when no API was ever built or set, for example on a first call
        // with a null connection.
        if (transactionApi == null) {
            throw new RuntimeException("transactionApi 接口初始化失败");
        }
        if (ICCardTransactionApi == null) {
            throw new RuntimeException("ICCardTransactionApi 接口初始化失败");
        }
        if (NFCCardTransactionApi == null) {
            throw new RuntimeException("NFCCardTransactionApi 接口初始化失败");
        }
    }

    public SdkTransactionApi getTransactionApi() {
        return transactionApi;
    }

    /**
     * 设置transactionApi
     */
    public void setTransactionApi(SdkTransactionApi transactionApi) {
        this.transactionApi = transactionApi;
    }

    public SdkTransactionApi getICCardTransactionApi() {
        return ICCardTransactionApi;
    }

    /**
     * 设置ICCardTransactionApi
     */
    public void setICCardTransactionApi(SdkTransactionApi ICCardTransactionApi) {
        this.ICCardTransactionApi = ICCardTransactionApi;
    }

    public SdkTransactionApi getNFCCardTransactionApi() {
        return NFCCardTransactionApi;
    }

    /**
     * 设置NFCCardTransactionApi
     */
    public void setNFCCardTransactionApi(SdkTransactionApi NFCCardTransactionApi) {
        this.NFCCardTransactionApi = NFCCardTransactionApi;
    }


    /**
     * 此方法用于下载公钥
     */
    public PublicKey downLoadRSA() throws Exception {
        // The usual reply handling in this class: an exception carried by the response is
        // rethrown, a reply whose field 39 is "00" is processed, and every other case is logged
        // and ends in null.
        SocketResponse socketResponse = transactionApi.downloadRSA();
        if (socketResponse != null && socketResponse.getEx() != null) {
            throw socketResponse.getEx();
        } else if (socketResponse != null && socketResponse.getResponse() != null) {
            if ("00".equals(socketResponse.getResponse().getValue(39).getValue())) {
                IsoField field62 = socketResponse.getResponse().getValue(62);
                if (null != field62) {
                    Log.i(TAG, "RSA下载成功");
                    // The field is assigned before the null check, so a reply without TLV tags
                    // leaves tlvTags62 null for the later loadMainKey call.
                    tlvTags62 = field62.getTlvTags();
                    if (tlvTags62 == null) {
                        Log.i(TAG, "tlvTags62为空");
                        return null;
                    }
                    try {
                        // The key is built from tags DF04 and DF02 of the same field; if building
                        // fails, the error is logged and the same exception goes back to the
                        // caller.
                        PublicKey publicKey = SecurityUtil.buildPublicKey(tlvTags62.get("DF04"), tlvTags62.get("DF02"));
                        return publicKey;
                    } catch (Exception e) {
                        Log.i(TAG, "生成公钥异常:" + e.getMessage());
                        throw e;
                    }
                } else {
                    Log.i(TAG, "RSA下载失败");
                }
            } else {
                Log.i(TAG, "RSA下载失败");
            }
        }
        return null;
    }

    /**
     * 下载TMK密钥
     */
    public SecretKey loadMainKey() throws Exception {
        // One chained assignment takes a fresh random key from the PIN module and also stores it
        // in the N900 keys loader, so the loader holds the same key that is sent to the host.
        randomKey = pos.getN900KeysLoader().randomKey = pos.getN900Connection().pinInput.getRandomKey();
        // DF23 carries the key bytes as hex. DF24 takes only the first 8 hex characters, which are
        // 4 bytes of the check value: an 8-byte check value becomes 16 characters, of which 8 are
        // sent. A check value shorter than 4 bytes makes substring throw.
        tlvTags62.put("DF23", HexCodec.hexEncode(randomKey.getKeyValue(), 0, randomKey.getKeyValue().length));
        String ckv = HexCodec.hexEncode(randomKey.getCheckValue(), 0, randomKey.getCheckValue().length);
        String ckv1 = ckv.substring(0, 8);
        tlvTags62.put("DF24", ckv1);

        // The whole tlvTags62 map is sent, including the tags kept from the RSA reply.
        SocketResponse socketResponse = transactionApi.downloadTMK(tlvTags62);
        if (socketResponse != null && socketResponse.getEx() != null) {
            throw socketResponse.getEx();
        } else if (socketResponse != null && socketResponse.getResponse() != null) {
            if ("00".equals(socketResponse.getResponse().getValue(39).getValue())) {
                HashMap<String, String> temp = socketResponse.getResponse().getValue(62).getTlvTags();
                String keyData = temp.get("DF21");
                String checkValue = temp.get("DF22");
                // The key data from DF21 and the check value from DF22 are converted from hex into
                // bytes for the returned SecretKey.
                SecretKey secretKey = new SecretKey(0, 4, ISOUtils.hex2byte(keyData), ISOUtils.hex2byte(checkValue));
                return secretKey;
            } else {
                return null;
            }
        }

        return null;
    }

    /**
     * 启用主密钥
     */
    public boolean startUseTMK() throws Exception {
        SocketResponse socketResponse = transactionApi.startUseTMK();
        if (socketResponse != null && socketResponse.getEx() != null) {
            throw socketResponse.getEx();
        }
        // Returns true only for a reply whose field 39 is "00"; a null response or any other code
        // gives false.
        return socketResponse != null && socketResponse.getResponse() != null
                && "00".equals(socketResponse.getResponse().getValue(39).getValue());
    }


    /**
     * download work key
     */
    public SecretKey[] loadWorkKey() throws Exception {
        // This local map hides the params field, so a sign-in does not disturb the values left by
        // the AID and public key chains.
        Map<String, String> params = new HashMap<String, String>();
        // Each sign-in sends a new serial number from SharedPreferencesUtils as field 11.
        params.put("F11_SERIAL_NUM", SharedPreferencesUtils.generateSerialNum(context));
        SocketResponse socketResponse = transactionApi.signIn(params);

        if (socketResponse != null && socketResponse.getEx() != null) {
            throw socketResponse.getEx();
        } else if (socketResponse != null && socketResponse.getResponse() != null) {
            if ("00".equals(socketResponse.getResponse().getValue(39).getValue())) {
                String field62Value = socketResponse.getResponse().getValue(62).getValue();

                // Slot indices handed to the PIN, MAC and data keys, in that order.
                int[] indexs = {10, 101, 150};
                // Field 62 is read as a hex string at fixed offsets: PIN key at characters 0–32
                // (16 bytes) with its check at 32–40, MAC key at 40–56 (8 bytes) with its check at
                // 72–80. Characters 56–72 are not read, and a value shorter than 80 characters
                // makes substring throw.
                String PIK = field62Value.substring(0, 32);
                String PIK_CKV = field62Value.substring(32, 40);
                String MAK = field62Value.substring(40, 56);
                String MAK_CKV = field62Value.substring(72, 80);
                String DATA = null;
                String DATA_CKV = null;
                SecretKey[] secretKeys;
                // From 120 characters up, characters 80–112 give a third key and 112–120 its
                // check, so the array holds three keys. For example, a 120-character value yields
                // three keys and an 80-character value yields two.
                if (field62Value.length() >= 120) {
                    DATA = field62Value.substring(80, 112);
                    DATA_CKV = field62Value.substring(112, 120);
                    secretKeys = new SecretKey[3];
                    secretKeys[0] = new SecretKey(0, indexs[0], ISOUtils.hex2byte(PIK), ISOUtils.hex2byte(PIK_CKV));
                    secretKeys[1] = new SecretKey(1, indexs[1], ISOUtils.hex2byte(MAK), ISOUtils.hex2byte(MAK_CKV));
                    secretKeys[2] = new SecretKey(2, indexs[2], ISOUtils.hex2byte(DATA), ISOUtils.hex2byte(DATA_CKV));
                } else {
                    secretKeys = new SecretKey[2];
                    secretKeys[0] = new SecretKey(0, indexs[0], ISOUtils.hex2byte(PIK), ISOUtils.hex2byte(PIK_CKV));
                    secretKeys[1] = new SecretKey(1, indexs[1], ISOUtils.hex2byte(MAK), ISOUtils.hex2byte(MAK_CKV));
                }
                return secretKeys;
            } else {
                return null;
            }
        }
        return null;
    }

    /**
     * Clears params, both counters and KeyList's parameter index so that nothing from an earlier
     * run leaks in, then starts the AID chain with code "382" and terminal status "100".
     */
    public void loadAidParamter(IPosKeysLoader keysLoader) throws Exception {

        params.clear();
        countAID = 0;
        countICkey = 0;
        KeyList.getInstance().clearparamterKeyindex();
        params.put("F60_3_NETWORK_MANAGE_CODE", "382");
        params.put("F62_TERMINAL_STATUS", "100");
        try {
            uploadPosParamterStatus(params, keysLoader);
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Clears params, dropping keys such as 9F06 left by an AID run, and KeyList's public key
     * index, then starts the chain with code "372". countICkey is reset later, inside the transmit
     * loop.
     */
    public void loadICPublicKey(IPosKeysLoader keysLoader) throws Exception {

        params.clear();
        KeyList.getInstance().clearpublickeyKeyindex();
        params.put("F60_3_NETWORK_MANAGE_CODE", "372");
        params.put("F62_TERMINAL_STATUS", "100");
        try {
            uploadPosPublickeyStatus(params, keysLoader);
        } catch (Exception e) {
            throw e;

        }
    }

    //AID参数下载
    private void uploadPosParamterStatus(HashMap<String, String> params, IPosKeysLoader keysLoader) throws Exception {

        // Each "32" reply appends its tag list to KeyList and calls this method again with
        // terminal status "120". The index lists therefore grow across replies until a "31" or
        // "33" reply starts the transmit, and the call depth grows by one for each "32".
        SocketResponse socketResponse = transactionApi.uPLoadPosStatus(params);

        if (socketResponse != null && socketResponse.getEx() != null) {
            throw socketResponse.getEx();
        } else if (socketResponse != null && socketResponse.getResponse() != null) {
            if (socketResponse.getResponse().getValue(39).getValue().equals("00")) {

                // 准备下载某一个包报文顺次上送参数下载请求
                try {
                    IsoField field62 = socketResponse.getResponse().getValue(62);
                    String flag = field62.isContinueLoad();

                    // The tag list is added before the switch, so the list from the final reply is
                    // already in KeyList when the transmit step reads it.
                    KeyList.getInstance().addparamterKeyindex(field62.getTlvTagList());
                    switch (flag) {
                        case NOKEYDOWN:
                            Log.i(TAG, "没有参数需要下载");
                            break;
                        case DOWNKEYONCE:
                            Log.i(TAG, "参数需要下载且一个报文可以装下所有公钥");
                            // Code "380" replaces "382"; the terminal status stays whatever the
                            // last step set.
                            params.put("F60_3_NETWORK_MANAGE_CODE", "380");
                            transmitPosParamterParameter(params, keysLoader);
                            break;
                        case DOWNONKEYFORMORE:
                            Log.i(TAG, "有参数需要下载，且还需要再次发起请求");
                            params.put("F62_TERMINAL_STATUS", "120");
                            uploadPosParamterStatus(params, keysLoader);
                            break;
                        case DOWNONKEYOVER:
                            Log.i(TAG, "有参数需要下载，且是最后一个报文");
                            params.put("F60_3_NETWORK_MANAGE_CODE", "380");
                            transmitPosParamterParameter(params, keysLoader);
                            break;
                    }

                } catch (Exception e) {
                    throw e;
                }
            } else {
                // A refused status upload is only logged, and loadAidParamter returns normally.
                String text = "AID参数状态上送失败!";
                Log.i(TAG, text);
            }
        }

    }

    private void transmitPosParamterParameter(HashMap<String, String> params, IPosKeysLoader keysLoader) throws Exception {

        // Sends one request per 9F06 entry, in list order, and each "00" reply is loaded by
        // AidComplete. A null response returns at once with no end message. A refused reply is
        // logged and the loop moves on, but countAID then can never reach the list size, so no end
        // message is sent.
        HashMap<String, ArrayList<String>> map = KeyList.getInstance().getparamterKeyindex();
        ArrayList<String> listTag9f06 = map.get("9F06");
        // Reset here so that end detection counts only the AIDs loaded in this loop.
        countAID = 0;
        aidFlag = true;
        for (int i = 0; i < listTag9f06.size() && aidFlag; i++) {
            params.put("9F06", listTag9f06.get(i));
            SocketResponse socketResponse = transactionApi.mSendPosParamterParameter(params);

            if (socketResponse != null && socketResponse.getEx() != null) {
                throw socketResponse.getEx();
            } else if (socketResponse != null && socketResponse.getResponse() != null) {
                if ("00".equals(socketResponse.getResponse().getValue(39).getValue())) {
                    try {
                        AidComplete(socketResponse.getResponse(), keysLoader);
                    } catch (Exception e) {
                        throw e;
                    }
                } else {
                    String text = "AID参数下载失败!" + socketResponse.getResponse().getValue(39).getValue();
                    Log.i(TAG, text);
                }
            } else {
                return;
            }
        }


    }

    /**
     * Synchronized on the instance. Field 62 is hex-decoded and passed to addAIDWithDataSource. On
     * success countAID goes up and, when it equals the size of the 9F06 list, the end message is
     * sent. For example, with three 9F06 entries the end message goes out while the third reply is
     * handled.
     */
    synchronized private void AidComplete(IsoMessage response, IPosKeysLoader keysLoader) throws Exception {

        IsoField field62 = response.getValue(62);
        field62.isContinueLoad();

        String field62value = field62.getValue();
        Log.d(TAG, field62value);
        boolean isSuccess = false;

        try {
            isSuccess = keysLoader.addAIDWithDataSource(ISOUtils.hex2byte(field62.getValue()));
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }

        if (isSuccess) {
            countAID++;
            Log.i(TAG, "AIDPOS状态Paramterindexnumber" + ((ArrayList) KeyList.getInstance().getParamterKeyindex().get("9F06")).size() + ",countAID" + countAID);
            // The target count comes from KeyList's getParamterKeyindex, which is a different
            // getter from the one the transmit loop uses to read its list.
            if (((ArrayList) KeyList.getInstance().getParamterKeyindex().get("9F06")).size() == countAID) {
                Log.i(TAG, "AID参数装载完成!");
                try {
                    storeAidsComplete();
                } catch (Exception e) {
                    throw e;
                }
            }
        } else {
            // A rejection clears the loop guard and throws, which stops the transmit loop and
            // propagates up to loadAidParamter.
            aidFlag = false;
            throw new Exception("AID参数装载失败!");
        }

    }

    /**
     * Code "381" is written into the shared params, so the end request also carries the terminal
     * status and the last 9F06 value left there.
     */
    private void storeAidsComplete() throws Exception {
        params.put("F60_3_NETWORK_MANAGE_CODE", "381");
        try {
            transmitPosParaAIDOver(params);
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * KeyList's parameter index is cleared after an exception or any reply, so the next run starts
     * empty; a null response leaves the index as it is.
     */
    private void transmitPosParaAIDOver(HashMap<String, String> params) throws Exception {

        SocketResponse socketResponse = transactionApi.mIcCardDownloaderOver(params);
        if (socketResponse != null && socketResponse.getEx() != null) {
            KeyList.getInstance().clearparamterKeyindex();
            throw socketResponse.getEx();
        } else if (socketResponse != null && socketResponse.getResponse() != null) {
            if ("00".equals(socketResponse.getResponse().getValue(39).getValue())) {
                String text = "AID卡POS状态上送参数下载结束成功!";
                Log.i(TAG, text);
            } else {
                String text = "AID卡POS状态上送参数下载结算失败!";
                Log.e(TAG, text);
            }
            KeyList.getInstance().clearparamterKeyindex();
        }
    }




    //公钥参数上送
    private void uploadPosPublickeyStatus(HashMap<String, String> params, IPosKeysLoader keysLoader) throws Exception {


        // Unlike the AID chain, field 39 of this reply is checked in downPublicKeyIndex, not here.
        SocketResponse socketResponse = transactionApi.uPLoadPosStatus(params);
        if (socketResponse != null && socketResponse.getEx() != null) {
            throw socketResponse.getEx();
        } else if (socketResponse != null && socketResponse.getResponse() != null) {
            // 准备下载某一个包报文顺次上送参数下载请求
            try {
                downPublicKeyIndex(socketResponse.getResponse(), params, keysLoader);

            } catch (Exception e) {
                throw e;
            }
        }
    }

    /**
     * Uses the same flag rules as the AID chain, with codes "370" and "372". For example, replies
     * "32", "32", "33" cause three status uploads; the index lists from all three are merged, and
     * then one key request is sent per 9F06 entry.
     */
    synchronized private void downPublicKeyIndex(IsoMessage response, HashMap<String, String> params, IPosKeysLoader keysLoader) throws Exception {

        if ("00".equals(response.getValue(39).getValue())) {
            Log.i(TAG, "IC卡POSpublickey状态上送成功!");
            IsoField field62 = response.getValue(62);
            String flag = field62.isContinueLoad();
            KeyList.getInstance().addpublicKeyIndex(field62.getTlvTagList());

            try {
                switch (flag) {
                    case NOKEYDOWN:
                        Log.i(TAG, "没有公钥需要下载!");
                        break;
                    case DOWNKEYONCE:
                        Log.i(TAG, "公钥需要下载且一个报文可以装下所有公钥!");
                        params.put("F60_3_NETWORK_MANAGE_CODE", "370");
                        transmitPosPublickeyParameter(params, keysLoader);
                        break;
                    case DOWNONKEYFORMORE:
                        Log.i(TAG, "有公钥需要下载，且还需要再次发起请求");
                        params.put("F62_TERMINAL_STATUS", "120");
                        uploadPosPublickeyStatus(params, keysLoader);
                        break;
                    case DOWNONKEYOVER:
                        Log.i(TAG, "有公钥需要下载，且是最后一个报文!");
                        params.put("F60_3_NETWORK_MANAGE_CODE", "370");
                        transmitPosPublickeyParameter(params, keysLoader);
                        break;
                }

            } catch (Exception e) {
                throw e;
            }
        } else {
            String text = "IC卡POS状态上送失败! ";
            Log.i(TAG, text);
        }

    }

    private void transmitPosPublickeyParameter(HashMap<String, String> params, IPosKeysLoader keysLoader) throws Exception {
        try {

            // The 9F06 and 9F22 lists are matched by position, so the 9F22 list must be at least
            // as long as the 9F06 list or get(i) throws IndexOutOfBoundsException.
            HashMap<String, ArrayList<String>> map = KeyList.getInstance().getpublicKeyindex();
            ArrayList<String> listTag9f06 = map.get("9F06");
            ArrayList<String> listTag9f22 = map.get("9F22");
            ArrayList<String> listTagDF05 = map.get("DF05");

            countICkey = 0;
            publiKeyFlag = true;
            // publiKeyFlag and countICkey are reset for this loop; the end message is sent only
            // when every requested key has loaded.
            for (int i = 0; i < listTag9f06.size() && publiKeyFlag; i++) {
                params.put("9F06", listTag9f06.get(i));
                params.put("9F22", listTag9f22.get(i));
                System.out.println("Constant.TAG_9F06=" + listTag9f06.get(i));
                System.out.println("Constant.TAG_9F22=" + listTag9f22.get(i));
                SocketResponse socketResponse = transactionApi.mSendPosPublicKeyParameter(params);

                if (socketResponse != null && socketResponse.getEx() != null) {
                    Log.i(TAG, "IC公钥下载失败! ");
                    throw socketResponse.getEx();
                } else if (socketResponse != null && socketResponse.getResponse() != null) {
                    if ("00".equals(socketResponse.getResponse().getValue(39).getValue())) {
                        IsoField field62 = socketResponse.getResponse().getValue(62);
                        field62.isContinueLoad();
                        // The parsing and loading of one key runs while holding this instance's
                        // lock.
                        synchronized (this) {
                            HashMap<String, String> publickeymap = field62.getPosTlvTag();

                            // RID, modulus (DF02), exponent (DF04) and checksum (DF03) are
                            // hex-decoded into bytes. Index, hash and algorithm indicators are
                            // parsed as hex integers, for example "0A" becomes 10. A missing tag
                            // makes Integer.valueOf throw NumberFormatException.
                            byte[] rid = ISOUtils.hex2byte(publickeymap.get("9F06"));
                            int index = Integer.valueOf(publickeymap.get("9F22"), 16);
                            int hashAlgorithmIndicator = Integer.valueOf(publickeymap.get("DF06"), 16);
                            int publicKeyAlgorithmIndicator = Integer.valueOf(publickeymap.get("DF07"), 16);
                            byte[] modulus = ISOUtils.hex2byte(publickeymap.get("DF02"));
                            byte[] exponent = ISOUtils.hex2byte(publickeymap.get("DF04"));
                            byte[] sha1CheckSum = ISOUtils.hex2byte(publickeymap.get("DF03"));
                            DateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
                            Date expirationDate = null;

                            try {
                                // DF05 is hex-decoded into characters that must be eight digits in
                                // yyyyMMdd form; text that cannot be parsed is rethrown as
                                // ParseException.
                                expirationDate = format.parse(new String(ISOUtils.hex2byte(publickeymap.get("DF05"))));
                            } catch (ParseException e) {
                                e.printStackTrace();
                                throw e;
                            }
                            CAPublicKey caPublicKey = new CAPublicKey(index, hashAlgorithmIndicator, publicKeyAlgorithmIndicator, modulus, exponent, sha1CheckSum, expirationDate);
                            boolean isSuccess = false;
                            try {
                                isSuccess = keysLoader.addCAPublicKey(rid, caPublicKey);
                            } catch (Exception e) {
                                e.printStackTrace();
                                throw e;
                            }
                            // A rejected key clears the loop guard and throws; the outer catch
                            // logs the message and rethrows it.
                            if (!isSuccess) {
                                publiKeyFlag = false;
                                throw new Exception("IC卡公钥装载失败!");
                            }
                            countICkey++;
                        }
                        // Once the count equals the size of KeyList's 9F06 list, the closing
                        // message is sent during the handling of that reply.
                        Log.i(TAG, "IC卡POS状态publickey" + ((ArrayList) KeyList.getInstance().getPublickeyKeyindex().get("9F06")).size() + ",countICkey" + countICkey);
                        if (((ArrayList) KeyList.getInstance().getPublickeyKeyindex().get("9F06")).size() == countICkey) {
                            Log.i(TAG, "IC卡POS状态publickey上送参数下载完成");
                            try {
                                storeICPublicKeyComplete();
                            } catch (Exception e) {
                                throw e;
                            }
                        }
                    } else {
                        String text = "IC卡POS状态publickey上送参数下载失败";
                        Log.i(TAG, text);
                    }
                } else {
                    // A null response ends the loop silently, with no end message.
                    return;
                }
            }
        } catch (Exception e) {
            // Every failure in the loop is logged here and then rethrown to loadICPublicKey.
            Log.e(TAG, e.getMessage());
            throw e;
        }

    }

    private void storeICPublicKeyComplete() throws Exception {

        // Code "371" is written into the shared params, so the end request also carries the last
        // 9F06 and 9F22 values.
        params.put("F60_3_NETWORK_MANAGE_CODE", "371");
        try {
            transmitPosParaICKEYOver(params);
        } catch (Exception e) {
            throw e;
        }

    }

    private void transmitPosParaICKEYOver(HashMap<String, String> params) throws Exception {

        SocketResponse socketResponse = transactionApi.mIcCardDownloaderOver(params);

        // Same clearing rules as the AID end message, applied to KeyList's public key index.
        if (socketResponse != null && socketResponse.getEx() != null) {
            KeyList.getInstance().clearpublickeyKeyindex();
            throw socketResponse.getEx();
        } else if (socketResponse != null && socketResponse.getResponse() != null) {
            if ("00".equals(socketResponse.getResponse().getValue(39).getValue())) {
                String text = "IC卡POS状态上送参数下载结束成功!";
                Log.i(TAG, text);
            } else {
                String text = "IC卡POS状态上送参数下载结算失败!";
                Log.i(TAG, text);
            }
            KeyList.getInstance().clearpublickeyKeyindex();
        }

    }


}
