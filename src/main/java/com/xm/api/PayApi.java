/*
 * Sends payment requests as form posts: product listing, Alipay and WeChat order creation, order
 * lookup, order status reports and CD-key checks. A caller gets the shared object through
 * getInstance and calls one method, which fills a FormBody.Builder with its own fields and hands
 * it to the inherited post with an endpoint from ApiUrls. buildParams adds the fields common to
 * pay requests, and parseResponse copies code, msg and data from the JSON reply into an
 * XMHttpResult. The order calls read the current username from UserSession and Cpsid from
 * SYRIVIOData at the moment they run.
 */
package com.xm.api;

import com.alibaba.fastjson.JSONObject;
import com.xm.bean.UserSession;
import com.xm.bean.XMHttpResult;
import com.xm.bean.XMPayParam;
import com.xm.bean.XMRoleInfo;
import com.xm.config.ApiUrls;
import com.xm.sdk.SYRIVIOData;
import com.xm.supers.BaseHttpRequest;

import java.net.Proxy;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;

public final class PayApi extends BaseHttpRequest {
    /**
     * Created lazily by getInstance and created again whenever the shared client is missing.
     */
    private static PayApi instance;


    private PayApi() {
    }

    public static PayApi getInstance() {
        // httpClient is an inherited static field that neither this class nor UserApi declares, so
        // rebuilding it here also replaces the client UserApi uses; a null client forces a new
        // instance even when one already exists.
        if (instance == null || httpClient == null) {
            instance = new PayApi();
            // Timeouts come from inherited millisecond fields, and Proxy.NO_PROXY makes the client
            // connect directly rather than through any system proxy.
            httpClient = new OkHttpClient.Builder()
                    .connectTimeout(connectTimeout, TimeUnit.MILLISECONDS)
                    .readTimeout(readTimeout, TimeUnit.MILLISECONDS)
                    .writeTimeout(writeTimeout, TimeUnit.MILLISECONDS)
                    .proxy(Proxy.NO_PROXY)
                    .build();
        }
        return instance;
    }


    @Override
    public final void parseResponse(XMHttpResult result, JSONObject payload) {
        // getIntValue yields 0 when code is absent, so a reply without code reads as code 0; msg
        // and data stay null when absent, and an object under data is kept as its JSON text.
        result.setCode(payload.getIntValue("code"));
        result.setMessage(payload.getString("msg"));
        result.setData(payload.getString("data"));
    }

    @Override
    public final void buildParams(FormBody.Builder params) {
        // Device_id is a common field for pay requests, whereas UserApi adds it only in its two
        // login calls.
        addParam("Sdk_version", SYRIVIOData.sdkVersion, params);
        addParam("Device_id", SYRIVIOData.deviceID, params);
        params.add("Signature", createSign());
        params.add("Appid", SYRIVIOData.appId);
    }

    public final XMHttpResult queryProducts() {
        FormBody.Builder params = new FormBody.Builder();
        // Adds no request-specific fields before posting to the payment-method URL.
        return post(ApiUrls.paymentMethodUrl, params);
    }

    public final XMHttpResult createAlipayOrder(XMPayParam mXMPayParam, XMRoleInfo mXMRoleInfo) {
        FormBody.Builder params = new FormBody.Builder();
        // The username comes from UserSession at call time, so the order is tied to whoever is
        // logged in then, not to anything in mXMPayParam.
        String userName = UserSession.getInstance().getUsername();
        addParam("Username", userName, params);
        // productId fills both Alipay_body and Alipay_product_code, while productName becomes
        // Alipay_subject.
        addParam("Alipay_body", mXMPayParam.productId, params);
        addParam("Alipay_subject", mXMPayParam.productName, params);
        // Price and role level are turned into text with String.valueOf before they are added.
        addParam("Alipay_total_amount", String.valueOf(mXMPayParam.price), params);
        addParam("Alipay_product_code", mXMPayParam.productId, params);
        addParam("Cp_order_id", mXMPayParam.cpOrderId, params);
        addParam("Extend_param", mXMPayParam.extInfo, params);
        addParam("Cpsid", SYRIVIOData.cpsId, params);
        addParam("Roleid", mXMRoleInfo.getRoleId(), params);
        addParam("Rolename", mXMRoleInfo.getRoleName(), params);
        addParam("Rolelevel", String.valueOf(mXMRoleInfo.getRoleLevel()), params);
        addParam("Serverid", mXMRoleInfo.getServerId(), params);
        addParam("Servername", mXMRoleInfo.getServerName(), params);
        return post(ApiUrls.alipaySdkOrderUrl, params);
    }

    public final XMHttpResult queryOrder(String mXMOrderId) {
        FormBody.Builder params = new FormBody.Builder();
        addParam("orderID", mXMOrderId, params);
        // The id goes out under the key orderID, the same key reportOrderStatus uses.
        return post(ApiUrls.queryWechatH5ResultUrl, params);
    }

    public final XMHttpResult createWechatOrder(XMPayParam mXMPayParam, XMRoleInfo mXMRoleInfo) {
        FormBody.Builder params = new FormBody.Builder();
        String userName = UserSession.getInstance().getUsername();
        addParam("Username", userName, params);
        // Sends the same order and role fields as the Alipay request, but the product fields use
        // the keys product_id, body and total_fee, and there is no separate product code.
        addParam("product_id", mXMPayParam.productId, params);
        addParam("body", mXMPayParam.productName, params);
        addParam("total_fee", String.valueOf(mXMPayParam.price), params);
        addParam("Cp_order_id", mXMPayParam.cpOrderId, params);
        addParam("Extend_param", mXMPayParam.extInfo, params);
        addParam("Cpsid", SYRIVIOData.cpsId, params);
        addParam("Roleid", mXMRoleInfo.getRoleId(), params);
        addParam("Rolename", mXMRoleInfo.getRoleName(), params);
        addParam("Rolelevel", String.valueOf(mXMRoleInfo.getRoleLevel()), params);
        addParam("Serverid", mXMRoleInfo.getServerId(), params);
        addParam("Servername", mXMRoleInfo.getServerName(), params);
        return post(ApiUrls.wechatSdkOrderUrl, params);
    }

    public final XMHttpResult reportOrderStatus(int code, String orderId) {
        FormBody.Builder params = new FormBody.Builder();
        addParam("orderID", orderId, params);
        // Concatenating with an empty string renders the int in decimal, so code -1 is sent as
        // "-1".
        addParam("status", "" + code, params);
        return post(ApiUrls.submitOrderStatusUrl, params);
    }

    public final XMHttpResult submitCdKey(String code, float price) {
        FormBody.Builder params = new FormBody.Builder();
        addParam("CDKEY", code, params);
        // price + "" uses Float.toString, so 6f is sent as "6.0" and 0.5f as "0.5".
        addParam("price", price + "", params);
        return post(ApiUrls.checkCdkeyUrl, params);
    }
}
