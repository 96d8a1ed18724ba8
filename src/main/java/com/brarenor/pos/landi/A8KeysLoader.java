/*
 * Loads master and work keys into the hardware pinpad and mirrors each successful load into a
 * VirtualKeysLoader, which also handles the RSA and random-key calls. Every pinpad operation opens
 * the device, checks each result, and closes it before throwing or returning. storeMainKey must
 * run before storeWorkKey, since it records the master key index under which work keys are loaded.
 * Application IDs and CA public keys are only saved as JSON arrays in shared preferences.
 */
package com.brarenor.pos.landi;

import android.content.Context;

import com.brarenor.cryptokit.SecurityUtil;
import com.brarenor.pos.IPosKeysLoader;
import com.brarenor.pos.bean.CILRandomKey;
import com.brarenor.pos.bean.SecretKey;
import com.brarenor.pos.landi.util.DeviceUtil;
import com.brarenor.pos.util.HexCodecUtil;
import com.brarenor.pos.util.POSConfig;
import com.brarenor.pos.util.SharedPrefsUtil;
import com.brarenor.pos.virtual.VirtualKeysLoader;
import com.landicorp.android.eptapi.pinpad.Pinpad;
import com.landicorp.android.eptapi.utils.BytesUtil;
import com.landicorp.pinpad.IntWraper;

import java.security.PublicKey;
import java.util.List;

import org.json.JSONArray;

public class A8KeysLoader implements IPosKeysLoader<SecretKey> {

    private static final String TAG = A8KeysLoader.class.getSimpleName();

    private Context context;
    /**
     * Starts at the configured default and is replaced by the index of the last stored master key.
     */
    private int mainKeyIndex = POSConfig.MAIN_KEY_INDEX;

    /**
     * Static, so all instances share one pinpad, created by the first constructor.
     */
    public static Pinpad pinpad;

    public static final String CIL_APPLICATION_IDS = "CIL_APPLICATION_IDS";
    public static final String CIL_PUBLIC_KEYS = "CIL_PUBLIC_KEYS";


    public VirtualKeysLoader virtualKeysLoader;

    public A8KeysLoader(Context context) {
        this.context = context.getApplicationContext();
        if (pinpad == null) {
            pinpad = new Pinpad(2, "IPP");
        }
        virtualKeysLoader = new VirtualKeysLoader(context);
    }

    @Override
    public void storeRSA(PublicKey publicKey) throws Exception {
        virtualKeysLoader.storeRSA(publicKey);
    }

    @Override
    public CILRandomKey getRandomKey() throws Exception {
        return virtualKeysLoader.getRandomKey();
    }

    @Override
    public void storeMainKey(SecretKey key) throws Exception {
        boolean ret = pinpad.open();
        if (!ret) {
            throw new Exception(DeviceUtil.getPinpadError(pinpad));
        }
        IntWraper mode = new IntWraper();
        ret = pinpad.getKapMode(mode);
        if (!ret) {
            // When the mode query fails with error 50 the pinpad is formatted, and the format
            // result decides whether loading continues.
            if (pinpad.getLastError() == 50) {
                ret = pinpad.format();
            }
        }
        if (!ret) {
            pinpad.close();
            String error = DeviceUtil.getPinpadError(pinpad);
            throw new Exception(error);
        }
        // A pinpad already in work mode is formatted before the new master key goes in.
        if (pinpad.isWorkMode(mode)) {
            pinpad.format();
        }

        // 用保存的随机密钥解密主密钥
        String random = (String) SharedPrefsUtil.get(context, "RANDOM_KEY", "");
        byte[] temp = HexCodecUtil.hexDecode(random);
        byte[] plainKey = SecurityUtil.decryptWithDESKey(temp, key.getKey());

        ret = pinpad.loadMainKey(key.getIndex(), plainKey, true);
        if (!ret) {
            pinpad.close();
            throw new Exception(DeviceUtil.getPinpadError(pinpad));
        }
        pinpad.close();

        // The virtual copy is written only after the hardware load succeeded.
        virtualKeysLoader.storeMainKey(key);

        mainKeyIndex = key.getIndex();
    }

    @Override
    public void storeWorkKey(SecretKey... keys) throws Exception {
        boolean ret = pinpad.open();
        if (!ret) {
            throw new Exception(DeviceUtil.getPinpadError(pinpad));
        }
        // PIN, MAC, 数据密钥类型
        int[] types = new int[]{2, 1, 3};

        int i = 0;
        for (SecretKey key : keys) {
            // The i-th key is loaded as types[i], so keys must be passed in PIN, MAC, data order
            // and there can be at most three; a fourth key throws ArrayIndexOutOfBoundsException.
            ret = pinpad.loadWorkKey(mainKeyIndex, types[i], key.getIndex(), key.getKey());
            if (!ret) {
                pinpad.close();
                throw new Exception(DeviceUtil.getPinpadError(pinpad));
            }
            // Each loaded key is verified by comparing the pinpad's check value with the one
            // supplied, both as hex text; any mismatch stops the loop and reports the key's index
            // in the message.
            String localCV = BytesUtil.bytes2HexString(pinpad.calcKCV(key.getIndex()));
            String remoteCV = BytesUtil.bytes2HexString(key.getCheckValue());
            if (!remoteCV.equals(localCV)) {
                pinpad.close();
                throw new Exception("密钥校验错误, 该密钥索引为 : " + key.getIndex());
            }
            ++i;
        }
        pinpad.close();

        virtualKeysLoader.storeWorkKey(keys);
    }


    @Override
    public void addAID(List<String> aids) throws Exception {
        if (aids == null || aids.size() == 0) {
            throw new Exception(("Input value should not be empty"));
        }
        // The whole list replaces any earlier stored value; for example, a list of "A" and "B" is
        // stored as the text ["A","B"].
        JSONArray json = new JSONArray(aids);
        SharedPrefsUtil.put(context, CIL_APPLICATION_IDS, json.toString());
    }

    @Override
    public void addCAPublicKey(List<String> capk) throws Exception {
        if (capk == null || capk.size() == 0) {
            throw new Exception(("Input value should not be empty"));
        }
        JSONArray json = new JSONArray(capk);

        SharedPrefsUtil.put(context, CIL_PUBLIC_KEYS, json.toString());

    }
}
