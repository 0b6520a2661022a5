/*
 * Bridges the Game602Sdk payment library into the IInPayPlugin interface. The constructor starts
 * Game602Sdk with a callback that reports pay outcomes through SYRIVIOData.Callback.payCallback.
 * It then registers an IActivityCallback with SYRIVIO so that host lifecycle events are passed on.
 * pay turns an XMPayParam into the string map that Game602Sdk.pay takes. Its one constructor,
 * taking an Activity, has the shape that PluginManager.createPlugin looks up by reflection.
 */
package com.xm.game602sdk;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.util.Log;

import com.a602.game602sdk.Game602Sdk;
import com.a602.game602sdk.interf.Game668DJCallBack;
import com.xm.bean.XMPayParam;
import com.xm.callback.IActivityCallback;
import com.xm.interfaces.IInPayPlugin;
import com.xm.sdk.SYRIVIO;
import com.xm.sdk.SYRIVIOData;

import java.util.HashMap;

class Game602SDK implements IInPayPlugin {

    /**
     * Game602Sdk is initialized before the lifecycle bridge is registered, and both steps run on
     * every construction.
     */
    public Game602SDK(final Activity activity) {
        // Init success and failure are only logged. Nothing is reported to SYRIVIO here.
        Game602Sdk.getIntence().initSdk(activity, new Game668DJCallBack() {
            @Override
            public void initSdkSucess() {
                Log.w("123", "initSdkSucess");
            }

            @Override
            public void initSdkFial() {
                Log.w("123", "initSdkFial");
            }

            @Override
            public void exitSucess() {

            }

            @Override
            public void exitCancel() {

            }

            @Override
            public void exitFial() {

            }

            // Pay results map to SYRIVIO callback codes: success is 0, failure and cancel are both
            // 1. Callers therefore cannot tell a cancel from a failure.
            @Override
            public void paySucess() {
                Log.w("123", "paySucess");
                // "123" is the message for all three outcomes, so only the code tells them apart.
                SYRIVIOData.Callback.payCallback(0, "123");
            }

            @Override
            public void payFial() {
                Log.w("123", "payFial");
                SYRIVIOData.Callback.payCallback(1, "123");
            }

            @Override
            public void payCancel() {
                Log.w("123", "payCancel");
                SYRIVIOData.Callback.payCallback(1, "123");
            }
        });
        // Registers the lifecycle bridge with SYRIVIO so that the host activity's events reach
        // Game602Sdk. Callbacks with empty bodies are not forwarded.
        SYRIVIO.getInstance().setActivityCallback(new IActivityCallback(){

            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                // The result goes to Game602Sdk unchanged, whatever its request code.
                Game602Sdk.getIntence().onActivityResult(requestCode, resultCode, data);
            }

            @Override
            public void onCreate() {

            }

            @Override
            public void onStart() {
            	Game602Sdk.getIntence().onStart();
            }

            @Override
            public void onPause() {
            	Game602Sdk.getIntence().onPause();
            }

            @Override
            public void onResume() {
            	Game602Sdk.getIntence().onResume();
            }

            @Override
            public void onNewIntent(Intent newIntent) {

            }

            @Override
            public void onStop() {
            	Game602Sdk.getIntence().onStop();
            }

            @Override
            public void onDestroy() {
            	Game602Sdk.getIntence().onDestroy();
            }

            @Override
            public void onRestart() {
            	Game602Sdk.getIntence().onRestart();
            }

            @Override
            public void onBackPressed() {

            }

            @Override
            public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

            }

            @Override
            public void onConfigurationChanged(Configuration newConfig) {
            	Game602Sdk.getIntence().onConfigurationChanged(newConfig);
            }
        });
    }

    @Override
    public void pay(XMPayParam payParam) {
        // The map gets four string entries built from payParam. Fields such as productName are
        // passed as they are, and a null field becomes a null map value.
        HashMap<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("subject", payParam.productName);
        // total_fee is price times 100, rounded to the nearest integer, e.g. 4.99 gives 499.
        paramMap.put("total_fee", String.valueOf(Math.round(payParam.price * 100.0F)));
        paramMap.put("game_sn", payParam.cpOrderId);
        paramMap.put("game_param", payParam.extInfo);

        // pay returns nothing. The only outcome reports in this class are the pay callbacks
        // registered in the constructor.
        Game602Sdk.getIntence().pay(paramMap);
    }
}
