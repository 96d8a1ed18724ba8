// 替身：新大陆 N900 SDK 中 K21Pininput 接口的实现（密码键盘），由 Device 交出（设备不可得，按本项目调用写成）
package com.newland.mtype.module.common.pin;

import android.os.Handler;

import com.newland.mtype.event.DeviceEventListener;
import com.newland.mtype.util.ISOUtils;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class K21PininputImpl implements K21Pininput {
    private static final Charset ASCII = Charset.forName("US-ASCII");
    // 装载失败时的返回值（成功为全0）
    private static final byte[] FAILED = {(byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF};

    private static volatile K21PininputImpl current;

    private final String sn;
    private final SecureRandom random = new SecureRandom();
    private PublicKey rsaKey;
    private int randomKeyIndex;
    // 各类密钥按索引存放明文，只在键盘内使用
    private final Map<Integer, byte[]> transportKeys = new HashMap<Integer, byte[]>();
    private final Map<Integer, byte[]> mainKeys = new HashMap<Integer, byte[]>();
    private final Map<Integer, byte[]> workingKeys = new HashMap<Integer, byte[]>();
    private final Map<Integer, WorkingKeyType> workingKeyTypes = new HashMap<Integer, WorkingKeyType>();
    private PinEntry entry;
    // 随机键盘：键序中各位置（界面上键的tag）的数字，1-9、11为数字键，其余为0
    private byte[] keyboard = {0, '1', '2', '3', '4', '5', '6', '7', '8', '9', 0, '0', 0, 0, 0};

    public K21PininputImpl(String sn) {
        this.sn = sn;
        current = this;
    }

    /**
     * 替身专用：持卡人在进行中的密码输入上按下这些数字再按确认；null 表示按取消。没有进行中的输入时返回 false
     */
    public static boolean typePin(String digits) {
        K21PininputImpl pad = current;
        if (pad == null) {
            return false;
        }
        PinEntry e;
        synchronized (pad) {
            e = pad.entry;
        }
        return e != null && e.type(digits);
    }

    /**
     * 替身专用：持卡人按下键序中这些位置的键（即界面上键的tag）再按确认，键盘按其随机键盘换成数字
     */
    public static boolean pressKeys(int... positions) {
        K21PininputImpl pad = current;
        StringBuilder digits = new StringBuilder();
        synchronized (pad) {
            for (int p : positions) {
                digits.append((char) pad.keyboard[p]);
            }
        }
        return typePin(digits.toString());
    }

    @Override
    public synchronized boolean storeRSAKey(byte[] publicKey) {
        try {
            rsaKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(publicKey));
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public synchronized RandomKey getRandomKey() {
        if (rsaKey == null) {
            return null;
        }
        try {
            byte[] key = new byte[16];
            random.nextBytes(key);
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, rsaKey);
            byte[] encrypted = cipher.doFinal(key);
            randomKeyIndex = randomKeyIndex % 255 + 1;
            transportKeys.put(randomKeyIndex, key);
            return new RandomKey(encrypted, checkValue(key, 4), randomKeyIndex);
        } catch (GeneralSecurityException e) {
            return null;
        }
    }

    @Override
    public synchronized byte[] loadMainKey(KekUsingType kekUsingType, int index, byte[] key, byte[] checkValue, int kekIndex) {
        byte[] clear = unwrap(transportKeys.get(kekIndex), key, checkValue);
        if (clear == null) {
            return FAILED.clone();
        }
        mainKeys.put(index, clear);
        return new byte[4];
    }

    @Override
    public synchronized byte[] loadWorkingKey(WorkingKeyType type, int mainKeyIndex, int index, byte[] key, byte[] checkValue) {
        byte[] clear = unwrap(mainKeys.get(mainKeyIndex), key, checkValue);
        if (clear == null) {
            return FAILED.clone();
        }
        workingKeys.put(index, clear);
        workingKeyTypes.put(index, type);
        return new byte[4];
    }

    @Override
    public MacResult calcMac(MacAlgorithm algorithm, KeyManageType keyManageType, WorkingKey workingKey, byte[] data) {
        byte[] key = workingKey(workingKey, WorkingKeyType.MAC);
        try {
            // 银联ECB算法：各块异或，扩展为16位16进制后前后两半分别参与加密
            byte[] xor = new byte[8];
            for (int i = 0; i < data.length; i++) {
                xor[i % 8] ^= data[i];
            }
            byte[] hex = ISOUtils.hexString(xor).getBytes(ASCII);
            byte[] block = des(Cipher.ENCRYPT_MODE, key, Arrays.copyOf(hex, 8));
            for (int i = 0; i < 8; i++) {
                block[i] ^= hex[8 + i];
            }
            block = des(Cipher.ENCRYPT_MODE, key, block);
            return new MacResult(Arrays.copyOf(ISOUtils.hexString(block).getBytes(ASCII), 8));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public byte[] encrypt(EncryptAlgorithm algorithm, WorkingKey workingKey, byte[] data, byte[] iv) {
        byte[] key = workingKey(workingKey, WorkingKeyType.DATAENCRYPT);
        try {
            return des(Cipher.ENCRYPT_MODE, key, data);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public TusnData getTusnData(String encryptedRandomFactor) {
        // 设备内的TUSN密钥不可得，以随机因子和SN的摘要代替密文
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest((encryptedRandomFactor + sn).getBytes(ASCII));
            return new TusnData(sn, ISOUtils.hexString(Arrays.copyOf(digest, 8)), "01", true);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public synchronized byte[] loadRandomKeyboard(KeyboardRandom keyboardRandom) {
        // 每次十个数字重新打乱，排布不变
        List<Byte> digits = new ArrayList<Byte>();
        for (byte d = '0'; d <= '9'; d++) {
            digits.add(d);
        }
        Collections.shuffle(digits, random);
        for (int i = 1, j = 0; i <= 11; i++) {
            if (i != 10) {
                keyboard[i] = digits.get(j++);
            }
        }
        return keyboard.clone();
    }

    /**
     * This stub ignores maxLength, pinLengths, padding and the key sounds, and takes whatever
     * string typePin hands over as the whole PIN, whereas the device's keypad stops taking digits
     * once the maximum length is reached.
     */
    @Override
    public void startStandardPinInput(Object title, WorkingKey workingKey, KeyManageType keyManageType,
                                      AccountInputType accountInputType, final String account, int maxLength, Object pinLengths,
                                      byte[] padding, PinConfirmType pinConfirmType, long timeout, TimeUnit unit,
                                      KeySoundParams keySoundParams, Object extra, final DeviceEventListener<K21PininutEvent> listener) {
        final PinEntry e = new PinEntry();
        final long millis = unit.toMillis(timeout);
        final byte[] pinKey;
        synchronized (this) {
            pinKey = workingKeys.get(workingKey.getIndex());
            entry = e;
        }
        final boolean keyUsable = pinKey != null && workingKeyTypes.get(workingKey.getIndex()) == WorkingKeyType.PININPUT;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                K21PininutEvent last;
                try {
                    if (!keyUsable) {
                        throw new IllegalStateException("No PIN key at this index");
                    }
                    if (!e.await(millis)) {
                        throw new TimeoutException("PIN input timed out");
                    }
                    if (e.digits == null) {
                        last = new K21PininutEvent(false, null, true, false, 0, null, null);
                    } else {
                        for (int i = 0; i < e.digits.length(); i++) {
                            deliver(listener, new K21PininutEvent(true, PinInputEvent.NotifyStep.ENTER, false, false, i + 1, null, null));
                        }
                        byte[] block = e.digits.length() == 0 ? null
                                : des(Cipher.ENCRYPT_MODE, pinKey, pinBlock(e.digits, account));
                        last = new K21PininutEvent(false, null, false, true, e.digits.length(), block, null);
                    }
                } catch (Exception ex) {
                    last = new K21PininutEvent(false, null, false, false, 0, null, ex);
                }
                synchronized (K21PininputImpl.this) {
                    if (entry == e) {
                        entry = null;
                    }
                }
                deliver(listener, last);
            }
        }, "pin-input");
        thread.setDaemon(true);
        thread.start();
    }

    // ANSI X9.8 格式0：PIN域与卡号域(去掉校验位后的右12位)异或
    private static byte[] pinBlock(String pin, String account) {
        byte[] pinField = ISOUtils.hex2byte(("0" + Integer.toHexString(pin.length()) + pin + "FFFFFFFFFFFFFF").substring(0, 16));
        String digits = account == null ? "" : account.substring(0, Math.max(account.length() - 1, 0));
        digits = "000000000000" + digits;
        byte[] panField = ISOUtils.hex2byte("0000" + digits.substring(digits.length() - 12));
        for (int i = 0; i < 8; i++) {
            pinField[i] ^= panField[i];
        }
        return pinField;
    }

    private synchronized byte[] workingKey(WorkingKey workingKey, WorkingKeyType type) {
        byte[] key = workingKeys.get(workingKey.getIndex());
        if (key == null || workingKeyTypes.get(workingKey.getIndex()) != type) {
            throw new IllegalStateException("No " + type + " key at index " + workingKey.getIndex());
        }
        return key;
    }

    // 用保护密钥解出密钥并核对校验值
    private static byte[] unwrap(byte[] kek, byte[] key, byte[] checkValue) {
        if (kek == null || key == null || key.length == 0 || key.length % 8 != 0) {
            return null;
        }
        try {
            byte[] clear = des(Cipher.DECRYPT_MODE, kek, key);
            if (checkValue != null && checkValue.length > 0
                    && !Arrays.equals(checkValue, checkValue(clear, checkValue.length))) {
                return null;
            }
            return clear;
        } catch (GeneralSecurityException e) {
            return null;
        }
    }

    private static byte[] checkValue(byte[] key, int length) throws GeneralSecurityException {
        return Arrays.copyOf(des(Cipher.ENCRYPT_MODE, key, new byte[8]), Math.min(length, 8));
    }

    // 8字节单DES，16字节按K1K2K1、24字节按三倍长做3DES，ECB无填充
    private static byte[] des(int mode, byte[] key, byte[] data) throws GeneralSecurityException {
        Cipher cipher;
        if (key.length == 8) {
            cipher = Cipher.getInstance("DES/ECB/NoPadding");
            cipher.init(mode, new SecretKeySpec(key, "DES"));
        } else {
            byte[] key24 = Arrays.copyOf(key, 24);
            if (key.length == 16) {
                System.arraycopy(key, 0, key24, 16, 8);
            }
            cipher = Cipher.getInstance("DESede/ECB/NoPadding");
            cipher.init(mode, new SecretKeySpec(key24, "DESede"));
        }
        return cipher.doFinal(data);
    }

    private static void deliver(final DeviceEventListener<K21PininutEvent> listener, final K21PininutEvent event) {
        final Handler handler = listener.getUIHandler();
        if (handler == null) {
            listener.onEvent(event, null);
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onEvent(event, handler);
                }
            });
        }
    }

    // 一次密码输入：等持卡人按键
    private static final class PinEntry {
        private boolean typed;
        private String digits;

        synchronized boolean type(String digits) {
            if (typed) {
                return false;
            }
            typed = true;
            this.digits = digits;
            notifyAll();
            return true;
        }

        synchronized boolean await(long millis) throws InterruptedException {
            long end = System.currentTimeMillis() + millis;
            while (!typed) {
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    return false;
                }
                wait(left);
            }
            return true;
        }
    }
}
