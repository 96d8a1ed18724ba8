// 替身：证通 KS8223 SDK 的 PinPad（含 OnSendKeyListerner、OnInputResultListener 接口）（设备不可得，按本项目调用写成）
package com.szzt.sdk.device.pinpad;

import android.os.Bundle;

import com.szzt.android.util.HexDump;
import com.szzt.sdk.device.Device;

import java.security.GeneralSecurityException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class PinPad extends Device {
    // 替身专用：用户在键盘上输入的 PIN，null 为用户取消
    private static volatile String typedPin;

    private final Map<Integer, byte[]> masterKeys = new HashMap<Integer, byte[]>();
    private final Map<Integer, byte[]> userKeys = new HashMap<Integer, byte[]>();

    // 替身专用入口：设定下一次输入 PIN 时用户按下的数字（"" 为直接确认的空密码，null 为取消）
    public static void setTypedPin(String pin) {
        typedPin = pin;
    }

    public int open(OnSendKeyListerner listener) {
        return 0;
    }

    // 明文主密钥，校验值不符则拒收
    public synchronized int updateMasterKey(int index, byte[] key, byte[] checkValue) {
        try {
            if (!checkValueMatches(key, checkValue)) {
                return -1;
            }
        } catch (GeneralSecurityException e) {
            return -1;
        }
        masterKeys.put(index, key.clone());
        return 0;
    }

    // 工作密钥为主密钥加密的密文：解密、核对校验值后按索引存放
    public synchronized int updateUserKey(int mainKeyIndex, int keyType, int index, byte[] key, byte[] checkValue, int mode) {
        byte[] masterKey = masterKeys.get(mainKeyIndex);
        if (masterKey == null || key == null) {
            return -1;
        }
        try {
            byte[] plain = des(Cipher.DECRYPT_MODE, masterKey, key);
            if (!checkValueMatches(plain, checkValue)) {
                return -1;
            }
            userKeys.put(index, plain);
        } catch (GeneralSecurityException e) {
            return -1;
        }
        return 0;
    }

    public void setPinLimit(byte[] limits) {
    }

    public void setPinViewStyle(Bundle style) {
    }

    // 结果：>0 为 PIN 块长度（ANSI X9.8 格式 0，用 keyIndex 的 PIN 密钥加密），0 空密码，<0 取消或失败
    public void calculatePinBlock(int keyIndex, byte[] account, int timeoutMs, int mode, OnInputResultListener listener) {
        String pin = typedPin;
        if (pin == null) {
            listener.onInputResult(-1, null);
            return;
        }
        if (pin.length() == 0) {
            listener.onInputResult(0, null);
            return;
        }
        byte[] pinKey;
        synchronized (this) {
            pinKey = userKeys.get(keyIndex);
        }
        if (pinKey == null || account == null) {
            listener.onInputResult(-1, null);
            return;
        }
        String pinField = String.format(Locale.US, "0%X%s", pin.length(), pin);
        while (pinField.length() < 16) {
            pinField += "F";
        }
        // 卡号去掉校验位后取右边 12 位
        String acc = new String(account);
        acc = acc.length() > 12 ? acc.substring(acc.length() - 13, acc.length() - 1) : acc;
        while (acc.length() < 12) {
            acc = "0" + acc;
        }
        byte[] block = HexDump.hexStringToByteArray(pinField);
        byte[] accField = HexDump.hexStringToByteArray("0000" + acc);
        for (int i = 0; i < 8; i++) {
            block[i] ^= accField[i];
        }
        try {
            byte[] encrypted = des(Cipher.ENCRYPT_MODE, pinKey, block);
            listener.onInputResult(encrypted.length, encrypted);
        } catch (GeneralSecurityException e) {
            listener.onInputResult(-1, null);
        }
    }

    private static boolean checkValueMatches(byte[] key, byte[] checkValue) throws GeneralSecurityException {
        if (key == null) {
            return false;
        }
        if (checkValue == null) {
            return true;
        }
        byte[] kcv = des(Cipher.ENCRYPT_MODE, key, new byte[8]);
        if (checkValue.length == 0 || checkValue.length > kcv.length) {
            return false;
        }
        for (int i = 0; i < checkValue.length; i++) {
            if (kcv[i] != checkValue[i]) {
                return false;
            }
        }
        return true;
    }

    // 8 字节单 DES，16/24 字节 3DES，ECB 无填充
    private static byte[] des(int mode, byte[] key, byte[] data) throws GeneralSecurityException {
        Cipher cipher;
        if (key.length == 8) {
            cipher = Cipher.getInstance("DES/ECB/NoPadding");
            cipher.init(mode, new SecretKeySpec(key, "DES"));
        } else {
            byte[] key24 = new byte[24];
            System.arraycopy(key, 0, key24, 0, 16);
            System.arraycopy(key, key.length == 24 ? 16 : 0, key24, 16, 8);
            cipher = Cipher.getInstance("DESede/ECB/NoPadding");
            cipher.init(mode, new SecretKeySpec(key24, "DESede"));
        }
        return cipher.doFinal(data);
    }

    public interface OnSendKeyListerner {
        void onSendKey(int key);
    }

    public interface OnInputResultListener {
        void onInputResult(int result, byte[] data);
    }
}
