/*
 * Wraps the app's default SharedPreferences in a static field so that values can be read and
 * written from anywhere. init(ctx) must run before any get or put, since they all use that field;
 * later init calls keep the first preferences. Only the UUID accessors are public, and the typed
 * helpers are private.
 */
package com.xm.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public final class PrefsStore {

    private static final String KEY_UUID = "syrivio_uuid";

    /**
     * Shared by every method and null until init runs, so an earlier call throws
     * NullPointerException.
     */
    private static SharedPreferences prefs;
    private static PrefsStore instance = new PrefsStore();

    private PrefsStore() {
    }

    public static PrefsStore getInstance() {
        return instance;
    }

    public static PrefsStore init(Context ctx) {
        if (prefs == null) {
            prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        }
        return instance;
    }

    private static void putString(String key, String value) {
        // Remove and put are two separate synchronous commits on the calling thread. Between them
        // the key is briefly absent. The put variants below follow the same pattern.
        prefs.edit().remove(key).commit();
        prefs.edit().putString(key, value).commit();
    }

    private static void putLong(String key, long value) {
        prefs.edit().remove(key).commit();
        prefs.edit().putLong(key, value).commit();
    }

    private static void putInt(String key, int value) {
        prefs.edit().remove(key).commit();
        prefs.edit().putInt(key, value).commit();
    }

    private static void putFloat(String key, float value) {
        prefs.edit().remove(key).commit();
        prefs.edit().putFloat(key, value).commit();
    }

    private static String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    private static long getLong(String key, long defValue) {
        return prefs.getLong(key, defValue);
    }

    private static int getInt(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }

    private static float getFloat(String key, float defValue) {
        return prefs.getFloat(key, defValue);
    }

    /**
     * The remove commits first, then value is unboxed. A null Boolean therefore throws
     * NullPointerException and leaves the key absent.
     */
    private static void putBoolean(String key, Boolean value) {
        prefs.edit().remove(key).commit();
        prefs.edit().putBoolean(key, value).commit();
    }

    private static boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    private static void remove(String key) {
        prefs.edit().remove(key).commit();
    }

    public static String getUuid() {
        // Returns an empty string until setUuid has stored a value.
        return prefs.getString(KEY_UUID, "");
    }

    public static void setUuid(String uuid) {
        // A single synchronous commit that overwrites in place, without the separate remove that
        // the private put helpers do.
        prefs.edit().putString(KEY_UUID, uuid).commit();
    }

}
