package com.bytedance.applog;

import android.util.Log;

/**
 * Stand-in for the Toutiao (bytedance) AppLog SDK's game events, an ad reporter that is not
 * rebuilt here: it logs each event and sends nothing.
 */
public class GameReportHelper {

    public static void onEventRegister(String method, boolean success) {
        Log.i("AppLog", "register " + method + " " + success);
    }

    public static void onEventPurchase(String type, String name, String id, int num, String channel,
                                       String currency, boolean success, int amount) {
        Log.i("AppLog", "purchase " + name + " " + id + " " + channel + " " + amount + " " + currency + " " + success);
    }
}
