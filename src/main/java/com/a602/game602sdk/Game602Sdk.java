/*
 * Single SDK object that the game drives. initSdk stores the activity and callback, puts a fresh
 * Statistic in ToolsBeanUtils and asks for permissions. The permission callback then waits 2000
 * ms, and questPromissBack fills the Statistic with app and device data, derives uid and suid from
 * the channel, sets init and posts the startup request. pay, upAdShow, upAppDuration, upAdClick
 * and exit check init first and only show a toast until it is set, so they work only after that
 * delayed setup. The stored activity is null until initSdk runs.
 */
package com.a602.game602sdk;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.a602.game602sdk.bean.Statistic;
import com.a602.game602sdk.dialog_view.PayWebViewDialog;
import com.a602.game602sdk.interf.Game668DJCallBack;
import com.a602.game602sdk.permission.PermissionsCallback;
import com.a602.game602sdk.permission.PermissionsManager;
import com.a602.game602sdk.servers.OkhttpServer;
import com.a602.game602sdk.utils.ActivityManagerUtils;
import com.a602.game602sdk.utils.CommonUtils;
import com.a602.game602sdk.utils.FileUtils;
import com.a602.game602sdk.utils.GdtActionUtils;
import com.a602.game602sdk.utils.HttpUtils;
import com.a602.game602sdk.utils.KuaiShouSdk;
import com.a602.game602sdk.utils.ToastUtils;
import com.a602.game602sdk.utils.ToolsBeanUtils;
import com.a602.game602sdk.utils.TouTiaoSdk;

import java.util.HashMap;
import java.util.Map;

public class Game602Sdk {

    private static Game602Sdk game602Sdk;
    public Game668DJCallBack callBack;

    private Game602Sdk() {
    }

    /**
     * The outer null test skips locking once the instance exists; the inner test stops a thread
     * that waited on the lock from building a second one.
     */
    public static final Game602Sdk getIntence() {
        if (game602Sdk == null) {
            synchronized (Game602Sdk.class) {
                if (game602Sdk == null) {
                    game602Sdk = new Game602Sdk();
                }
            }
        }
        return game602Sdk;
    }

    private Activity activity;

    private Statistic statistic;

    /**
     * Set true by questPromissBack once the app id and name are found, and reset by onDestroy;
     * until then pay, the upload methods and exit only show a toast.
     */
    private boolean init = false;

    /**
     * 初始化sdk
     *
     * @param activity         activity
     * @param game668DJCallBack 回调函数接口
     */
    public void initSdk(final Activity activity, Game668DJCallBack game668DJCallBack) {
        Log.w("Game602Sdk", "当前sdk版本号:" + getVersion());
        this.callBack = game668DJCallBack;
        this.activity = activity;
        ToolsBeanUtils.getIntence().setGame668DJCallBack(game668DJCallBack);
        ActivityManagerUtils.getAppManager().addActivity(activity);
        CommonUtils.closeAndroidPDialog();
        // Each call stores a new empty Statistic in ToolsBeanUtils and reads it back into the
        // field that permissionsCallback and questPromissBack fill in.
        ToolsBeanUtils.getIntence().setStatistic(new Statistic());
        statistic = ToolsBeanUtils.getIntence().getStatistic();
        // Setup continues in permissionsCallback whatever the user answers, since onResult only
        // logs the granted flag.
        PermissionsManager.getManager(activity)
                .request(srrPromiss)
                .execute(permissionsCallback);
        CommonUtils.getOadi(activity);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    public void onConfigurationChanged(Configuration newConfig) {

    }

    public void onDestroy() {
        // Clearing init means a later initSdk must finish its delayed setup again before any
        // action runs.
        init = false;
        Log.e("string", "onDestroy: ");
        ActivityManagerUtils.getAppManager().AppExit(activity);
        OkhttpServer.getIntence().close(null);
    }

    public void onPause() {
        Log.e("string", "onPause: ");
        KuaiShouSdk.getKuaiShouSdk().pause(activity);

    }

    public void onRestart() {
        Log.e("string", "onRestart: ");
    }

    public void onResume() {
        Log.e("string", "onResume: ");
        KuaiShouSdk.getKuaiShouSdk().resume(activity);
    }

    public void onStart() {
        Log.e("string", "onStart: ");
    }

    public void onStop() {
        Log.e("string", "onStop: ");
    }

    /**
     * 支付接口
     *
     * @param hashMap 支付参数
     */
    public void pay(final HashMap<String, String> hashMap) {
        if (!init) {
            ToastUtils.showText(CommonUtils.getStringId(activity, "qxcsh"));
        } else {
            // The game's order number comes from the game_sn key; without that key askOrderId
            // becomes null.
            HttpUtils.askOrderId = hashMap.get("game_sn");//预请求创建订单的游戏游戏方订单号
            ToolsBeanUtils.getIntence().setPayPrams(hashMap);
            // With no user bean yet, the startup request is sent again with false instead of
            // opening payment, while the parameters stay stored in ToolsBeanUtils.
            if (ToolsBeanUtils.getIntence().getGameUserBean() == null) {
                HttpUtils.postAppStartup(activity, statistic, false);
            } else if (!CommonUtils.isNetworkConnected(activity)) {
                ToastUtils.showText(CommonUtils.getStringId(activity, "qxdkwl"));
            } else {
                // The order is passed to the three reporting helpers before the payment dialog
                // opens.
                TouTiaoSdk.getTouTiaoSdk().payOrderSuccessTrack(hashMap);
                GdtActionUtils.getIntence().gdtCreateOrder(hashMap);
                KuaiShouSdk.getKuaiShouSdk().payOrderSuccessTrack(hashMap);
                // The dialog is posted to the UI thread, where Android views must be created, so
                // pay works from any caller thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        PayWebViewDialog.getIntence(activity, hashMap).showDia();
                    }
                });
            }
        }
    }

    /**
     * 素材投放接口
     *
     * @param map 素材投放上传对象
     */
    public void upAdShow(Map<String, String> map) {
        if (!init) {
            ToastUtils.showText(CommonUtils.getStringId(activity, "qxcsh"));
        } else {
            // ts is the call time in epoch milliseconds as decimal text; it overwrites any ts
            // already in the map, so the caller must pass a mutable map. upAppDuration and
            // upAdClick stamp their maps the same way.
            map.put("ts", "" + System.currentTimeMillis());
            HttpUtils.postUpAdShow(map);
        }
    }

    /**
     * 游戏时长上传接口
     */
    public void upAppDuration(Map<String, String> map) {
        if (!init) {
            ToastUtils.showText(CommonUtils.getStringId(activity, "qxcsh"));
        } else {
            map.put("ts", "" + System.currentTimeMillis());
            HttpUtils.postAppDuration(map);
        }
    }

    public void upAdClick(Map<String, String> map) {
        if (!init) {
            ToastUtils.showText(CommonUtils.getStringId(activity, "qxcsh"));
        } else {
            map.put("ts", "" + System.currentTimeMillis());
            HttpUtils.postUpAdClick(map);
        }
    }

    /**
     * The same string is logged by initSdk and stored in the Statistic sent at startup.
     */
    public String getVersion() {
        return "3.1.1";
    }

    /**
     * 游戏退出
     */
    public void exit() {
        if (!init) {
            ToastUtils.showText(CommonUtils.getStringId(activity, "qxcsh"));
        } else {
            HttpUtils.postAppExit(activity);
        }
    }

    String[] srrPromiss = {Manifest.permission.REQUEST_INSTALL_PACKAGES,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_WIFI_STATE,
            Manifest.permission.SYSTEM_ALERT_WINDOW, Manifest.permission.MOUNT_UNMOUNT_FILESYSTEMS, Manifest.permission.READ_PHONE_STATE};


    private PermissionsCallback permissionsCallback = new PermissionsCallback() {
        @Override
        public void onResult(boolean granted) {
            Log.e("stringg", "onResult: granted=" + granted);
            // The device token is read before the delay, with whatever permissions were granted.
            statistic.setDeviceToken(FileUtils.readMyOnlyDeviceId(activity));
            // new Handler() uses the looper of the thread running onResult; questPromissBack runs
            // 2000 ms later on that thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    questPromissBack();
                }
            }, 2000);
        }
    };
    private String channel;

    private void questPromissBack() {
        String appid = CommonUtils.getGameAppID(activity);
        String appName = CommonUtils.getGameAppName(activity);
        // A missing app id or name reports failure through the callback and leaves init false.
        if (TextUtils.isEmpty(appid) || TextUtils.isEmpty(appName)) {
            getIntence().callBack.initSdkFial();
            return;
        }
        // A channel from the file wins; otherwise the fixed default channel is used.
        String s666dj = CommonUtils.getChannelByFile(activity);
        if (!TextUtils.isEmpty(s666dj)) {
            channel = s666dj;
        }else {
            channel = "s668dj";
        }
        statistic.setGameid(appid);
        statistic.setGameName(appName);
        statistic.setVersion(getVersion());
        statistic.setPackage_name(CommonUtils.getPackageName(activity));
        statistic.setAndroidMac(CommonUtils.getWifiMACAddress(activity));
        statistic.setAndroidIMEI(CommonUtils.getIMEI(activity));
        statistic.setAndroidId(CommonUtils.getAndroidId(activity));
        statistic.setDpi(CommonUtils.getScreenDpi(activity));
        statistic.setResolution(CommonUtils.getScreenSize(activity));
        String uid = "";
        String suid = "";
        // The channel splits on '#': "abc#xyz" gives uid "abc" and suid "xyz", "abc" gives uid
        // "abc" with an empty suid, and "a#b#c" keeps only "a" and "b".
        if (!TextUtils.isEmpty(channel)) {
            if (channel.contains("#")) {
                String[] split = channel.split("#");
                if (split.length > 1) {
                    uid = split[0];
                    suid = split[1];
                } else {
                    uid = split[0];
                }
            } else {
                uid = channel;
            }
        }
        statistic.setSuid(suid);
        statistic.setUid(uid);
        // init becomes true before the startup request goes out, so actions called after this line
        // pass their check even if that request fails.
        init = true;
        boolean allScreenDevice = CommonUtils.isAllScreenDevice(activity);
        GdtActionUtils.getIntence().gdtStartAPP();
        KuaiShouSdk.getKuaiShouSdk().initKuaiShou(activity);
        CommonUtils.coloseHandler = true;
        statistic.setDeviceId(CommonUtils.getDeviceIdXy9(activity));
        Log.e("allScreenDevice", "allScreenDevice=" + allScreenDevice);
        // Sent with true here; pay sends the same request with false when no user bean exists.
        HttpUtils.postAppStartup(activity, statistic, true);
        HttpUtils.upDataApk(activity);
    }


}
