/*
 * Converts pixel sizes using the screen density and gets the device serial number, caching it in
 * shared preferences under "sn". The cached value is tried first, then Build.SERIAL when it has
 * the given prefix, and otherwise the device info reached through CILSDK after connect. A result
 * is cached only when it is not empty.
 */
package com.brarenor.pos.sdk.util;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.brarenor.pos.sdk.CILSDK;

/**
 * 与显示设备相关的工具类
 */

public class DeviceUtil {

    //px转dip
    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest whole value: 300px at density 2.0
        // gives 150.
        return (int) (pxValue / scale + 0.5f);
    }

    public static int compare240(Context context, float pxValue){
        final float scale = context.getResources().getDisplayMetrics().density;
        // This scales by 1.5 and truncates: 100px at density 2.0 gives 75.
        return (int) (pxValue / scale * 1.5);
    }

    /**
     * 获取手持POS机的SN号，并存到Preference中
     */
    public static String getSerialNumber(Context context) {
        String serial;
        if (!TextUtils.isEmpty(
                serial = (String) SharedPreferencesUtils.get(context, "sn", ""))) {
            return serial;
        } else if (!TextUtils.isEmpty(serial = Build.SERIAL) && serial.startsWith("N9NL")) {
            //设备本身已经具备sn号
        } else {
            // If no device is reached, serial still holds the value read from Build.SERIAL in the
            // check above, which may be null or lack the prefix.
            CILSDK.connect(context);
            if (CILSDK.pos != null && CILSDK.pos.getN900Device() != null) {
                serial = CILSDK.pos.getN900Device().getDeviceInfo().getSN();
            }
        }
        if (!TextUtils.isEmpty(serial)) {
            SharedPreferencesUtils.put(context, "sn", serial);
        }
        return serial;
    }

}
