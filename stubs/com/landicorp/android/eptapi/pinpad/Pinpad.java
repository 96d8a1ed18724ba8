// 替身：联迪 A8 SDK 的 Pinpad（设备不可得，按本项目调用写成）
package com.landicorp.android.eptapi.pinpad;

import com.landicorp.pinpad.IntWraper;

public class Pinpad {
    private final int kapId;
    private final String name;

    public Pinpad(int kapId, String name) {
        this.kapId = kapId;
        this.name = name;
    }

    public boolean open() {
        return true;
    }

    public void close() {
    }

    public boolean format() {
        return true;
    }

    public int getLastError() {
        return 0;
    }

    public static String getErrorDescription(int error) {
        return "error " + error;
    }

    public boolean getKapMode(IntWraper mode) {
        return true;
    }

    public boolean isWorkMode(IntWraper mode) {
        return false;
    }

    public boolean loadMainKey(int index, byte[] key, boolean plain) {
        return true;
    }

    public boolean loadWorkKey(int mainKeyIndex, int type, int index, byte[] key) {
        return true;
    }

    public byte[] calcKCV(int index) {
        return new byte[4];
    }
}
