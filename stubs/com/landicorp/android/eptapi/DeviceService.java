// 替身：联迪 A8 SDK 的 DeviceService（设备不可得，按本项目调用写成）
package com.landicorp.android.eptapi;

import android.content.Context;

public class DeviceService {
    private static boolean loggedIn;

    public static void login(Context context) {
        loggedIn = true;
    }

    public static void logout() {
        loggedIn = false;
    }
}
