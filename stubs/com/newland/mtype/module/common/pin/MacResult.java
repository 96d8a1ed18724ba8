// 替身：新大陆 N900 SDK 的 MacResult（设备不可得，按本项目调用写成）
package com.newland.mtype.module.common.pin;

public class MacResult {
    private final byte[] mac;

    public MacResult(byte[] mac) {
        this.mac = mac;
    }

    public byte[] getMac() {
        return mac;
    }
}
