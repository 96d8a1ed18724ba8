// 替身：新大陆 N900 SDK 的 EncryptAlgorithm（设备不可得，按本项目调用写成）
package com.newland.mtype.module.common.pin;

public class EncryptAlgorithm {
    private final KeyMode keyMode;
    private final ManufacturerAlgorithm manufacturerAlgorithm;

    public EncryptAlgorithm(KeyMode keyMode, ManufacturerAlgorithm manufacturerAlgorithm) {
        this.keyMode = keyMode;
        this.manufacturerAlgorithm = manufacturerAlgorithm;
    }

    public enum KeyMode {
        ECB
    }

    public enum ManufacturerAlgorithm {
        STANDARD
    }
}
