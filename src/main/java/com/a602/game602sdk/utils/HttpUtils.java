/*
 * Sends the SDK's HTTP requests through OkhttpServer: the init request, an order-status query,
 * exit info, ad click and ad show reports, app duration, crash uploads and an APK update check.
 * Most of the report methods copy the same device and user fields from the Statistic held in
 * ToolsBeanUtils, which postAppStartup stores, and askOrder also reads the GameUserBean that a
 * successful init stores there. Three static boolean flags stop a second init, exit or order query
 * from being sent while one is pending, and each flag is cleared in its request's onLockOpen
 * callback. A successful update check passes the returned URL to findApkFile, which downloads the
 * file and then shows the install dialog.
 */
package com.a602.game602sdk.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.a602.game602sdk.Game602Sdk;
import com.a602.game602sdk.bean.ClientOrderBean;
import com.a602.game602sdk.bean.ExitBean;
import com.a602.game602sdk.bean.GameUserBean;
import com.a602.game602sdk.bean.InitBean;
import com.a602.game602sdk.bean.Statistic;
import com.a602.game602sdk.bean.UpDataApkBean;
import com.a602.game602sdk.interf.DownLoadListener;
import com.a602.game602sdk.interf.OnHttpCallBackListener;
import com.a602.game602sdk.jsbridge.JavaScriptObject;
import com.a602.game602sdk.jsbridge.JniObject;
import com.a602.game602sdk.servers.OkhttpServer;

import java.util.HashMap;
import java.util.Map;

public class HttpUtils {
    /**
     * Set while an init request is pending. postAppStartup returns at once while it is true, and
     * that request's onLockOpen clears it.
     */
    private static boolean postAppStartupLock = false;     //初始化保护锁
    /**
     * Same pattern for postAppExit, so repeated exit presses send one request until its onLockOpen
     * runs.
     */
    private static boolean postAppExitLock = false;      //sdkExit 保护锁
    /**
     * Same pattern for askOrder. The early return on an empty order id clears it by hand, because
     * no request, and so no onLockOpen, follows.
     */
    private static boolean askOrder = false;         //askOrder 保护锁
    public static String askOrderId = "";          //askOrder 的入参


    //问订单
    public static void askOrder(Context context, Map<String, String> params) {
        if (!CommonUtils.isNetworkConnected(context)) {
            ToastUtils.showText(CommonUtils.getStringId(context, "qxdkwl"));
            return;
        }
        if (askOrder) {               //保护锁
            return;
        }
        askOrder = true;
        Statistic statistic = ToolsBeanUtils.getIntence().getStatistic();
        GameUserBean gameUserBean = ToolsBeanUtils.getIntence().getGameUserBean();
        // ts, game_id, login_token and game_sn go into the caller's own map, which is changed in
        // place, and sign is computed over the whole map after them.
        params.put("ts", "" + System.currentTimeMillis());
        params.put("game_id", statistic.getGameid());
        params.put("login_token", gameUserBean.getLogin_token());
        params.put("game_sn", askOrderId);
        params.put("sign", CommonUtils.getSignAd(params));
        // An empty order id means there is nothing to ask about: the lock is released here and no
        // request is sent.
        if (TextUtils.isEmpty(askOrderId) || askOrderId == null) {
            askOrder = false;              //没有请求时解锁
            return;
        }

        OkhttpServer.postString(UrlUtils.ASK_ORDER, new Object(), ClientOrderBean.class, params, new OnHttpCallBackListener() {
            @Override
            public void onSucsess(Object o) {
                if (o == null) {
                    return;
                }
                ClientOrderBean bean = (ClientOrderBean) o;
                int errno = bean.getErrno();
                String msg = bean.getMsg();
                // A non-zero errno falls through with no toast. Only errno 0 with null data shows
                // the error toast below.
                if (errno == 0) {   //不等于0时全是错误消息
                    ClientOrderBean.DataBean data = bean.getData();
                    if (data != null) {
                        String status = data.getStatus();
                        String game_sn = data.getGame_sn();
                        // Both checks must pass, so a late reply about an older order number is
                        // ignored.
                        if (TextUtils.equals("succ", status) && TextUtils.equals(askOrderId, game_sn)) {
                            HashMap<String, String> map = new HashMap<>();
                            String order_sn = data.getOrder_sn();
                            String payment = data.getPayment();
                            String money = data.getMoney();
                            String n = data.getN();
                            map.put("status", status);
                            map.put("game_sn", game_sn);
                            map.put("order_sn", order_sn);
                            map.put("payment", payment);
                            map.put("money", money);
                            map.put("n", n);
                            // The six reply fields are re-signed locally with the same getSignAd
                            // and compared with the server's sign. Only an exact match is treated
                            // as a paid order. On a mismatch nothing is reported.
                            String signAd = CommonUtils.getSignAd(map);
                            String sign = data.getSign();
                            Log.e("postStringAccount", "signAd: " + signAd + "----sign=" + sign);
                            if (TextUtils.equals(signAd, sign)) {   //支付成功
                                TouTiaoSdk.getTouTiaoSdk().paySuccess(JavaScriptObject.APP_PAY_TYPE);
                                GdtActionUtils.getIntence().gdtPayAPP(JavaScriptObject.APP_PAY_TYPE);
                                KuaiShouSdk.getKuaiShouSdk().paySuccess(JavaScriptObject.APP_PAY_TYPE);
                                ToolsBeanUtils.getIntence().getGame668DJCallBack().paySucess();
                            }
                        }
                    } else {
                        ToastUtils.showText("errno:" + errno + "--msg:" + msg + "--data:" + data);  //网络传输错误
                    }
                }
            }

            @Override
            public void onError(int errorCode, String msg) {
                // -1 shows only the message; any other code shows the code and the message.
                if (errorCode == -1) {
                    ToastUtils.showText("msg:" + msg);
                } else {
                    ToastUtils.showText("errorCode:" + errorCode + "--msg:" + msg);
                }
            }

            @Override
            public void onLockOpen() {
                askOrder = false;              //解锁
            }
        });
    }


    //下载更新文件
    private static void findApkFile(final Activity activity, final String url) {
        OkhttpServer.postDownLoad(url, new DownLoadListener() {
            @Override
            public void onSucsess() {
                DialogUtils.showDownApk(activity, url);
            }

            @Override
            public void onFail() {
            }
        });
    }


    // app 存活时长
    public static void postAppDuration(Map<String, String> map) {
        Statistic statistic = ToolsBeanUtils.getIntence().getStatistic();
        map.put("is_first", statistic.getIs_first());
        map.put("uid", statistic.getUid());
        map.put("suid", statistic.getSuid());
        map.put("gameid", statistic.getGameid());
        map.put("gameName", statistic.getGameName());
        map.put("deviceId", statistic.getDeviceId());
        map.put("version", statistic.getVersion());
        map.put("package_name", statistic.getPackage_name());
        map.put("mac", statistic.getAndroidMac());
        map.put("imei", statistic.getAndroidIMEI());
        map.put("androidID", statistic.getAndroidId());
        map.put("oaid", statistic.getOaid());
        map.put("client_type", statistic.getOs());
        map.put("signature", statistic.getSignature());


        // Manufacturer and model come from Build at call time, not from the stored Statistic.
        map.put("device_type", Build.MANUFACTURER);
        map.put("device_version", Build.MODEL);
        map.put("os", "android");
        map.put("resolution", statistic.getResolution());
        map.put("dpi", statistic.getDpi());
        map.put("os_version", Build.VERSION.RELEASE);
        map.put("device_token", statistic.getDeviceToken());

        // sign is put after every other key so that it covers all of them. A key added after this
        // line would not be signed.
        map.put("sign", CommonUtils.getSignAd(map));
        OkhttpServer.postCrashError(UrlUtils.APP_DURATION, map);
    }


    // app 退出 退出信息
    public static void postAppExit(final Activity context) {
        if (postAppExitLock) { //按了之后保护锁
            return;
        }
        postAppExitLock = true;
        Log.e("string", "s602退出");

        HashMap<String, String> params = new HashMap<>();
        OkhttpServer.postString(UrlUtils.EXIT_INFOR_URL, new Object(), ExitBean.class, params, new OnHttpCallBackListener() {
            @Override
            public void onSucsess(Object o) {
                // A null reply casts to null, so showExit then receives null, the same as on an
                // error.
                ExitBean bean = (ExitBean) o;
                DialogUtils.showExit(context, bean);
            }

            @Override
            public void onError(int code, String msg) {
                // On a failed request the dialog is still shown, without server content.
                DialogUtils.showExit(context, null);
            }

            @Override
            public void onLockOpen() {//保护锁
                postAppExitLock = false;
            }
        });
    }

    //初始化信息
    public static void postAppStartup(final Activity context, Statistic statistic, final boolean isBack) {
        if (!isBack && !CommonUtils.isNetworkConnected(context)) {
            ToastUtils.showText(CommonUtils.getStringId(context, "qxdkwl"));
            return;
        }
        if (postAppStartupLock) {   //保护锁
            return;
        }
        postAppStartupLock = true;
        Map<String, String> map = new HashMap<>();

        // is_first is "1" until a successful init has written the "is_first" preference, and "0"
        // after that.
        if (TextUtils.isEmpty(SharedPreferencesUtils.getString(context, "is_first"))) {
            statistic.setIs_first("1");
        } else {
            statistic.setIs_first("0");
        }
        //数据校验返回
        String sign = JniObject.getStatisticSign(statistic);
        statistic.setSignature(sign);

        map.put("is_first", statistic.getIs_first());
        map.put("uid", statistic.getUid());
        map.put("suid", statistic.getSuid());
        map.put("gameid", statistic.getGameid());
        // The game id is sent twice, under gameid and under gid.
        map.put("gid", statistic.getGameid());
        map.put("gameName", statistic.getGameName());
        map.put("deviceId", statistic.getDeviceId());
        map.put("version", statistic.getVersion());
        map.put("package_name", statistic.getPackage_name());
        map.put("mac", statistic.getAndroidMac());
        map.put("imei", statistic.getAndroidIMEI());
        map.put("androidID", statistic.getAndroidId());
        map.put("oaid", statistic.getOaid());
        map.put("client_type", statistic.getOs());
        map.put("signature", statistic.getSignature());


        map.put("device_type", Build.MANUFACTURER);
        map.put("device_version", Build.MODEL);
        map.put("os", "android");
        map.put("promote_id", "3a803d6db4dd4cf7a2ab6c6f77cecefc");
        map.put("resolution", statistic.getResolution());
        map.put("dpi", statistic.getDpi());
        map.put("os_version", Build.VERSION.RELEASE);
        map.put("device_token", statistic.getDeviceToken());


        // The Statistic is stored before the request goes out, so the other report methods can
        // read it even if init later fails.
        ToolsBeanUtils.getIntence().setStatistic(statistic);
        Log.e("string", "s602启动---" + map.toString());
        OkhttpServer.postString(UrlUtils.SDK_INIT_URL, new Object(), InitBean.class, map, new OnHttpCallBackListener() {
            @Override
            public void onSucsess(Object o) {
                if (o == null) {
                    return;
                }
                InitBean bean = (InitBean) o;
                int errno = bean.getErrno();
                String msg = bean.getMsg();
                if (errno == 0) {   //不等于0时全是错误消息
                    InitBean.DataBean data = bean.getData();
                    if (data != null) {
                        // The user id is turned into a string with "" + so that GameUserBean gets
                        // text whatever type getUser_id returns.
                        GameUserBean bean1 = new GameUserBean();
                        bean1.setLogin_token(data.getLogin_token());
                        bean1.setSession_token(data.getSession_token());
                        bean1.setUser_id("" + data.getUser_id());
                        bean1.setUser_name(data.getUser_name());
                        ToolsBeanUtils.getIntence().setGameUserBean(bean1);
                        //初始化成功
                        if (TextUtils.isEmpty(SharedPreferencesUtils.getString(context, "is_first"))) {  //第一次进入 注册
                            SharedPreferencesUtils.setString(context, "is_first", "0");
                            TouTiaoSdk.getTouTiaoSdk().registerSuccess("" + data.getUser_id()); //注册
                        }
                        if (isBack) {
                            Game602Sdk.getIntence().callBack.initSdkSucess();
                        } else {
                            // With isBack false, the pay parameters stored in ToolsBeanUtils are
                            // passed to pay on the UI thread, because this callback may not run on
                            // it.
                            context.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Game602Sdk.getIntence().pay(ToolsBeanUtils.getIntence().getPayPrams()); //继续支付
                                }
                            });
                        }
                    } else {
                        // With isBack true, even a reply without data counts as finished init for
                        // the game.
                        if (isBack) {
                            Game602Sdk.getIntence().callBack.initSdkSucess();
                        } else {
                            ToastUtils.showText("errno:" + errno + "--" + "data:" + data);  //网络传输错误
                        }
                    }
                } else {
                    if (isBack) {
                        Game602Sdk.getIntence().callBack.initSdkSucess();
                    } else {
                        ToastUtils.showText("errno:" + errno + "--" + "msg:" + msg);  //网络传输错误
                    }
                }
            }

            @Override
            public void onError(int code, String msg) {
                if (isBack) {
                    Game602Sdk.getIntence().callBack.initSdkSucess();
                } else {
                    if (code == -1) {
                        ToastUtils.showText("msg:" + msg);
                    } else {
                        ToastUtils.showText("errorCode:" + code + "--msg:" + msg);
                    }
                }
            }

            @Override
            public void onLockOpen() {//保护锁
                postAppStartupLock = false;
            }
        });
    }

    //广告点击
    public static void postUpAdClick(Map<String, String> map) {
        Statistic statistic = ToolsBeanUtils.getIntence().getStatistic();
        map.put("is_first", statistic.getIs_first());
        map.put("uid", statistic.getUid());
        map.put("suid", statistic.getSuid());
        map.put("gameid", statistic.getGameid());
        map.put("gameName", statistic.getGameName());
        map.put("deviceId", statistic.getDeviceId());
        map.put("version", statistic.getVersion());
        map.put("package_name", statistic.getPackage_name());
        map.put("mac", statistic.getAndroidMac());
        map.put("imei", statistic.getAndroidIMEI());
        map.put("androidID", statistic.getAndroidId());
        map.put("oaid", statistic.getOaid());
        map.put("client_type", statistic.getOs());
        map.put("signature", statistic.getSignature());


        map.put("device_type", Build.MANUFACTURER);
        map.put("device_version", Build.MODEL);
        map.put("os", "android");
        map.put("resolution", statistic.getResolution());
        map.put("dpi", statistic.getDpi());
        map.put("os_version", Build.VERSION.RELEASE);
        map.put("device_token", statistic.getDeviceToken());

        map.put("sign", CommonUtils.getSignAd(map));
        OkhttpServer.postCrashError(UrlUtils.AD_CLICK, map);

    }

    //广告弹出时
    public static void postUpAdShow(Map<String, String> map) {
        Statistic statistic = ToolsBeanUtils.getIntence().getStatistic();
        map.put("is_first", statistic.getIs_first());
        map.put("uid", statistic.getUid());
        map.put("suid", statistic.getSuid());
        map.put("gameid", statistic.getGameid());
        map.put("gameName", statistic.getGameName());
        map.put("deviceId", statistic.getDeviceId());
        map.put("version", statistic.getVersion());
        map.put("package_name", statistic.getPackage_name());
        map.put("mac", statistic.getAndroidMac());
        map.put("imei", statistic.getAndroidIMEI());
        map.put("androidID", statistic.getAndroidId());
        map.put("oaid", statistic.getOaid());
        map.put("client_type", statistic.getOs());
        map.put("signature", statistic.getSignature());


        map.put("device_type", Build.MANUFACTURER);
        map.put("device_version", Build.MODEL);
        map.put("os", "android");
        map.put("resolution", statistic.getResolution());
        map.put("dpi", statistic.getDpi());
        map.put("os_version", Build.VERSION.RELEASE);
        map.put("device_token", statistic.getDeviceToken());

        map.put("sign", CommonUtils.getSignAd(map));
        OkhttpServer.postCrashError(UrlUtils.AD_SHOW, map);

    }

    //sdk错误上传
    public static void postUpCrash(Map<String, String> map) {
        OkhttpServer.postCrashError(UrlUtils.SDK_CRASH, map);
    }

    //更新 apk
    public static void upDataApk(final Activity activity) {
        Map<String, String> map = new HashMap<>();
        Statistic statistic = ToolsBeanUtils.getIntence().getStatistic();
        map.put("is_first", statistic.getIs_first());
        map.put("uid", statistic.getUid());
        map.put("suid", statistic.getSuid());
        map.put("gameid", statistic.getGameid());
        map.put("gameName", statistic.getGameName());
        map.put("deviceId", statistic.getDeviceId());
        map.put("version", statistic.getVersion());
        map.put("package_name", statistic.getPackage_name());
        map.put("mac", statistic.getAndroidMac());
        map.put("imei", statistic.getAndroidIMEI());
        map.put("androidID", statistic.getAndroidId());
        map.put("oaid", statistic.getOaid());
        map.put("client_type", statistic.getOs());
        map.put("signature", statistic.getSignature());


        map.put("device_type", Build.MANUFACTURER);
        map.put("device_version", Build.MODEL);
        map.put("os", "android");
        map.put("resolution", statistic.getResolution());
        map.put("dpi", statistic.getDpi());
        map.put("os_version", Build.VERSION.RELEASE);
        map.put("device_token", statistic.getDeviceToken());

        OkhttpServer.getIntence().post(UrlUtils.UPDATA_APK, new Object(), UpDataApkBean.class, map, new OnHttpCallBackListener() {

            @Override
            public void onSucsess(Object o) {
                UpDataApkBean bean = (UpDataApkBean) o;
                if (bean == null) {
                    return;
                }
                int errno = bean.getErrno();
                if (errno == 0) {   //不等于0时全是错误消息
                    UpDataApkBean.DataBean data = bean.getData();
                    if (data != null) {
                        String url = data.getUrl();
                        if (!TextUtils.isEmpty(url)) {
                            findApkFile(activity, url);
                        }
                    }
                }
            }

            @Override
            public void onError(int errorCode, String message) {

            }

            @Override
            public void onLockOpen() {

            }
        });
    }

}
