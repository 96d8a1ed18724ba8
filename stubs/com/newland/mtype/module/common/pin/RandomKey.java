// 替身：新大陆 N900 SDK 的 RandomKey（设备不可得，按本项目调用写成）
package com.newland.mtype.module.common.pin;

public class RandomKey {
    private final byte[] keyValue;
    private final byte[] checkValue;
    private final int index;

    public RandomKey(byte[] keyValue, byte[] checkValue, int index) {
        this.keyValue = keyValue;
        this.checkValue = checkValue;
        this.index = index;
    }

    public byte[] getKeyValue() {
        return keyValue;
    }

    public byte[] getCheckValue() {
        return checkValue;
    }

    public int getIndex() {
        return index;
    }
}
