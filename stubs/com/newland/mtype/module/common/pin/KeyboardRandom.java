// 替身：新大陆 N900 SDK 的 KeyboardRandom（设备不可得，按本项目调用写成）
package com.newland.mtype.module.common.pin;

public class KeyboardRandom {
    private final byte[] coordinates;
    private final byte[] keySequence;

    public KeyboardRandom(byte[] coordinates, byte[] keySequence) {
        this.coordinates = coordinates;
        this.keySequence = keySequence;
    }
}
