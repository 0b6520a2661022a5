/*
 * Keeps one lazily created instance whose methods only write to the log under the tag "gdt".
 * gdtCreateOrder keeps the map it gets, and gdtPayAPP logs that map with the pay way, so the log
 * shows the last order created, or null if there was none.
 */
package com.a602.game602sdk.utils;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;

/**
 * 广点通行为上报: a plain reporter that logs the start, order and pay actions.
 */
public class GdtActionUtils {
    private static GdtActionUtils gdtActionUtils;
    private HashMap<String, String> order;

    public static GdtActionUtils getIntence() {
        if (gdtActionUtils == null) {
            gdtActionUtils = new GdtActionUtils();
        }
        return gdtActionUtils;
    }

    public void initGdtsdk(Context context) {
        Log.i("gdt", "init " + context.getPackageName());
    }

    public void gdtStartAPP() {
        Log.i("gdt", "start app");
    }

    public void gdtCreateOrder(HashMap<String, String> hashMap) {
        order = hashMap;
        Log.i("gdt", "order " + hashMap);
    }

    public void gdtPayAPP(String payway) {
        Log.i("gdt", "pay " + payway + " " + order);
    }
}
