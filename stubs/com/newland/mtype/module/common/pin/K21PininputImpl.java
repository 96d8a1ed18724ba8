// 替身：新大陆 N900 SDK 中 K21Pininput 接口的实现，由 Device 交出（设备不可得，按本项目调用写成）
package com.newland.mtype.module.common.pin;

import com.newland.mtype.event.DeviceEventListener;

import java.util.concurrent.TimeUnit;

public class K21PininputImpl implements K21Pininput {
    private final String sn;
    private byte[] rsaKey;

    public K21PininputImpl(String sn) {
        this.sn = sn;
    }

    @Override
    public boolean storeRSAKey(byte[] publicKey) {
        rsaKey = publicKey;
        return true;
    }

    @Override
    public RandomKey getRandomKey() {
        return new RandomKey(new byte[16], new byte[4], 1);
    }

    @Override
    public byte[] loadMainKey(KekUsingType kekUsingType, int index, byte[] key, byte[] checkValue, int kekIndex) {
        return new byte[4];
    }

    @Override
    public byte[] loadWorkingKey(WorkingKeyType type, int mainKeyIndex, int index, byte[] key, byte[] checkValue) {
        return new byte[4];
    }

    @Override
    public MacResult calcMac(MacAlgorithm algorithm, KeyManageType keyManageType, WorkingKey workingKey, byte[] data) {
        return new MacResult(new byte[8]);
    }

    @Override
    public byte[] encrypt(EncryptAlgorithm algorithm, WorkingKey workingKey, byte[] data, byte[] iv) {
        return data.clone();
    }

    @Override
    public TusnData getTusnData(String encryptedRandomFactor) {
        return new TusnData(sn, "", "", true);
    }

    @Override
    public byte[] loadRandomKeyboard(KeyboardRandom keyboardRandom) {
        return new byte[]{0, '1', '2', '3', '4', '5', '6', '7', '8', '9', 0, '0', 0, 0, 0};
    }

    @Override
    public void startStandardPinInput(Object title, WorkingKey workingKey, KeyManageType keyManageType,
                                      AccountInputType accountInputType, String account, int maxLength, Object pinLengths,
                                      byte[] padding, PinConfirmType pinConfirmType, long timeout, TimeUnit unit,
                                      KeySoundParams keySoundParams, Object extra, DeviceEventListener<K21PininutEvent> listener) {
    }
}
