/*
 * Loads keys and EMV parameters into the KS8223 PIN pad and EMV interface, keeping a copy of the
 * keys in a VirtualKeysLoader. RSA storage and random key retrieval are handed entirely to that
 * loader. storeMainKey decrypts the master key with the hex random key saved under RANDOM_KEY in
 * shared preferences, writes it with a checksum to the PIN pad and remembers its index.
 * storeWorkKey then loads each work key under that index, so the master key has to be stored
 * first. AID and CA public key lists are hex-decoded one entry at a time and written to the EMV
 * interface.
 */
package com.brarenor.pos.szzt;

import android.content.Context;

import com.brarenor.cryptokit.SecurityUtil;
import com.brarenor.pos.IPosKeysLoader;
import com.brarenor.pos.bean.CILRandomKey;
import com.brarenor.pos.bean.SecretKey;
import com.brarenor.pos.util.HexCodecUtil;
import com.brarenor.pos.util.SharedPrefsUtil;
import com.brarenor.pos.util.StringUtil;
import com.brarenor.pos.virtual.VirtualKeysLoader;
import com.szzt.sdk.device.emv.EmvInterface;
import com.szzt.sdk.device.pinpad.PinPad;

import java.security.PublicKey;
import java.util.List;

public class KS8223KeysLoader implements IPosKeysLoader<SecretKey> {

    /**
     * The field is static, so every instance shares the PIN pad looked up by the most recent
     * constructor.
     */
    public static PinPad mPinpad;
    private static final String TAG = KS8223KeysLoader.class.getSimpleName();
    private static final String RSA_PUBLIC_KEY = "RSA_PUBLIC_KEY";

    public VirtualKeysLoader mVirtualKeysLoader;

    private Context mContext;
    private KS8223Connection mConnection;

    private EmvInterface mEmvInterface;

    /**
     * Holds -1 until storeMainKey runs, so work keys loaded before that are sent with master index
     * -1.
     */
    private int mainKeyIndex = -1;

    public KS8223KeysLoader(Context context, KS8223Connection connection) {
        mContext = context;
        mConnection = connection;
        // Either lookup can give null; only the EMV interface is checked for null later, in addAID
        // and addCAPublicKey.
        mPinpad=connection.getPinPad();
        mEmvInterface=connection.getEmvInterface();
        mVirtualKeysLoader = new VirtualKeysLoader(context);
    }

    @Override
    public void storeRSA(PublicKey publicKey) throws Exception {
        mVirtualKeysLoader.storeRSA(publicKey);
    }

    @Override
    public CILRandomKey getRandomKey() throws Exception {
        CILRandomKey cilRandomKey = mVirtualKeysLoader.getRandomKey();
        return cilRandomKey;
    }

    @Override
    public void storeMainKey(SecretKey key) throws Exception {
        // save master key to virtualKeysLoader
        mVirtualKeysLoader.storeMainKey(key);
        // The virtual copy and the index are updated before the PIN pad write, so a failed write
        // still leaves both of them changed.
        mainKeyIndex = key.getIndex();
        // send master key to the pin pad
        String randomKeyHex = (String) SharedPrefsUtil.get(mContext, "RANDOM_KEY", "");
        byte[] randomKeyBytes = HexCodecUtil.hexDecode(randomKeyHex);
        // The supplied key is DES-decrypted under the saved random key into plain key bytes, and
        // the checksum of those bytes is passed along with them as the check value.
        byte[] keyBytes = SecurityUtil.decryptWithDESKey(randomKeyBytes, key.getKey());
        byte[] calcedcv = SecurityUtil.calcChecksum(keyBytes);
        int ret = mPinpad.updateMasterKey(mainKeyIndex, keyBytes, calcedcv);
        // A negative return code counts as failure; zero and positive codes pass.
        if (ret < 0) {
            throw new RuntimeException("Master Key Loading Failed");
        }
    }

    @Override
    public void storeWorkKey(SecretKey... key) throws Exception {
        // At least two keys are required: for example, a PIN key plus a MAC key passes, while a
        // lone PIN key throws.
        if (key == null||key.length < 2) {
            throw new Exception("The amount of the Key is less than 2");
        }

        // This counter numbers the keys from 0 in error messages, so a bad third key is reported
        // as "Key No.2".
        int index = 0;
        for (SecretKey secretKey : key) {
            if (secretKey.getKey() == null) {
                throw new Exception("Key No." + index + " Error:The Key Value is empty.");
            }

            if (secretKey.getKeyType() > 2 || secretKey.getKeyType() < 0) {
                throw new Exception("Key No." + index + " Error:The Key Type Value Range(0-2)");
            }

            // key types: 0 PIN, 1 MAC, 2 track
            int ret = 0;
            // Each case passes the key type through unchanged as the second argument, so a type 1
            // key goes in as 1 under the shared master key index.
            switch (secretKey.getKeyType()) {
                case 0:
                    ret = mPinpad.updateUserKey(mainKeyIndex, 0, secretKey.getIndex(), secretKey.getKey(), secretKey.getCheckValue(), 1);
                    break;
                case 1:
                    ret = mPinpad.updateUserKey(mainKeyIndex, 1, secretKey.getIndex(), secretKey.getKey(), secretKey.getCheckValue(), 1);
                    break;
                case 2:
                    ret = mPinpad.updateUserKey(mainKeyIndex, 2, secretKey.getIndex(), secretKey.getKey(), secretKey.getCheckValue(), 1);
                    break;
            }
            // A failure stops the loop, leaving the earlier keys loaded in the PIN pad and none in
            // the virtual store, which is written only after every key succeeds.
            if (ret < 0) {
                throw new Exception("Key No." + index + " Error:Work Key Loading Failed");
            }
            index++;
        }

        // save work key to virtualKeysLoader
        mVirtualKeysLoader.storeWorkKey(key);
    }

    @Override
    public void addAID(List<String> rawAid) throws Exception {
        if (rawAid == null||rawAid.size()==0) {
            throw new Exception("Input value should not be empty");
        }else{
            if(mEmvInterface==null){
                throw new Exception("The device is not ready");

            }
            // Each entry is one hex string, decoded to bytes and written separately; the first
            // negative result aborts, leaving the earlier entries loaded.
            for(String param: rawAid){
                byte[] bytes = StringUtil.hexString2bytes(param);
                int nret = mEmvInterface.updateAidParam(1,bytes);
                if(nret<0){
                    throw new Exception("FailedAID Loading Failed");
                }
            }
        }
    }

    @Override
    public void addCAPublicKey(List<String> capk) throws Exception {
        if (capk == null||capk.size()==0) {
            throw new Exception("Input value should not be empty");
        }else{
            if(mEmvInterface==null){
                throw new Exception("The device is not ready");
            }
            // Uses the same empty-input check, device check and per-entry hex decoding as addAID,
            // but writes to the CA public key parameters.
            for(String param: capk){
                byte[] bytes = StringUtil.hexString2bytes(param);
                int nret = mEmvInterface.updateCAPKParam(1,bytes);
                if(nret<0){
                    throw new Exception("CAPK Loading Failed");
                }
            }
        }
    }
}
