/*
 * Application subclass that, when the process starts, saves itself in the static application field
 * and calls JLibrary.InitEntry. It installs CrashHandler unless CommonUtils reports a test
 * setting, then passes the application context to ToolsBeanUtils, GdtActionUtils and TouTiaoSdk.
 */
package com.a602.game602sdk;

import android.app.Application;
import android.util.Log;

import com.a602.game602sdk.utils.CommonUtils;
import com.a602.game602sdk.utils.CrashHandler;
import com.a602.game602sdk.utils.GdtActionUtils;
import com.a602.game602sdk.utils.ToolsBeanUtils;
import com.a602.game602sdk.utils.TouTiaoSdk;
import com.bun.miitmdid.core.JLibrary;

public class Game668DJApplication extends Application {

    public static Game668DJApplication application;


    private void initToutiao() {
        TouTiaoSdk.getTouTiaoSdk().initToutiao(getApplicationContext());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        application = this;
        // An exception from JLibrary is caught and logged, so the remaining setup still runs.
        try {
            JLibrary.InitEntry(application);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("String", "oaid初始化失败: " + e);
        }
        if (!CommonUtils.getToutiaoIsTest(getApplicationContext())) {
            CrashHandler.getInstence().init(this);
        }
        ToolsBeanUtils.getIntence().setContext(getApplicationContext());
        GdtActionUtils.getIntence().initGdtsdk(getApplicationContext());
        initToutiao();
    }
}
