/*
 * Bridges a WebView page to the SDK. Page script calls the @JavascriptInterface methods, and most
 * of them post a Message to a Handler instead of acting at once. The Handler runs each message on
 * the looper of the thread that built this object. There it reports payment results through the
 * Game668DJCallBack held by ToolsBeanUtils, closes the PayWebViewDialog, shows toasts or copies
 * text. getDeviceId, getSDKVersion and setBackFlag answer directly on the calling thread, and
 * callNumber checks the CALL_PHONE permission before opening the dialer.
 */
package com.a602.game602sdk.jsbridge;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.webkit.JavascriptInterface;

import com.a602.game602sdk.dialog_view.PayWebViewDialog;
import com.a602.game602sdk.utils.CommonUtils;
import com.a602.game602sdk.utils.HttpUtils;
import com.a602.game602sdk.utils.ToastUtils;
import com.a602.game602sdk.utils.ToolsBeanUtils;

import java.util.HashMap;
import java.util.Map;

public class JavaScriptObject {

    private Activity activity;

    public static String APP_PAY_TYPE = "PTB";
    /**
     * Message.what codes that the bridge methods post and handleMessage switches on.
     */
    private static final int APP_EXIT = 1;
    private static final int APP_SHOW_TOAST = 2;
    private static final int APP_COPY_TEXT = 3;
    private static final int APP_BIND_MOBILE = 4;
    private static final int APP_REAL_NAME = 5;
    private static final int APP_PAY_SCCESS = 6;
    private static final int APP_PAY_SCCESS_V2 = 7;
    private static final int APP_COPY_ORDER = 8;
    private static final int APP_PASS_TOAST = 9;

    public JavaScriptObject(Activity activity) {
        this.activity = activity;
    }

    /**
     * The field initializer runs during construction, so the no-argument Handler binds to the
     * Looper of the constructing thread; that thread must have a Looper or construction throws.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Closing the page is reported to the game as a failed payment before the dialog
                // is closed.
                case APP_EXIT:
                    ToolsBeanUtils.getIntence().getGame668DJCallBack().payFial();
                    PayWebViewDialog.getIntence(activity).closDia();
                    break;
                case APP_SHOW_TOAST:
                    ToastUtils.showText(msg.obj.toString());
                    break;
                case APP_COPY_TEXT:
                    if(CommonUtils.copytText(activity, msg.obj.toString())){
                    }
                    break;
                case APP_COPY_ORDER:
                    if(CommonUtils.copytText(activity, msg.obj.toString())){
                    }
                    break;
                case APP_PAY_SCCESS:
                    ToolsBeanUtils.getIntence().getGame668DJCallBack().paySucess();
                    break;
                // The V2 path does not call paySucess here; it passes a map holding only the
                // current time as ts to HttpUtils.askOrder, then closes the dialog.
                case APP_PAY_SCCESS_V2:
                    Map<String, String> param = new HashMap<>();
                    param.put("ts", System.currentTimeMillis()+"");
                    HttpUtils.askOrder(activity, param);
                    PayWebViewDialog.getIntence(activity).closDia();
                    break;
                case APP_PASS_TOAST:
                    ToastUtils.showText(msg.obj.toString());
                    break;
            }
        }
    };

    /**
     * Answers synchronously on the JavaScript bridge thread, without going through the handler.
     */
    @JavascriptInterface
    public String getDeviceId() {
        return CommonUtils.getDeviceIdXy9(activity);
    }

    /**
     * Message.obtain takes a pooled Message bound to handler, and sendToTarget queues it, so the
     * callback runs later on the handler's thread rather than on this bridge thread.
     */
    @JavascriptInterface
    public void paySuccess() {
        Message message = Message.obtain(handler, APP_PAY_SCCESS);
        message.sendToTarget();
    }

    @JavascriptInterface
    public void paySuccess_V2() {
        Message message = Message.obtain(handler, APP_PAY_SCCESS_V2);
        message.sendToTarget();
    }

    @JavascriptInterface
    public void callRealName() {
        Message message = Message.obtain(handler, APP_REAL_NAME);
        message.sendToTarget();
    }

    @JavascriptInterface
    public void bindMobile() {
        Message message = Message.obtain(handler, APP_BIND_MOBILE,"");
        message.sendToTarget();
    }

    @JavascriptInterface
    public String getSDKVersion() {
        return "3.1.1";
    }

    @JavascriptInterface
    public void closeView() {
        Message message = Message.obtain(handler, APP_EXIT);
        message.sendToTarget();
    }

    @JavascriptInterface
    public void copyText(String str) {
        Message message = Message.obtain(handler, APP_COPY_TEXT, str);
        message.sendToTarget();
    }

    @JavascriptInterface
    public void copyOrder(String str) {
        Message message = Message.obtain(handler, APP_COPY_ORDER, str);
        message.sendToTarget();
    }

    @JavascriptInterface
    public void callNumber(String id) {
        requestPermiss(id);
    }

    @JavascriptInterface
    public void showToast(String str) {
        Message message = Message.obtain(handler, APP_SHOW_TOAST, str);
        message.sendToTarget();
    }

    @JavascriptInterface
    public void passToast(String str) {
        Message message = Message.obtain(handler, APP_PASS_TOAST, str);
        message.sendToTarget();
    }

    /**
     * Only writes the static CommonUtils.WebViewGoBackFlag, so it needs no hop through the
     * handler.
     */
    @JavascriptInterface
    public void setBackFlag(boolean backflag) {
        CommonUtils.WebViewGoBackFlag = backflag;
        return;
    }

    /**
     * Three cases. If the permission is granted, it dials at once. If it is not granted but a
     * rationale should be shown, it also dials, because ACTION_DIAL needs no CALL_PHONE
     * permission. Otherwise it shows a toast and requests the permission with request code 1001,
     * and this call does not dial.
     */
    private void requestPermiss(String phone) {
        if (ContextCompat.checkSelfPermission(activity,
                Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity,
                    Manifest.permission.CALL_PHONE)) {
                callPhone(phone);
            } else {
                ToastUtils.showText(CommonUtils.getStringId(activity, "qxsbqsd"));
                //参数3为请求码，可以根据业务需求自己编号
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CALL_PHONE}, 1001);
            }
        } else {
            callPhone(phone);
        }
    }

    /**
     * ACTION_DIAL with a tel: URI only opens the dialer with the number filled in; the user still
     * places the call.
     */
    private void callPhone(String number) {
        //开启系统拨号器
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
        activity.startActivity(intent);
    }

}
