// 替身：联迪 A8 SDK 的 Pinpad（设备不可得，按本项目调用写成）
package com.landicorp.android.eptapi.pinpad;

import com.landicorp.pinpad.IntWraper;

import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class Pinpad {
    // 替身的错误码
    private static final int ERROR_NOT_OPEN = 1;
    private static final int ERROR_NO_MAIN_KEY = 2;
    private static final int ERROR_BAD_KEY = 3;
    private static final int ERROR_NO_KEY = 4;

    // 密钥保存在设备里，不随 Pinpad 对象消失：按 KAP 分开保存
    private static final Map<Integer, Map<Integer, byte[]>> MAIN_KEYS = new HashMap<Integer, Map<Integer, byte[]>>();
    private static final Map<Integer, Map<Integer, byte[]>> WORK_KEYS = new HashMap<Integer, Map<Integer, byte[]>>();

    private final int kapId;
    private final String name;
    private boolean opened;
    private int lastError;

    public Pinpad(int kapId, String name) {
        this.kapId = kapId;
        this.name = name;
    }

    public boolean open() {
        opened = true;
        lastError = 0;
        return true;
    }

    public void close() {
        opened = false;
    }

    public boolean format() {
        if (!checkOpen()) {
            return false;
        }
        synchronized (Pinpad.class) {
            keys(MAIN_KEYS).clear();
            keys(WORK_KEYS).clear();
        }
        return true;
    }

    public int getLastError() {
        return lastError;
    }

    public static String getErrorDescription(int error) {
        switch (error) {
            case 0:
                return "成功";
            case ERROR_NOT_OPEN:
                return "密码键盘未打开";
            case ERROR_NO_MAIN_KEY:
                return "主密钥不存在";
            case ERROR_BAD_KEY:
                return "密钥长度错误";
            case ERROR_NO_KEY:
                return "密钥不存在";
            default:
                return "未知错误 " + error;
        }
    }

    public boolean getKapMode(IntWraper mode) {
        return checkOpen();
    }

    public boolean isWorkMode(IntWraper mode) {
        return false;
    }

    // 明文主密钥直接写入
    public boolean loadMainKey(int index, byte[] key, boolean plain) {
        if (!checkOpen()) {
            return false;
        }
        if (!validLength(key)) {
            lastError = ERROR_BAD_KEY;
            return false;
        }
        synchronized (Pinpad.class) {
            keys(MAIN_KEYS).put(index, key.clone());
        }
        return true;
    }

    // 工作密钥为主密钥加密的密文，解密后保存
    public boolean loadWorkKey(int mainKeyIndex, int type, int index, byte[] key) {
        if (!checkOpen()) {
            return false;
        }
        byte[] mainKey;
        synchronized (Pinpad.class) {
            mainKey = keys(MAIN_KEYS).get(mainKeyIndex);
        }
        if (mainKey == null) {
            lastError = ERROR_NO_MAIN_KEY;
            return false;
        }
        if (!validLength(key)) {
            lastError = ERROR_BAD_KEY;
            return false;
        }
        byte[] plainKey = des(Cipher.DECRYPT_MODE, mainKey, key);
        synchronized (Pinpad.class) {
            keys(WORK_KEYS).put(index, plainKey);
        }
        return true;
    }

    // 校验值：用该密钥加密8字节0，取前4字节
    public byte[] calcKCV(int index) {
        if (!checkOpen()) {
            return null;
        }
        byte[] key;
        synchronized (Pinpad.class) {
            key = keys(WORK_KEYS).get(index);
            if (key == null) {
                key = keys(MAIN_KEYS).get(index);
            }
        }
        if (key == null) {
            lastError = ERROR_NO_KEY;
            return null;
        }
        byte[] kcv = new byte[4];
        System.arraycopy(des(Cipher.ENCRYPT_MODE, key, new byte[8]), 0, kcv, 0, 4);
        return kcv;
    }

    private boolean checkOpen() {
        lastError = opened ? 0 : ERROR_NOT_OPEN;
        return opened;
    }

    private Map<Integer, byte[]> keys(Map<Integer, Map<Integer, byte[]>> store) {
        Map<Integer, byte[]> keys = store.get(kapId);
        if (keys == null) {
            keys = new HashMap<Integer, byte[]>();
            store.put(kapId, keys);
        }
        return keys;
    }

    private static boolean validLength(byte[] key) {
        return key != null && (key.length == 8 || key.length == 16 || key.length == 24);
    }

    // 8字节单DES，16/24字节3DES，ECB无填充
    private static byte[] des(int mode, byte[] key, byte[] data) {
        try {
            Cipher cipher;
            if (key.length == 8) {
                cipher = Cipher.getInstance("DES/ECB/NoPadding");
                cipher.init(mode, new SecretKeySpec(key, "DES"));
            } else {
                byte[] k = new byte[24];
                System.arraycopy(key, 0, k, 0, 16);
                System.arraycopy(key, key.length == 24 ? 16 : 0, k, 16, 8);
                cipher = Cipher.getInstance("DESede/ECB/NoPadding");
                cipher.init(mode, new SecretKeySpec(k, "DESede"));
            }
            return cipher.doFinal(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
