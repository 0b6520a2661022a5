/*
 * Starts the SDK's account, pay and web activities. The account and pay pages get
 * FLAG_ACTIVITY_NEW_TASK, which lets them start from a context that is not an Activity.
 * openWebPage instead starts for a result and casts context to XMPayActivity, so any other context
 * throws ClassCastException. The result returns to that activity with REQUEST_CODE_WEB.
 */
package com.xm.util;

import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.xm.view.XMAccountActivity;
import com.xm.view.XMPayActivity;
import com.xm.view.XMWebActivity;

/**
 * 页面跳转工具类
 */
public final class PageLauncher {

    private static String EXTRA_PAGE_FROM = "page_from";
    private static String EXTRA_PAGE_PARAMS = "page_params";
    private static int REQUEST_CODE_PAY = 100;
    private static int REQUEST_CODE_WEB = 101;
    private static int PAGE_FROM_ACCOUNT = 1;
    private static int PAGE_FROM_WEB = 2;
    private static int PAGE_FROM_PAY = 3;

    /**
     * 打开账号页面
     *
     * @param context 上下文
     */
    public static void openAccountPage(Context context) {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setClass(context, XMAccountActivity.class);
        context.startActivity(intent);
    }

    /**
     * 打开支付页面
     *
     * @param context 上下文
     */
    public static void openPayPage(Context context) {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setClass(context, XMPayActivity.class);
        context.startActivity(intent);
    }

    /**
     * 打开web页面
     *
     * @param context
     * @param xmOrderId
     * @param url
     * @param referer
     */
    public static void openWebPage(Context context, String xmOrderId, String url, String referer) {

        Intent intent = new Intent();
        // The web page receives PAGE_FROM_WEB (2), plus a JSON string with order_id, mweb_url and
        // referer under EXTRA_PAGE_PARAMS.
        intent.putExtra(EXTRA_PAGE_FROM, PAGE_FROM_WEB);
        JSONObject json = new JSONObject();
        json.put("order_id", xmOrderId);
        json.put("mweb_url", url);
        json.put("referer", referer);
        intent.putExtra(EXTRA_PAGE_PARAMS, json.toJSONString());
        intent.setClass(context, XMWebActivity.class);
        ((XMPayActivity) context).startActivityForResult(intent, REQUEST_CODE_WEB);
    }

}
