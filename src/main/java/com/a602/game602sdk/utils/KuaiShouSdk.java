/*
 * Forwards game lifecycle and payment events to the Kuaishou TurboAgent SDK through one shared
 * instance. initKuaiShou reads the app id, app name and channel, then builds a TurboConfig whose
 * OAID comes from the Statistic held by ToolsBeanUtils. It initializes the agent only in the
 * process whose name matches the package. Only a successful init sets isCSY, which gates the later
 * onPay, onPageResume and onPagePause calls. The order map must be stored through
 * payOrderSuccessTrack or setOrderId before paySuccess reads it.
 */
package com.a602.game602sdk.utils;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.a602.game602sdk.bean.Statistic;
import com.kwai.monitor.log.OAIDListener;
import com.kwai.monitor.log.OAIDProxy;
import com.kwai.monitor.log.TurboAgent;
import com.kwai.monitor.log.TurboConfig;

import java.util.HashMap;

/*

快手广告
 */
public class KuaiShouSdk {

    private static KuaiShouSdk kuaiShouSdk;
    /**
     * Becomes true only after TurboAgent.init runs; until then resume, pause and paySuccess only
     * log.
     */
    private boolean isCSY = false;

    public static KuaiShouSdk getKuaiShouSdk() {
        if (kuaiShouSdk == null) {
            synchronized (KuaiShouSdk.class) {
                if (kuaiShouSdk == null) {
                    kuaiShouSdk = new KuaiShouSdk();
                }
            }
        }
        return kuaiShouSdk;
    }

    /**
     * Order parameters from the last setOrderId call; paySuccess reads "total_fee" from it as
     * cents.
     */
    private HashMap<String, String> hashMap;

    public HashMap<String, String> getOrderId() {
        return hashMap;
    }

    public void initKuaiShou(Context context) {

        String appId = CommonUtils.getGameAppKuaishouId(context);
        // The literal string "null" is rejected like an empty id; either case logs and leaves the
        // agent uninitialized.
        if (TextUtils.isEmpty(appId) || "null".equals(appId)) {
            Log.e("string", "提示：请检查快手app_id是否添加 !");
            return;
        }

        String appName = CommonUtils.getKuaishouAppName(context);
        if (TextUtils.isEmpty(appName) || "null".equals(appName)) {
            Log.e("string", "提示：快手请检查应用名是否为空! ");
            return;
        }

        // The channel comes from the stored "install_channel", else CommonUtils.getChannelByFile,
        // else "gamestudio"; only that fallback is written back to preferences.
        String ttchannelId = SharedPreferencesUtils.getString(context, "install_channel");
        if (TextUtils.isEmpty(ttchannelId)) {
            ttchannelId = CommonUtils.getChannelByFile(context);
        }
        if (TextUtils.isEmpty(ttchannelId)) {
            ttchannelId = "gamestudio";
            SharedPreferencesUtils.setString(context, "install_channel", ttchannelId);
        }
        // Every '#' becomes '_', so "a#b#c" is sent as "a_b_c".
        if (ttchannelId.contains("#")) {
            ttchannelId = ttchannelId.replaceAll("#", "_");
        }
        boolean debugMode = CommonUtils.getKuaishouIsTest(context);

        int app_id = 0;
        try {
            // A non-numeric id leaves app_id at 0, so the agent gets app id "0".
            app_id =    Integer.parseInt(appId);
        }catch (Exception e){

        }

        if (TextUtils.isEmpty(appName)) {
            Log.e("string", "提示：请检查应用名是否为英文或汉字! ");
        } else {
            // In any process whose name from CommonUtils.getProcessNam differs from the package
            // name, nothing is set up and isCSY stays false.
            if (context.getPackageName().equals(CommonUtils.getProcessNam(context))) {
                TurboConfig config = TurboConfig.TurboConfigBuilder.create(context)
                        .setAppId(""+app_id)
                        .setAppChannel(ttchannelId)
                        .setAppName(appName)
                        .setOAIDProxy(new OAIDProxy() {

                            @Override
                            public String getOAID() {

                                // While ToolsBeanUtils holds no Statistic this returns an empty
                                // string, so setStatistic must run before the SDK asks for a real
                                // OAID.
                                String deviceId = "";

                                Statistic statistic = ToolsBeanUtils.getIntence().getStatistic();

                                Log.e("kuaishou", "kuaishou_diveceId_my= " + statistic);

                                if(statistic ==null) {

                                    deviceId  = "";
                                } else {

                                    Log.e("kuaishou", "kuaishou_diveceId_my= " + statistic.getDeviceId());

                                    deviceId  = statistic.getDeviceId();

                                }
                                return deviceId;
                            }
                        })
                        .setEnableDebug(debugMode)
                        .build();
                TurboAgent.init(config);

                TurboAgent.registerOAIDListener(context, new OAIDListener() {
                    @Override
                    public void OnOAIDValid(String oaid) {
                        // 获取 oaid 回调函数
                        Log.e("kuaishou", "kuaishou_diveceId= " + oaid);
                        // The listener removes itself after its first callback, so only the first
                        // valid OAID is logged.
                        TurboAgent.unRegisterOAIDListener();
                    }
                });

                isCSY = true;

                Log.e("kuaishou", "kuaishou_appName= " + appName);
                Log.e("kuaishou", "kuaishou_ttchannelId= " + ttchannelId);
                Log.e("kuaishou", "kuaishou_appId= " + appId);
                Log.e("kuaishou", "kuaishou_debugMode= " + debugMode);
            }
        }

    }

    public void paySuccess(String payway) {
        float f = 0.0f;
        try {
            // Converts cents to yuan: "600" gives 6.0. A null map, missing key or non-numeric
            // value throws, is caught and leaves f at 0.0.
            f = Float.parseFloat(hashMap.get("total_fee")) / 100.0f;
        } catch (Exception e) {
        }
        if (isCSY) {
            TurboAgent.onPay(f);
        }
        Log.e("string", "ttpayhashMap=" + hashMap + "-----支付方式：" + payway);
    }

    public void payOrderSuccessTrack(HashMap<String, String> hashMap) {
        setOrderId(hashMap);
    }

    public void setOrderId(HashMap<String, String> hashMap) {
        this.hashMap = hashMap;
    }


    public void resume(Activity activity) {
        Log.e("string", "resume:play_sision ");
        if (isCSY)
            TurboAgent.onPageResume(activity);
    }

    public void pause(Activity activity) {
        Log.e("string", "pause:play_sision ");
        if (isCSY)
            TurboAgent.onPagePause(activity);
    }
}
