/*
 * Runs a terminal's network management exchanges with the host over ISO 8583 transaction APIs: RSA
 * public key download, master key loading, enabling the master key, parameter exchange, work key
 * sign-in, and paged AID and IC public key downloads. init picks MAC, message and hardware number
 * helpers by terminal type and builds three transaction APIs from them. Every request goes through
 * validateSocketResponse and treats response code "00" in field 39 as success. downLoadRSA keeps
 * field 62's tags in tlvTags62, and loadMainKey adds to and resends that same map, so downLoadRSA
 * must run first.
 */
package com.brarenor.pos.sdk.manage;

import android.content.Context;
import android.text.TextUtils;
import android.util.JsonReader;
import android.util.Log;

import com.brarenor.cryptokit.SecurityUtil;
import com.brarenor.j8583.HardNumGenerator;
import com.brarenor.j8583.MacCalculator;
import com.brarenor.j8583.MessageCalculator;
import com.brarenor.j8583.SdkTransactionApi;
import com.brarenor.j8583.type.IsoField;
import com.brarenor.j8583.type.IsoMessage;
import com.brarenor.j8583.type.SocketResponse;
import com.brarenor.j8583.util.AsciiCodec;
import com.brarenor.j8583.util.HexCodec;
import com.brarenor.pos.Pos;
import com.brarenor.pos.bean.CILRandomKey;
import com.brarenor.pos.bean.SecretKey;
import com.brarenor.pos.landi.A8KeysLoader;
import com.brarenor.pos.newland.N900Connection;
import com.brarenor.pos.sdk.CILSDK;
import com.brarenor.pos.sdk.log.CILLog;
import com.brarenor.pos.sdk.util.SharedPreferencesUtils;
import com.brarenor.pos.szzt.KS8223Connection;
import com.brarenor.pos.szzt.KS8223KeysLoader;
import com.brarenor.pos.util.POSConfig;
import com.brarenor.pos.virtual.VirtualKeysLoader;
import com.newland.mtype.util.ISOUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.PublicKey;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class ManageApi {
    private static final String TAG = ManageApi.class.getSimpleName();

    /**
     * The asset file read by getParameterListFromFile depends on the SDK debug flag.
     */
    public static final String AIDS_ICPKS_FILE_NAME = CILSDK.DEBUG ? "aids_icpks.json" : "aids_icpks_pro.json";
    private Map<String, String> params = new HashMap<>();
    /**
     * Set by downLoadRSA and later extended and sent by loadMainKey; it stays null until a
     * successful RSA download.
     */
    private Map<String, String> tlvTags62;

    /**
     * Lazily created singleton, cleared again by release.
     */
    private static ManageApi manageApi;
    private SdkTransactionApi transactionApi;
    private SdkTransactionApi ICCardTransactionApi;
    private SdkTransactionApi NFCCardTransactionApi;

    private Pos pos;
    private Context context;

    /**
     * These two-character codes are matched against the indicator of field 62 in getParameterList
     * to decide whether to stop, continue or request more.
     */
    private final String FLAG_0_HAS_NO_KEY = "30";// 没有密钥需要下载
    private final String FLAG_1_HAS_KEY_IN_ONE_PACKET = "31";// 有密钥需要下载，且用一个消息包
    // 可以装下
    private final String FLAG_2_HAS_MORE_KEY = "32";// 有密钥需要下载，并且还有很多需要下载还需发起请求
    private final String FLAG_3_STOP_DOWNLOAD_KEY = "33";// 有密钥需要下载，
    // 则是最后一个消息包并且下在完了就不需要在下载了了


    public static ManageApi getManageApi() {
        // Double-checked creation, so concurrent first callers build only one instance.
        if (manageApi == null) {
            synchronized (ManageApi.class) {
                if (manageApi == null) {
                    manageApi = new ManageApi();
                }
            }
        }
        return manageApi;
    }



    private ManageApi() {
    }

    /**
     * Stores the terminal and context, which the lazy getters reuse when they re-run init, then
     * wires the device-specific helpers into the three transaction APIs.
     */
    public void init(Pos pos, Context context) throws Exception {
        this.pos = pos;
        this.context = context;

        MacCalculator macCalculator = null;
        MessageCalculator messageCalculator = null;
        HardNumGenerator hardNumGenerator = null;
        // Types 1 and 4 use the N900 connection's PIN input, 2 the A8 loader, 3 the virtual loader
        // and 5 the KS8223 pair; any other type leaves all three helpers null.
        switch (pos.getType()) {
            case 1:
            case 4:
                N900Connection connection = (N900Connection) pos.getConnection();
                if (connection != null) {
                    // 创建mac校验类对象
                    macCalculator = new N900MacCalculator(connection.pinInput);
                    messageCalculator = new N900MessageCalculator(connection.pinInput);
                    hardNumGenerator = new N900HardNumGenerator(connection.pinInput, "P3267");
                }

                break;
            case 2:
                A8KeysLoader keysLoader = (A8KeysLoader) pos.getKeysLoader();

                if (keysLoader != null) {
                    macCalculator = new A8MacCalculator(keysLoader.virtualKeysLoader);
                    messageCalculator = new A8MessageCalculator(keysLoader.virtualKeysLoader);
                    hardNumGenerator = new A8HardNumGenerator(context, A8KeysLoader.pinpad, "000001");
                }

                break;
            case 3:
                // The virtual terminal gets no hardware number generator, so it is passed on as
                // null.
                VirtualKeysLoader keysLoader2 = (VirtualKeysLoader) pos.getKeysLoader();
                if (keysLoader2 != null) {
                    macCalculator = new VirtualMacCalculator(keysLoader2);
                    messageCalculator = new VirtualMessageCalculator(keysLoader2);
                }
                break;
            case 5:
                KS8223Connection ks8223Connection = (KS8223Connection) pos.getConnection();
                KS8223KeysLoader ks8223KeysLoader = (KS8223KeysLoader) pos.getKeysLoader();
                // Only the connection is checked for null here; the KS8223 keys loader is
                // dereferenced whenever a connection exists.
                if (ks8223Connection != null) {
                    macCalculator = new KS8223MacCalculator(ks8223KeysLoader.mVirtualKeysLoader);
                    messageCalculator = new KS8223MessageCalculator(ks8223KeysLoader.mVirtualKeysLoader);
                    hardNumGenerator = new KS8223HardNumGenerator(ks8223Connection, "000001");
                }
                break;
        }
        // One serial number generator is shared by all three transaction APIs, together with the
        // same MAC, message and hardware helpers.
        SerialNumGenerator serialNumGenerator = new SerialNumGenerator(context);


        transactionApi = new CILTransactionApi(hardNumGenerator,
                serialNumGenerator,
                macCalculator,
                messageCalculator);

        ICCardTransactionApi = new CILTransactionICCardApi(hardNumGenerator,
                serialNumGenerator,
                macCalculator,
                messageCalculator);
        NFCCardTransactionApi = new CILTransactionNCCardApi(hardNumGenerator,
                serialNumGenerator,
                macCalculator,
                messageCalculator);
    }


    /**
     * Re-runs init on first use; if init throws, the error is logged and null is returned, which
     * is what happens when init was never called because pos is then null.
     */
    public SdkTransactionApi getTransactionApi() {
        if (transactionApi == null) {
            try {
                init(pos, context);
            } catch (Exception e) {
                CILLog.e(TAG, e);
            }
        }
        return transactionApi;
    }

    public SdkTransactionApi getICCardTransactionApi() {
        if (ICCardTransactionApi == null) {
            try {
                init(pos, context);
            } catch (Exception e) {
                CILLog.e(TAG, e);
            }
        }
        return ICCardTransactionApi;
    }

    public SdkTransactionApi getNFCCardTransactionApi() {
        if (NFCCardTransactionApi == null) {
            try {
                init(pos, context);
            } catch (Exception e) {
                CILLog.e(TAG, e);
            }
        }
        return NFCCardTransactionApi;
    }


    /**
     * 下载RSA公钥
     *
     * @throws Exception
     */
    public PublicKey downLoadRSA() throws Exception {
        SocketResponse socketResponse = getTransactionApi().downloadRSA();
        validateSocketResponse(socketResponse);
        // Only response code "00" proceeds; any other code, or a missing field 62 or TLV map, ends
        // in the generic failure below.
        if ("00".equals(socketResponse.getResponse().getValue(39).getValue())) {
            IsoField field62 = socketResponse.getResponse().getValue(62);
            if (field62 != null) {
                // Kept in the field so loadMainKey can send these tags back with the new key
                // added.
                tlvTags62 = field62.getTlvTags();
                if (tlvTags62 != null) {
                    return SecurityUtil.buildPublicKey(tlvTags62.get("DF04"), tlvTags62.get("DF02"));
                }
            }
        }
        throw new Exception("RSA下载失败");
    }


    /**
     * 加载主密钥
     *
     * @throws Exception
     */
    public SecretKey loadMainKey() throws Exception {
        // Requires a prior successful downLoadRSA; otherwise tlvTags62 is null and the puts below
        // fail.
        CILRandomKey randomKey = pos.getKeysLoader().getRandomKey();
        tlvTags62.put("DF23", HexCodec.hexEncode(randomKey.getKeyValue(), 0, randomKey.getKeyValue().length));
        // Only the first 8 hex characters (4 bytes) of the check value are sent; an 8-byte check
        // value gives 16 hex characters, of which the first 8 are kept.
        String ckv = HexCodec.hexEncode(randomKey.getCheckValue(), 0, randomKey.getCheckValue().length).substring(0, 8);
        tlvTags62.put("DF24", ckv);

        // Sends the RSA tags together with DF23 and DF24; the host's key data comes back in DF21
        // with its check value in DF22.
        SocketResponse socketResponse = getTransactionApi().downloadTMK(tlvTags62);
        validateSocketResponse(socketResponse);

        if ("00".equals(socketResponse.getResponse().getValue(39).getValue())) {
            Map<String, String> temp = socketResponse.getResponse().getValue(62).getTlvTags();
            String keyData = temp.get("DF21");
            String checkValue = temp.get("DF22");
            // The returned key is tagged with the master key slot; loading it into the device is
            // left to the caller.
            return new SecretKey(
                    0,
                    POSConfig.MAIN_KEY_INDEX,
                    ISOUtils.hex2byte(keyData),
                    ISOUtils.hex2byte(checkValue)
            );
        }
        throw new Exception("主密钥下载失败");
    }

    /**
     * 签到之前司令用来启用主密钥
     *
     * @return
     * @throws Exception
     */
    public boolean startUseTMK() throws Exception {
        SocketResponse socketResponse = getTransactionApi().startUseTMK();
        validateSocketResponse(socketResponse);
        IsoField field39 = socketResponse.getResponse().getValue(39);
        return field39 != null && "00".equals(field39.getValue());
    }

    /**
     * POS参数交换
     *
     * @throws Exception
     */
    public void posParameterExchange() throws Exception {
        SocketResponse socketResponse = getTransactionApi().posParameterExchange();
        // Transport and empty-response errors propagate from here; only the field 62 decoding
        // below is guarded.
        validateSocketResponse(socketResponse);
        try {
            IsoMessage message = socketResponse.getResponse();
            if (message != null && message.getValue(62) != null) {
                // Field 62 holds hex text, which is decoded to bytes and then read as ASCII to get
                // the client id stored in preferences.
                byte[] bytes = HexCodec.hexDecode(message.getValue(62).getValue());
                String clientId = AsciiCodec.decodeToString(bytes, 0, bytes.length);
                SharedPreferencesUtils.put(context, "clientId", clientId);
            }
        } catch (Exception e) {
        }
    }


    /**
     * 下载工作秘钥
     *
     * @return
     */
    public SecretKey[] loadWorkKey() throws Exception {
        // A local map that shadows the params field; it carries only the generated field 11 serial
        // number into sign-in.
        Map<String, String> params = new HashMap<>();
        params.put("F11_SERIAL_NUM", SharedPreferencesUtils.generateSerialNum(context));
        SocketResponse socketResponse = getTransactionApi().signIn(params);
        validateSocketResponse(socketResponse);
        if ("00".equals(socketResponse.getResponse().getValue(39).getValue())) {
            String field62Value = socketResponse.getResponse().getValue(62).getValue();
            // Field 62 is read as fixed hex offsets: PIK in characters 0–32 (16 bytes), its check
            // value in 32–40, MAK in 40–56 (8 bytes) and its check value in 72–80; characters
            // 56–72 are not read.
            String PIK = field62Value.substring(0, 32);
            String PIK_CKV = field62Value.substring(32, 40);
            String MAK = field62Value.substring(40, 56);
            String MAK_CKV = field62Value.substring(72, 80);

            List<SecretKey> secretKeyList = new ArrayList<>();
            // A value of at least 120 characters also holds a data key in 80–112 with its check
            // value in 112–120, giving three keys; a value of 80 to 119 gives two, and one under
            // 80 throws on the substrings.
            if (field62Value.length() >= 120) {
                String DATA = field62Value.substring(80, 112);
                String DATA_CKV = field62Value.substring(112, 120);
                secretKeyList.add(new SecretKey(
                        0,
                        POSConfig.PIN_KEY_INDEX,
                        ISOUtils.hex2byte(PIK),
                        ISOUtils.hex2byte(PIK_CKV)
                ));
                secretKeyList.add(new SecretKey(
                        1,
                        POSConfig.MAC_KEY_INDEX,
                        ISOUtils.hex2byte(MAK),
                        ISOUtils.hex2byte(MAK_CKV)
                ));
                secretKeyList.add(new SecretKey(
                        2,
                        POSConfig.MES_KEY_INDEX,
                        ISOUtils.hex2byte(DATA),
                        ISOUtils.hex2byte(DATA_CKV)
                ));
            } else {
                secretKeyList.add(new SecretKey(
                        0,
                        POSConfig.PIN_KEY_INDEX,
                        ISOUtils.hex2byte(PIK),
                        ISOUtils.hex2byte(PIK_CKV)
                ));
                secretKeyList.add(new SecretKey(
                        1,
                        POSConfig.MAC_KEY_INDEX,
                        ISOUtils.hex2byte(MAK),
                        ISOUtils.hex2byte(MAK_CKV)
                ));
            }
            SecretKey[] secretKeys = new SecretKey[secretKeyList.size()];
            return secretKeyList.toArray(secretKeys);
        }
        throw new Exception("工作密钥下载失败");
    }


    /**
     * AID数组
     *
     * @return 数组
     * @throws Exception
     */
    public List<String> getAIDList() throws Exception {
        // Reads the stored or bundled AID list; it sends no network request.
        return getParameterListFromFile("aids");
    }

    /**
     * ICPK数组
     *
     * @return 数组
     * @throws Exception
     */
    public List<String> getICPublicKeyList() throws Exception {
        return getParameterListFromFile("icpks");
    }

    /**
     * Looks first in the "paramter" preferences for a JSON array saved under the key, and falls
     * back to the bundled asset only when that entry is empty.
     */
    private List<String> getParameterListFromFile(String key) throws IOException, JSONException {
        if (TextUtils.isEmpty(key)) {
            throw new IllegalArgumentException("ParameterListFromFile key should not be null");
        }

        List<String> paramenterList = new ArrayList<>();

        String paramter = (String) SharedPreferencesUtils.get(context, key, "", "paramter");
        if (!TextUtils.isEmpty(paramter)) {
            JSONArray jsonArray = new JSONArray(paramter);
            for (int i = 0; i < jsonArray.length(); i++) {
                // Each stored array element must be a string, or the cast throws.
                paramenterList.add((String) jsonArray.get(i));
            }
        } else {
            // The asset must be a JSON object; only the array under the matching name is
            // collected, every other value is skipped, and a missing name gives an empty list.
            InputStream inputStream = context.getAssets().open(AIDS_ICPKS_FILE_NAME);
            JsonReader jsonReader = new JsonReader(new InputStreamReader(inputStream));
            jsonReader.beginObject();
            while (jsonReader.hasNext()) {
                String name = jsonReader.nextName();
                if (key.equals(name)) {
                    jsonReader.beginArray();
                    while (jsonReader.hasNext()) {
                        String keyValue = jsonReader.nextString();
                        paramenterList.add(keyValue);
                    }
                    jsonReader.endArray();
                } else {
                    jsonReader.skipValue();
                }
            }
            jsonReader.endObject();
            jsonReader.close();
        }
        return paramenterList;
    }


    /**
     * 根据是否是AID参数 返回参数的16进制数组
     *
     * @param isAID
     * @return String 类型数组 16进制
     * @throws Exception
     */
    public List<String> getParameterList(boolean isAID) throws Exception {

        // Network management code 382/380/381 drives the AID flow and 372/370/371 the IC public
        // key flow, covering the status query, the per-item download and the completion notice.
        Map<String, String> lparams = new HashMap<>();
        if (isAID) { //AID
            //组装field60
            lparams.put("F60_3_NETWORK_MANAGE_CODE", "382");
            //组装field62
            lparams.put("F62_TERMINAL_STATUS", "100");

        } else { //ICPK
            //组装field60
            lparams.put("F60_3_NETWORK_MANAGE_CODE", "372");
            //组装field62
            lparams.put("F62_TERMINAL_STATUS", "100");
        }

        List<String> parameterList = new ArrayList<>();

        // Gathers every TLV tag's values across all index pages; the first page's list for a tag
        // is stored as is and later pages are appended to it.
        Map<String, List<String>> indexList = new HashMap<>();
        boolean stopped = false;
        while (!stopped) {
            SocketResponse socketResponse = getTransactionApi().getParameterIndexList(lparams);
            validateSocketResponse(socketResponse);
            if (socketResponse.getResponse().getValue(39).getValue().equals("00")) {
                IsoField field62 = socketResponse.getResponse().getValue(62);
                String flag = field62.getIndicator();
                for (Map.Entry<String, List<String>> entry : field62.getTlvTagsList().entrySet()) {
                    String mKey = entry.getKey();
                    List<String> mValue = entry.getValue();
                    List<String> list = indexList.get(mKey);
                    if (list == null) {
                        indexList.put(mKey, mValue);
                    } else {
                        list.addAll(mValue);
                    }
                }

                switch (flag) {
                    case FLAG_0_HAS_NO_KEY:
                        Log.i(TAG, "没有参数需要下载");
                        return parameterList;
                    case FLAG_1_HAS_KEY_IN_ONE_PACKET:
                        Log.i(TAG, "参数需要下载且一个报文可以装下所有公钥");
                        stopped = true;
                        break;
                    case FLAG_2_HAS_MORE_KEY:
                        Log.i(TAG, "有参数需要下载，且还需要再次发起请求");
                        List<String> tag9f06List = indexList.get("9F06");
                        // The next request reports how many 9F06 indexes have arrived so far: 5
                        // collected gives status "105", and none gives "100".
                        lparams.put("F62_TERMINAL_STATUS", "1" + String.format("%02d", tag9f06List == null ? 0 : tag9f06List.size()));
                        break;
                    case FLAG_3_STOP_DOWNLOAD_KEY:
                        Log.i(TAG, "有参数需要下载，且是最后一个报文");
                        stopped = true;
                        break;
                    // An unrecognised indicator ends the download early with the still-empty
                    // result list.
                    default:
                        Log.i(TAG, "未知标志位");
                        return parameterList;
                }
            } else {
                throw new Exception("参数状态上送失败");
            }
        }


        List<String> listTag9f06 = indexList.get("9F06");
        // With no 9F06 index received there is nothing to fetch, and no completion message is
        // sent.
        if (listTag9f06 == null) { // 参数已经下载完成
            return parameterList;
        }
        if (isAID) {
            lparams.put("F60_3_NETWORK_MANAGE_CODE", "380");
            for (int i = 0; i < listTag9f06.size(); i++) {
                // Each AID is requested separately by its 9F06 value, and the same lparams map is
                // reused and overwritten each time.
                lparams.put("9F06", listTag9f06.get(i));
                SocketResponse socketResponse = getTransactionApi().getAID(lparams);
                validateSocketResponse(socketResponse);
                if ("00".equals(socketResponse.getResponse().getValue(39).getValue())) {

                    IsoField field62 = socketResponse.getResponse().getValue(62);
                    field62.getIndicator();
                    // The first 6 hex characters of field 62 are dropped, and the rest is kept as
                    // the parameter's hex string.
                    parameterList.add(field62.getHex().substring(6));

                } else {
                    throw new Exception("AID参数下载失败");
                }
            }
            lparams.put("F60_3_NETWORK_MANAGE_CODE", "381");
        } else {
            lparams.put("F60_3_NETWORK_MANAGE_CODE", "370");
            List<String> listTag9f06j = indexList.get("9F06");
            List<String> listTag9f22 = indexList.get("9F22");
            List<String> listTagDf05 = indexList.get("DF05");
            // Pairs the 9F06 and 9F22 lists by position, so 9F22 needs at least as many entries as
            // 9F06; the DF05 list is read but not used.
            for (int i = 0; i < listTag9f06.size(); i++) {
                lparams.put("9F06", listTag9f06j.get(i));
                lparams.put("9F22", listTag9f22.get(i));
                SocketResponse socketResponse = getTransactionApi().getICPublicKey(lparams);
                validateSocketResponse(socketResponse);
                if ("00".equals(socketResponse.getResponse().getValue(39).getValue())) {

                    IsoField field62 = socketResponse.getResponse().getValue(62);
                    field62.getIndicator();
                    parameterList.add(field62.getHex().substring(6));
                } else {
                    throw new Exception("IC卡POS状态publickey上送参数下载失败");
                }
            }

            lparams.put("F60_3_NETWORK_MANAGE_CODE", "371");
        }


        // Sent after every item has downloaded, with the code set to 381 or 371 and the last 9F06
        // and 9F22 values still in the map.
        SocketResponse socketResponse = getTransactionApi().completeDownloadParameters(lparams);
        validateSocketResponse(socketResponse);
        if ("00".equals(socketResponse.getResponse().getValue(39).getValue())) {
            return parameterList;
        } else {
            throw new Exception("POS状态上送参数下载失败");
        }
    }


    /**
     * An exception carried in the response is rethrown first, and a null response or null message
     * then becomes a generic error.
     */
    private void validateSocketResponse(final SocketResponse socketResponse) throws Exception {
        if (socketResponse != null && socketResponse.getEx() != null) {
            throw socketResponse.getEx();
        }
        if (!(socketResponse != null && socketResponse.getResponse() != null)) {
            throw new Exception("未知错误");
        }
    }

    /**
     * Drops the singleton and terminal reference; the next getManageApi call gives a fresh
     * instance that needs init again.
     */
    public void release() {
        manageApi = null;
        pos = null;
    }
}
