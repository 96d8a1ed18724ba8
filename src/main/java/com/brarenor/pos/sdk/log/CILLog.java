/*
 * Logs a throwable at error level; null gives an empty message.
 */
package com.brarenor.pos.sdk.log;

import android.util.Log;

/**
 * SDK日志
 */
public class CILLog {

    public static void e(String tag, Throwable e) {
        Log.e(tag, e == null ? "" : e.getMessage(), e);
    }
}
