// 替身：联迪 A8 SDK 的 QrCode（设备不可得，按本项目调用写成）
package com.landicorp.android.eptapi.utils;

public class QrCode {
    private final String content;
    private final int level;

    public QrCode(String content, int level) {
        this.content = content;
        this.level = level;
    }
}
