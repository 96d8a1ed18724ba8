/*
 * Keeps a software key hierarchy in shared preferences as hex strings: an RSA public key, a random
 * transport key, and numbered keys under a common prefix. Calls must follow an order. storeRSA
 * comes first, because getRandomKey encrypts the fresh key with that public key. getRandomKey
 * comes before storeMainKey, which decrypts the main key with the saved random key. storeMainKey
 * comes before storeWorkKey, which decrypts work keys with the main key. calcMac and calcMessage
 * use whatever key is stored at the given index.
 */
package com.brarenor.pos.virtual;

import android.content.Context;

import com.brarenor.cryptokit.SecurityUtil;
import com.brarenor.pos.IPosKeysLoader;
import com.brarenor.pos.bean.CILRandomKey;
import com.brarenor.pos.bean.SecretKey;
import com.brarenor.pos.util.HexCodecUtil;
import com.brarenor.pos.util.POSConfig;
import com.brarenor.pos.util.SharedPrefsUtil;

import java.security.PublicKey;
import java.util.Arrays;
import java.util.List;

public class VirtualKeysLoader implements IPosKeysLoader<SecretKey> {

    private static final String SharedPreference_KEY_RSA_PUBLIC = "RSA_PUBLIC_KEY";

    public static final String SharedPreference_KEY_RANDOM = "RANDOM_KEY";

    private static final String SharedPreference_KEY_NORMAL_PREFIX = "NORMAL_KEY_";

    private final Context context;

    /**
     * Index of the last main key passed to storeMainKey; -1 until then, in which case storeWorkKey
     * falls back to POSConfig.MAIN_KEY_INDEX.
     */
    private int mainKeyIndex = -1;

    public VirtualKeysLoader(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public void storeRSA(PublicKey publicKey) throws Exception {
        byte[] keyBytes = SecurityUtil.convertPublicKey2Bytes(publicKey);
        String keyHexString = HexCodecUtil.hexEncode(keyBytes, 0, keyBytes.length);
        SharedPrefsUtil.put(context, SharedPreference_KEY_RSA_PUBLIC, keyHexString);
    }

    @Override
    public CILRandomKey getRandomKey() throws Exception {
        byte[] keyBytes = SecurityUtil.generate128bitDESKey();
        byte[] checkedValue = SecurityUtil.calcChecksum(keyBytes);
        String keyHexString = HexCodecUtil.hexEncode(keyBytes, 0, keyBytes.length);
        // The plain random key is saved here so storeMainKey can decrypt the main key with it
        // later; the caller receives the RSA-encrypted key plus the check value of the plain key.
        SharedPrefsUtil.put(context, SharedPreference_KEY_RANDOM, keyHexString);

        String publicKeyHex = (String) SharedPrefsUtil.get(context, SharedPreference_KEY_RSA_PUBLIC, "");
        keyBytes = SecurityUtil.encryptWithPublicKey(SecurityUtil.buildPublicKey(HexCodecUtil.hexDecode(publicKeyHex)), keyBytes);

        return new CILRandomKey(keyBytes, checkedValue);
    }

    @Override
    public void storeMainKey(SecretKey key) throws Exception {
        String randomKeyHex = (String) SharedPrefsUtil.get(context, SharedPreference_KEY_RANDOM, "");
        mainKeyIndex = key.getIndex();
        storeKey(key, HexCodecUtil.hexDecode(randomKeyHex));
    }

    @Override
    public void storeWorkKey(SecretKey[] keys) throws Exception {
        // Example: after storeMainKey with index 3, work keys are decrypted with the entry
        // NORMAL_KEY_3; with no prior storeMainKey the configured default index is used instead.
        String tmkHex = (String) SharedPrefsUtil.get(context, SharedPreference_KEY_NORMAL_PREFIX + (mainKeyIndex == -1 ? POSConfig.MAIN_KEY_INDEX : mainKeyIndex), "");
        byte[] tmk = HexCodecUtil.hexDecode(tmkHex);
        for (SecretKey key: keys) {
            storeKey(key, tmk);
        }
    }

    @Override
    public void addAID(List<String> rawAid) throws Exception {
    }

    @Override
    public void addCAPublicKey(List<String> capk) throws Exception {

    }

    private void storeKey(SecretKey key, byte[] decryptKey) throws Exception {
        // Rejects a null key, or one lacking cipher bytes or a check value, before any decryption
        // happens.
        if (key == null || key.getKey() == null || key.getCheckValue() == null) {
            throw new IllegalArgumentException("SecretKey is not valid");
        }

        byte[] plainKey = SecurityUtil.decryptWithDESKey(decryptKey, key.getKey());
        byte[] calcedCheckValue = SecurityUtil.calcChecksum(plainKey);
        // A key is accepted only when the checksum of its decrypted bytes equals the supplied
        // check value, which rejects a wrong decrypting key or corrupted input; on a mismatch
        // nothing is written.
        if (!Arrays.equals(calcedCheckValue, key.getCheckValue())) {
            throw new IllegalArgumentException("CheckValue is not matched");
        }

        String keyHexString = HexCodecUtil.hexEncode(plainKey, 0, plainKey.length);
        // A key whose index is already stored overwrites the earlier entry.
        SharedPrefsUtil.put(context, SharedPreference_KEY_NORMAL_PREFIX + key.getIndex(), keyHexString);
    }

    public byte[] calcMac(int keyIndex, byte[] mab) throws Exception {
        String keyHexString = (String) SharedPrefsUtil.get(context, SharedPreference_KEY_NORMAL_PREFIX + keyIndex, "");
        // Computes a MAC over the data with the key stored at keyIndex; an index that was never
        // stored reads back the empty default.
        return SecurityUtil.getMAC(HexCodecUtil.hexDecode(keyHexString), mab);
    }

    public byte[] calcMessage(int keyIndex, byte[] data) throws Exception {
        String keyHexString = (String) SharedPrefsUtil.get(context, SharedPreference_KEY_NORMAL_PREFIX + keyIndex, "");
        return SecurityUtil.encryptWithDESKey(HexCodecUtil.hexDecode(keyHexString), data);
    }
}
