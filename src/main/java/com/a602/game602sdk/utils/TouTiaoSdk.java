/*
 * Reports install, registration and purchase events to ByteDance AppLog through one shared
 * instance. initToutiao validates the app id and name and resolves the install channel. It calls
 * AppLog.init only in the process whose name matches the package, then sets isTotiaoInit.
 * registerSuccess is gated on that flag, and paySuccess reads the order map stored earlier by
 * payOrderSuccessTrack or setOrderId.
 */
package com.a602.game602sdk.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.bytedance.applog.AppLog;
import com.bytedance.applog.GameReportHelper;
import com.bytedance.applog.InitConfig;

import java.util.HashMap;

public class TouTiaoSdk {

    private static TouTiaoSdk touTiaoSdk;
    private HashMap<String, String> hashMap;

   public HashMap<String, String> getOrderId() {
        return hashMap;
    }

    public static TouTiaoSdk getTouTiaoSdk() {
        if (touTiaoSdk==null) {
            synchronized (TouTiaoSdk.class) {
                if (touTiaoSdk ==null) {
                    touTiaoSdk = new TouTiaoSdk();
                }
            }
        }
        return touTiaoSdk;
    }

     /**
      * Set only after AppLog.init; registerSuccess does nothing until then.
      */
     private boolean isTotiaoInit = false;

    public void initToutiao(Context contexts) {

        String appId = CommonUtils.getGameAppToutiaoId(contexts);
        // Empty ids and the literal "null" both stop initialization.
        if(TextUtils.isEmpty(appId)||"null".equals(appId)){
            Log.e("string", "提示：请检查头条app_id是否添加 !");
            return;
        }
        String appName = CommonUtils.getToutiaoAppName(contexts);
        if(TextUtils.isEmpty(appName)||"null".equals(appName)) {
            Log.e("string", "提示：头条请检查应用名是否为空! ");
            return;
        }

        // The lookup order matches KuaiShouSdk, but the stored fallback is "gamebrand", and '#' is
        // then replaced by '_'.
        String ttchannelId = SharedPreferencesUtils.getString(contexts, "install_channel");
        if(TextUtils.isEmpty(ttchannelId)){
            ttchannelId = CommonUtils.getChannelByFile(contexts);
        }
        if(TextUtils.isEmpty(ttchannelId)){
            ttchannelId = "gamebrand";
            SharedPreferencesUtils.setString(contexts,"install_channel",ttchannelId);
        }
        if(ttchannelId.contains("#")){
            ttchannelId = ttchannelId.replaceAll("#","_");
        }
        boolean debugMode = CommonUtils.getToutiaoIsTest(contexts);


        if(TextUtils.isEmpty(appName)) {
            Log.e("string", "提示：请检查应用名是否为英文或汉字! ");
        } else {
            // In other processes AppLog is not initialized and isTotiaoInit stays false.
            if(contexts.getPackageName().equals(CommonUtils.getProcessNam(contexts))) {

                InitConfig config = new InitConfig(appId, ttchannelId);
                config.setUriConfig(0);
                // Logging follows the flag from CommonUtils.getToutiaoIsTest and is set before
                // AppLog.init.
                AppLog.setEnableLog(debugMode);
                config.setEnablePlay(true);
                AppLog.init(contexts, config);

                Log.e("string","toutiaoappName0T01= "+appName);
                Log.e("string","toutiaottchannelId0T= "+ttchannelId);
                Log.e("string","toutiaoppId03= "+appId);
                Log.e("string","toutiaodebugMode03= "+debugMode);

                isTotiaoInit = true;
            }

        }

    }


    public void registerSuccess(String accountId) {
        if(isTotiaoInit) {
            GameReportHelper.onEventRegister("mobile", true);
            // Ties later AppLog events to this account id once the registration event is sent.
            AppLog.setUserUniqueID(accountId);
            Log.e("string", "accountId注册=" + accountId);
        }

    }

    public void paySuccess(String payway) {
        float f = 0.0f;
        try{

            // Converts cents to yuan: "650" gives 6.5, and a bad or missing total_fee leaves 0.0.
            f = Float.parseFloat(hashMap.get("total_fee"))/100f;
        }catch (Exception e){

        }
        // Reports one purchase in CNY with an empty content type, subject as the name and game_sn
        // as the id. The amount is truncated to whole yuan, so 6.5 is sent as 6.
        GameReportHelper.onEventPurchase(
                "", hashMap.get("subject"), hashMap.get("game_sn"), 1, payway,
                "CNY", true,
                (int)f);

        Log.e("string","ttpayhashMap="+hashMap+"-----支付方式："+payway);

    }

    public void payOrderSuccessTrack(HashMap<String,String> hashMap) {
        setOrderId(hashMap);
    }

    public void setOrderId(HashMap<String, String> hashMap) {
        this.hashMap = hashMap;
    }

}
