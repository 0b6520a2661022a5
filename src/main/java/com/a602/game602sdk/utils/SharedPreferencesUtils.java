/*
 * Stores strings in the private preference file s602_sdk. A missing key reads as "", and apply
 * saves in the background while later reads see the new value at once.
 */
package com.a602.game602sdk.utils;

import android.content.Context;

/**
 * 本地存储工具
 */
public class SharedPreferencesUtils {
    private static final String NAME = "s602_sdk";

    public static String getString(Context context, String key) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getString(key, "");
    }

    public static void setString(Context context, String key, String value) {
        context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
