package com.kwai.monitor.log;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Kuaishou ad SDK's TurboAgent (an ad reporter, not rebuilt here): it logs the
 * events it is told, sends nothing, and hands a registered listener the OAID of the configured
 * proxy.
 */
public class TurboAgent {
    private static TurboConfig config;
    private static OAIDListener listener;

    public static void init(TurboConfig turboConfig) {
        config = turboConfig;
        Log.i("TurboAgent", "init " + config.appId + " channel " + config.appChannel + " name " + config.appName);
    }

    public static void registerOAIDListener(Context context, OAIDListener oaidListener) {
        listener = oaidListener;
        if (config != null && config.oaidProxy != null) {
            oaidListener.OnOAIDValid(config.oaidProxy.getOAID());
        }
    }

    public static void unRegisterOAIDListener() {
        listener = null;
    }

    public static void onPay(float amount) {
        Log.i("TurboAgent", "pay " + amount);
    }

    public static void onPageResume(Activity activity) {
        Log.i("TurboAgent", "resume " + activity.getClass().getSimpleName());
    }

    public static void onPagePause(Activity activity) {
        Log.i("TurboAgent", "pause " + activity.getClass().getSimpleName());
    }
}
