/*
 * Shows a payment page as a dialog that cannot be cancelled by the user, hosts it in a web view,
 * posts the order parameters to the pay-center URL and hands wallet deep links off to external
 * apps. One static instance is kept: getIntence builds it, the constructor runs initDialog then
 * setView, and setView adds user and statistic values to the caller's map, configures the web view
 * and calls setData to start the load. The web view callbacks store a caught deep link in payUrl
 * and message the handler, which starts the matching app if it is installed. A broadcast receiver
 * re-posts the same map to reload the page, and closDia or dismissal tears things down so the next
 * getIntence call can build a fresh instance.
 */
package com.a602.game602sdk.dialog_view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.a602.game602sdk.bean.GameUserBean;
import com.a602.game602sdk.bean.Statistic;
import com.a602.game602sdk.jsbridge.JavaScriptObject;
import com.a602.game602sdk.utils.CommonUtils;
import com.a602.game602sdk.utils.HttpUtils;
import com.a602.game602sdk.utils.ToastUtils;
import com.a602.game602sdk.utils.ToolsBeanUtils;
import com.a602.game602sdk.utils.UrlUtils;
import com.a602.game602sdk.utils.ViewSizeUtils;
import com.a602.game602sdk.view.CustomWebView;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

/**
 * 支付dialog
 */
public class PayWebViewDialog {
    /**
     * Host activity, used for resource lookups, as the dialog context, to register and unregister
     * the receiver and to start wallet apps.
     */
    private final Activity activity;
    /**
     * Null once closDia drops a never-shown dialog, which lets getIntence(activity, hashMap) build
     * a replacement and turns showDia into a no-op.
     */
    private Dialog dialog;
    private View inflate;
    private RelativeLayout baseLayout;
    private ProgressBar progress;
    /**
     * Assigned only on the valid-map path, so the receiver checks it for null before reloading.
     */
    private CustomWebView webView;
    /**
     * Registered in setView before the map is checked; closDia nulls it after unregistering, so it
     * is unregistered at most once.
     */
    private MyBrodcastReciver myBrodcastReciver;
    private LinearLayout linWifi;
    /**
     * Shared instance, cleared by the dialog's dismiss listener so a later getIntence call builds
     * a new one.
     */
    private static PayWebViewDialog webViewDialog;
    /**
     * The caller's map itself; setView adds fields to it, and this same map is posted again on
     * every refresh broadcast.
     */
    private HashMap<String, String> hashMap;

    private PayWebViewDialog(Activity activity) {
        this.activity = activity;
        initDialog();
    }

    private PayWebViewDialog(Activity activity, HashMap<String, String> hashMap) {
        this.activity = activity;
        this.hashMap = hashMap;
        initDialog();
    }

    /**
     * An instance built here has no map, so setView takes the error path and drops its dialog;
     * getIntence(activity, hashMap) then replaces it because its dialog is null.
     */
    public static PayWebViewDialog getIntence(Activity activity) {
        if (webViewDialog == null) {
            synchronized (PayWebViewDialog.class) {
                if (webViewDialog == null) {
                    webViewDialog = new PayWebViewDialog(activity);
                }
            }
        }
        return webViewDialog;
    }

    /**
     * If an instance already exists, the given map is ignored and the earlier one stays in use, so
     * callers must dismiss the old dialog before passing new order parameters. An instance whose
     * dialog was closed before it was ever shown is replaced.
     */
    public static PayWebViewDialog getIntence(Activity activity, HashMap<String, String> hashMap) {
        if (webViewDialog == null || webViewDialog.dialog == null) {
            synchronized (PayWebViewDialog.class) {
                if (webViewDialog == null || webViewDialog.dialog == null) {
                    webViewDialog = new PayWebViewDialog(activity, hashMap);
                }
            }
        }
        return webViewDialog;
    }


    /**
     * Back press and outside touches cannot close the dialog, so it closes only through closDia.
     */
    private void initDialog() {
        dialog = new Dialog(activity, CommonUtils.getStyleId(activity, "s602_activity_dialog"));
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false); //不允许返回取消
        // Clearing the static field on dismiss makes the next getIntence call create a dialog with
        // the new map instead of returning this one.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (webViewDialog != null) {
                    webViewDialog = null;
                    return;
                }
            }
        });
        setView();
    }

    private void setView() {
        // Logs whether setup runs on the main thread, where the views and the dialog are being
        // built.
        Log.e("LooperT", "b: " + (Thread.currentThread() == Looper.getMainLooper().getThread()));
        inflate = View.inflate(activity, CommonUtils.getLyoutId(activity, "s602_activity_web_pay"), null);

        baseLayout = (RelativeLayout) inflate.findViewById(CommonUtils.getVId(activity, "ral_web_base_layout"));
        ViewSizeUtils.setSizeR(activity, baseLayout, 360, 310, 0, 0, 0, 0);
        View backView = inflate.findViewById(CommonUtils.getVId(activity, "iv_public_back"));
        backView.setVisibility(View.GONE);
        View view = inflate.findViewById(CommonUtils.getVId(activity, "v_base"));
        view.setVisibility(View.GONE);
        myBrodcastReciver = new MyBrodcastReciver();
        // Registered before the map check; on the error path closDia unregisters it again straight
        // away.
        activity.registerReceiver(myBrodcastReciver, new IntentFilter("com.refrash_pay_view"));

        // A null or empty map skips all web setup: no content view is set, a toast is shown and
        // closDia drops the dialog.
        if (hashMap != null && !hashMap.isEmpty()) {
            Statistic statistic = ToolsBeanUtils.getIntence().getStatistic();
            GameUserBean gameUserBean = ToolsBeanUtils.getIntence().getGameUserBean();
            String user_id = gameUserBean.getUser_id();
            String login_token = gameUserBean.getLogin_token();
            String gameid = statistic.getGameid();
            String sdk_version = statistic.getVersion();

            // These puts overwrite any caller keys with the same names, so the stored user and
            // statistic values always win.
            hashMap.put("user_id", user_id);
            hashMap.put("login_token", login_token);
            hashMap.put("game_id", gameid);
            hashMap.put("client_type", 1 + "");
            hashMap.put("uid", statistic.getUid());
            hashMap.put("suid", statistic.getSuid());
            hashMap.put("device_number", statistic.getDeviceId());
            hashMap.put("sdk_version", sdk_version);

            View colose = inflate.findViewById(CommonUtils.getVId(activity, "ral_pay_view_colose"));
            ViewSizeUtils.setSizeR(activity, colose, 40, 40, 320, 0, 0, 0);
            colose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // closDia runs first, so the dialog is already gone when the order query is
                    // sent; the query map holds only ts, the current time in milliseconds.
                    closDia();
                    Map<String, String> map = new HashMap<>();
                    map.put("ts", "" + System.currentTimeMillis());
                    HttpUtils.askOrder(activity, map);
                }
            });
            View colose_icon = inflate.findViewById(CommonUtils.getVId(activity, "iv_pay_view_colose"));
            ViewSizeUtils.setSizeR(activity, colose_icon, 14, 14, 10, 16, 0, 0);
            TextView tv_title = (TextView) inflate.findViewById(CommonUtils.getVId(activity, "tv_pay_title"));
            tv_title.setText("支付");
            ViewSizeUtils.setSizeR(activity, tv_title, 0, 0, 162, 11, 0, 0);


            progress = inflate.findViewById(CommonUtils.getVId(activity, "web_pay_progressBar"));
            webView = (CustomWebView) inflate.findViewById(CommonUtils.getVId(activity, "pay_web_view"));
            linWifi = (LinearLayout) inflate.findViewById(CommonUtils.getVId(activity, "lin_web_load_pay_wifi"));
            // Tapping this layout reloads the web view, for example after a failed load.
            linWifi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    webView.reload();
                }
            });

            // Cache and history are cleared so each dialog starts from the POST in setData rather
            // than from earlier pages.
            webView.clearCache(true);
            webView.clearHistory();

            WebSettings settings = webView.getSettings();
            settings.setJavaScriptEnabled(true);//打开js
            settings.setUseWideViewPort(true);//将图片调整到适合webView的大小
            settings.setSupportZoom(false);//设置缩放按钮
            settings.setAppCacheEnabled(false);//关闭appcache
            settings.setJavaScriptCanOpenWindowsAutomatically(true);//支持通过JS打开新窗口
            settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);//适应屏幕大小
            settings.setDomStorageEnabled(true);//支持DOM存储


            // Content is set only on this valid branch, just before setData starts the load.
            dialog.setContentView(inflate);
            setData();
        } else {
            ToastUtils.showText("支付参数错误！！！");
            closDia();
            return;
        }


    }

    /**
     * 调起支付宝APP
     */
    private void alipay() {
        // Opens payUrl with ACTION_VIEW only when the package is installed, otherwise shows a
        // toast from a string resource; payUrl must already be set by a web view callback.
        boolean c = CommonUtils.isAppInstalled(activity, "com.eg.android.AlipayGphone");
        if (c) {
            Intent i = new Intent();
            i.setAction(Intent.ACTION_VIEW);
            i.setData(Uri.parse(payUrl));
            activity.startActivity(i);
        } else {
            ToastUtils.showText(CommonUtils.getStringId(activity, "wjcdzfb"));
        }
    }

    /**
     * 调起微信客户端
     */
    private void weixinPay() {
        // Same flow as alipay, for a different package and toast text.
        boolean b = CommonUtils.isAppInstalled(activity, "com.tencent.mm");
        if (b) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(payUrl));
            activity.startActivity(intent);
        } else {
            ToastUtils.showText(CommonUtils.getStringId(activity, "wjcdwx"));
        }
    }

    /**
     * Message codes for the handler: 1 leads to weixinPay, 2 to alipay.
     */
    private int weixin = 1;
    private int ali = 2;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Log.e("contains", "contains602: " + payUrl);
            if (msg.what == weixin) {
                weixinPay();
            }
            if (msg.what == ali) {
                alipay();
            }
            handler.removeCallbacksAndMessages(null);
        }
    };
    /**
     * Last deep link seen by any callback, read only when the handler runs, so a newer link
     * replaces one still waiting.
     */
    private String payUrl;

    private void setData() {
        // Exposed to page scripts as AndroidObject; the request-based shouldOverrideUrlLoading
        // also sets its APP_PAY_TYPE before a wallet launch.
        JavaScriptObject javaScriptObject = new JavaScriptObject(activity);
        //提供被JavaScript调用的方法（name）和对象
        webView.addJavascriptInterface(javaScriptObject, "AndroidObject");
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;//返回true将禁用长按事件
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // The bar mirrors the 0 to 100 load progress.
                progress.setProgress(newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // Hides the bar when the title contains the text of a string resource or "404",
                // because such pages may never report completion.
                if (title.contains(CommonUtils.getStringId(activity, "wywfdk")) || title.contains("404")) {
                    try {
                        progress.setVisibility(View.INVISIBLE);
                    } catch (Exception e) {
                    }
                }
            }
        });


        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                try {
                    progress.setVisibility(View.INVISIBLE);
                } catch (Exception e) {
                }

                // Links are checked on finish as well as on start and in shouldOverrideUrlLoading;
                // weixin is matched by prefix alone, the other wallet by three exact schemes.
                if (url.startsWith("weixin")) {
                    payUrl = url;
                    handler.sendEmptyMessageDelayed(weixin, 0L);
                }
                if (url.startsWith("alipay://") || url.startsWith("alipays://") || url.startsWith("alipayqr://")) {
                    payUrl = url;
                    handler.sendEmptyMessageDelayed(ali, 0L);
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                Log.e("url", "onPageStarted "+url);
                try {
                    progress.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                }
                if (url.startsWith("weixin")) {
                    payUrl = url;
                    handler.sendEmptyMessageDelayed(weixin, 0L);
                }
                if (url.startsWith("alipay://") || url.startsWith("alipays://") || url.startsWith("alipayqr://")) {
                    payUrl = url;
                    handler.sendEmptyMessageDelayed(ali, 0L);
                }
            }

            /**
             * 支付宝，微信支付
             */
            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Used from API 21 on; returning true keeps the web view from loading the app
                // scheme itself, and only this overload records APP_PAY_TYPE.
                String url = request.getUrl().toString();
                Log.e("url", "shouldOverride "+url);
                if (url.startsWith("weixin")) {
                    javaScriptObject.APP_PAY_TYPE = CommonUtils.getStringId(activity, "wx");
                    payUrl = url;
                    handler.sendEmptyMessageDelayed(weixin, 0L);
                    return true;
                }
                if (url.startsWith("alipay://") || url.startsWith("alipays://") || url.startsWith("alipayqr://")) {
                    javaScriptObject.APP_PAY_TYPE = CommonUtils.getStringId(activity, "zfb");
                    payUrl = url;
                    handler.sendEmptyMessageDelayed(ali, 0L);
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, request);
            }


            // Older string overload with the same routing, leaving APP_PAY_TYPE unchanged; other
            // URLs fall through to the default handling.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("weixin")) {
                    payUrl = url;
                    handler.sendEmptyMessageDelayed(weixin, 0L);
                    return true;
                }
                if (url.startsWith("alipay://") || url.startsWith("alipays://") || url.startsWith("alipayqr://")) {
                    payUrl = url;
                    handler.sendEmptyMessageDelayed(ali, 0L);
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }

        });
        // The map, now holding the caller's order fields plus the added user fields, is encoded by
        // getPoatData and sent as a UTF-8 POST body to PAY_CENTER.
        String poatData = CommonUtils.getPoatData(hashMap);
        webView.postUrl(UrlUtils.PAY_CENTER, poatData.getBytes(Charset.forName("utf-8")));
    }

    /**
     * Handles the refresh broadcast registered in setView by posting the same map again, reloading
     * the pay page in place; it does nothing when the web view was never set up.
     */
    class MyBrodcastReciver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (webView != null) {
                String poatData = CommonUtils.getPoatData(hashMap);
                webView.postUrl(UrlUtils.PAY_CENTER, poatData.getBytes(Charset.forName("utf-8")));
                Log.e("string", "刷新界面 ");
            }
        }
    }


    /**
     * The receiver is unregistered once. Dismissing a showing dialog also triggers the listener
     * that clears the singleton; a dialog never shown is dropped, so that it is never shown blank.
     */
    public void closDia() {
        // Does nothing once the dialog has been dropped; the receiver is unregistered through the
        // same activity that registered it.
        if (dialog != null) {
            if (myBrodcastReciver != null) {
                activity.unregisterReceiver(myBrodcastReciver);
                myBrodcastReciver = null;
            }
            if (dialog.isShowing()) {
                dialog.dismiss();
            } else {
                dialog = null;
            }
        }
    }

    /**
     * Shows nothing when setup failed or closDia dropped the dialog, since dialog is then null.
     */
    public void showDia() {
        if (dialog != null) {
            dialog.show();
        }
    }


}
