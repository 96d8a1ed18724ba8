/*
 * Loads keys into the terminal's PIN pad and EMV parameters into its EMV module. The device and
 * PIN pad are copied from the connection at construction. storeMainKey records the main key index
 * that storeWorkKey then uses when loading working keys under it. The EMV methods fetch the EMV
 * extension module on each call. Key loads report failure by throwing, while the EMV methods
 * mostly return false instead.
 */
package com.brarenor.pos.newland;

import android.content.Context;

import com.brarenor.pos.IPosKeysLoader;
import com.brarenor.pos.bean.SecretKey;
import com.brarenor.pos.util.HexCodecUtil;
import com.newland.mtype.Device;
import com.newland.mtype.module.common.emv.CAPublicKey;
import com.newland.mtype.module.common.emv.EmvModule;
import com.newland.mtype.module.common.pin.KekUsingType;
import com.newland.mtype.module.common.pin.PinInput;
import com.newland.mtype.module.common.pin.RandomKey;
import com.newland.mtype.module.common.pin.WorkingKeyType;

import java.security.PublicKey;

public class N900KeysLoader implements IPosKeysLoader<SecretKey> {

    private Device device;
    /**
     * storeMainKey passes this key's index to the PIN pad when loading the main key, so it must be
     * set before that call.
     */
    public RandomKey randomKey;
    private PinInput pinInput;
    private Context context;
    /**
     * A value of -1 means no main key index has been recorded by this instance, and storeWorkKey
     * then falls back to main key index 4.
     */
    private int mainKeyIndex = -1;

    public N900KeysLoader(Context context, N900Connection connection) {
        this.context = context;
        this.device = connection.device;
        this.pinInput = connection.pinInput;
    }

    @Override
    public boolean storeRSA(PublicKey publicKey) throws Exception {
        if (publicKey == null) {
            throw new Exception("密钥为空");
        }
        try {
            // The key is sent in its standard encoded form. A false result is turned into an
            // exception, so any value actually returned is true.
            boolean result = pinInput.storeRSAKey(publicKey.getEncoded());
            if (!result) {
                throw new RuntimeException("RSA装载失败");
            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    @Override
    public boolean storeMainKey(SecretKey mainKey) throws Exception {
        if (mainKey == null) {
            throw new Exception("密钥为空");
        }
        if (mainKey.getIndex() > 255 || mainKey.getIndex() < 1) {
            throw new Exception("密钥索引取值范围(1~255)");
        }
        if (mainKey.getKey() == null) {
            throw new Exception("密钥值为空");
        }
        // The index is recorded before the load, so a later storeWorkKey uses it even if this load
        // throws.
        mainKeyIndex = mainKey.getIndex();
        try {
            byte[] ckv = pinInput.loadMainKey(KekUsingType.MAIN_KEY, mainKey.getIndex(), mainKey.getKey(),
                    mainKey.getCheckValue(), randomKey.getIndex());
            String checkValue = HexCodecUtil.hexEncode(ckv, 0, ckv.length);
            // This succeeds only when the returned check value is all zero hex digits: for
            // example, 00000000 matches and 0A000000 does not.
            boolean result = checkValue.matches("[0]+");
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    @Override
    public boolean storeWorkKey(SecretKey... keys) throws Exception {
        if (keys == null || keys.length < 2) {
            throw new Exception("密钥个数低于2");
        }
        // Key types 0, 1 and 2 index this array, selecting a PIN, MAC or data-encryption working
        // key.
        WorkingKeyType[] workingKeyTypes = { WorkingKeyType.PININPUT, WorkingKeyType.MAC,
                WorkingKeyType.DATAENCRYPT };
        int index = 0;
        boolean result = false;
        // Keys load in order and stop at the first invalid or failed one, and keys already loaded
        // stay loaded. The position quoted in messages counts from 0.
        for (SecretKey secretkey : keys) {
            if (secretkey.getIndex() > 255 || secretkey.getIndex() < 1) {
                throw new Exception("第" + index + "把密钥异常:密钥索引取值范围(1~255)");
            }
            if (secretkey.getKey() == null) {
                throw new Exception("第" + index + "把密钥异常:密钥值为空");
            }
            if (secretkey.getKeyType() > 2 || secretkey.getKeyType() < 0) {
                throw new Exception("第" + index + "把密钥异常:密钥类型取值范围(0~2)");
            }
            try {
                byte[] ckv = pinInput.loadWorkingKey(workingKeyTypes[secretkey.getKeyType()],
                        mainKeyIndex == -1 ? 4 : mainKeyIndex, secretkey.getIndex(), secretkey.getKey(),
                        secretkey.getCheckValue());
                String checkValue = HexCodecUtil.hexEncode(ckv, 0, ckv.length);
                result = checkValue.matches("[0]+");
                if (!result) {
                    throw new Exception("第" + index + "把密钥校验失败");
                }
            } catch (Exception e) {
                e.printStackTrace();
                throw e;
            }
            index++;
        }
        // Every finished iteration set this to true, and at least two keys ran, so reaching here
        // always returns true.
        return result;
    }

    /**
     * 添加emv参数
     */
    @Override
    public boolean addAIDWithDataSource(byte[] dataSource) throws Exception {
        if (device == null) {
            return false;
        }
        // The EMV module is looked up and initialised with the context on every call before the
        // AID data is added.
        EmvModule emvModule = (EmvModule) device.getExModule("EMV_INNERLEVEL2");
        if (emvModule == null) {
            return false;
        }
        emvModule.initEmvModule(context);
        if (dataSource == null) {
            return false;
        }
        return emvModule.addAIDWithDataSource(dataSource);
    }

    /**
     * 添加emv公钥
     * 
     * @param rid
     *            公钥对应的rid
     */
    @Override
    public synchronized boolean addCAPublicKey(byte[] rid, CAPublicKey capk) throws Exception {
        if (device == null) {
            return false;
        }
        EmvModule emvModule = (EmvModule) device.getExModule("EMV_INNERLEVEL2");
        if (emvModule == null) {
            return false;
        }

        // Null input returns false without calling the module. Exceptions from the module are
        // logged and also become false.
        if (capk == null || rid == null) {
            return false;
        } else {
            try {
                emvModule.initEmvModule(context);
                boolean result = emvModule.addCAPublicKey(rid, capk);
                return result;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return false;
        }
    }

    @Override
    public boolean addCAPublicKeyWithDataSource(byte[] dataSource) throws Exception {
        if (device == null) {
            return false;
        }
        EmvModule emvModule = (EmvModule) device.getExModule("EMV_INNERLEVEL2");
        if (emvModule == null) {
            return false;
        }
        if (dataSource == null) {
            return false;
        } else {
            try {
                // As in addCAPublicKey, exceptions from the module are logged and reported as
                // false.
                boolean result = emvModule.addCAPublicKeyWithDataSource(dataSource);
                return result;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return false;
        }
    }

}
