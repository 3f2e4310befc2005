/*
 * Wraps one private SharedPreferences file for ints and booleans. Each put writes through apply,
 * so it returns before the write reaches disk.
 */
package com.torlavio.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Small values the SDK keeps across restarts.
 */
public class StoreUtils {
    /**
     * Every key lives in this one file, so keys from different callers share one namespace.
     */
    private static final String STORE_NAME = "mar_sdk_store";

    private static SharedPreferences getStore(Context context) {
        return context.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
    }

    public static int getInt(Context context, String key, int defValue) {
        return getStore(context).getInt(key, defValue);
    }

    public static void putInt(Context context, String key, int value) {
        getStore(context).edit().putInt(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return getStore(context).getBoolean(key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        getStore(context).edit().putBoolean(key, value).apply();
    }
}
