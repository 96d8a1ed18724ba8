/*
 * Stores and reads SDK settings in private SharedPreferences files, choosing the typed accessor
 * from the runtime type of the value or the default. Writes use commit, so they finish
 * synchronously and report success. Reads must pass a default of the type that was stored.
 */
package com.brarenor.pos.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.brarenor.pos.sdk.manage.SerialNumGenerator;

/**
 * SDK的SharedPreferences存取，按值的类型存取
 */
public class SharedPreferencesUtils {

    private static final String FILE_NAME = "cil_sdk";

    public static boolean put(Context context, String key, Object value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit();
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            editor.putString(key, value == null ? null : value.toString());
        }
        return editor.commit();
    }

    public static boolean put(Context context, String[] keys, String[] values, String fileName) {
        SharedPreferences.Editor editor = context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit();
        // values must be at least as long as keys; every pair goes into one commit on the named
        // file.
        for (int i = 0; i < keys.length; i++) {
            editor.putString(keys[i], values[i]);
        }
        return editor.commit();
    }

    public static Object get(Context context, String key, Object defaultValue) {
        return get(context, key, defaultValue, FILE_NAME);
    }

    public static Object get(Context context, String key, Object defaultValue, String fileName) {
        SharedPreferences sp = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        if (defaultValue instanceof Integer) {
            return sp.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof Long) {
            return sp.getLong(key, (Long) defaultValue);
        } else if (defaultValue instanceof Float) {
            return sp.getFloat(key, (Float) defaultValue);
        }
        // A null or String default reads a string, and a default of any other unlisted type fails
        // the cast. If the key holds a different type than the default, SharedPreferences throws
        // ClassCastException.
        return sp.getString(key, (String) defaultValue);
    }

    /**
     * 取下一个流水号，与交易共用同一个计数
     */
    public static String generateSerialNum(Context context) {
        return new SerialNumGenerator(context).getSerialNum();
    }
}
