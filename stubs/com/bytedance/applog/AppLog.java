package com.bytedance.applog;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Toutiao (bytedance) AppLog SDK, an ad reporter that is not rebuilt here: it
 * logs what it is told and sends nothing.
 */
public class AppLog {
    private static boolean enableLog;

    public static void setEnableLog(boolean enable) {
        enableLog = enable;
    }

    public static void init(Context context, InitConfig config) {
        Log.i("AppLog", "init " + config.appId + " channel " + config.channel + " log " + enableLog);
    }

    public static void setUserUniqueID(String id) {
        Log.i("AppLog", "user " + id);
    }
}
