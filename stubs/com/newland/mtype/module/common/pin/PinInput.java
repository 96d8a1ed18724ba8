// 替身：新大陆 N900 SDK 的 PinInput 接口（设备不可得，按本项目调用写成）
package com.newland.mtype.module.common.pin;

import com.newland.mtype.Module;

public interface PinInput extends Module {
    boolean storeRSAKey(byte[] publicKey);

    RandomKey getRandomKey();

    byte[] loadMainKey(KekUsingType kekUsingType, int index, byte[] key, byte[] checkValue, int kekIndex);

    byte[] loadWorkingKey(WorkingKeyType type, int mainKeyIndex, int index, byte[] key, byte[] checkValue);

    MacResult calcMac(MacAlgorithm algorithm, KeyManageType keyManageType, WorkingKey workingKey, byte[] data);

    byte[] encrypt(EncryptAlgorithm algorithm, WorkingKey workingKey, byte[] data, byte[] iv);
}
