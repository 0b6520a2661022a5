/*
 * Sends account requests as form posts: init, password and token login, username and phone
 * registration, captchas, password reset and change, and phone binding and unbinding. getInstance
 * hands out one object that posts through the static httpClient it shares with PayApi, and each
 * call fills a FormBody.Builder and posts it to an ApiUrls endpoint. parseResponse copies code,
 * msg and data into an XMHttpResult and, when data is non-empty, parses it into a User. Device
 * details and Cpsid come from SYRIVIOData, while changePassword and bindPhone take the account
 * from UserSession rather than from arguments.
 */
package com.xm.api;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.xm.bean.User;
import com.xm.bean.UserSession;
import com.xm.bean.XMHttpResult;
import com.xm.config.ApiUrls;
import com.xm.sdk.SYRIVIOData;
import com.xm.supers.BaseHttpRequest;

import java.net.Proxy;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;

/**
 * Account endpoints. Each method builds its own form fields and sends them through post.
 */
public final class UserApi extends BaseHttpRequest {
    private static final MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");
    private static UserApi instance;

    private UserApi() {
    }

    public static UserApi getInstance() {
        // Instance and client are rebuilt together; because the client is static, a caller still
        // holding an older UserApi also posts through whichever client is current.
        if (instance == null || httpClient == null) {
            instance = new UserApi();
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
        // A missing code reads as 0, and a missing msg or data as null.
        result.setCode(payload.getIntValue("code"));
        result.setMessage(payload.getString("msg"));
        result.setData(payload.getString("data"));
        // Non-empty data from every endpoint in this class is parsed as a JSON object, so text
        // that is not an object makes JSON.parseObject throw; captcha and password replies must
        // carry object data or none.
        if (!TextUtils.isEmpty(result.getData())) {
            JSONObject userInfoObj = JSON.parseObject(result.getData());
            User user = new User();
            // Keys absent from data leave the matching User field null; for example {"uid":"7"}
            // gives a User with only uid set.
            user.uid = userInfoObj.getString("uid");
            user.token = userInfoObj.getString("token");
            user.phone = userInfoObj.getString("phone");
            user.username = userInfoObj.getString("username");
            result.setUser(user);
        }
    }

    @Override
    public final void buildParams(FormBody.Builder params) {
        // Unlike PayApi, Device_id is not a common field here, so login and loginWithToken add it
        // themselves.
        addParam("Sdk_version", SYRIVIOData.sdkVersion, params);
        params.add("Signature", createSign());
        params.add("Appid", SYRIVIOData.appId);
    }

    public final XMHttpResult login(String userName, String pwd) {
        FormBody.Builder params = new FormBody.Builder();
        addParam("Password", pwd, params);
        addParam("Username", userName, params);
        // Device fields are read from SYRIVIOData at call time.
        addParam("Device_id", SYRIVIOData.deviceID, params);
        addParam("Os_version", SYRIVIOData.osVerson, params);
        addParam("Android_sdk_version", SYRIVIOData.androidSDKVersion, params);
        addParam("Phone_model", SYRIVIOData.phoneModel, params);
        return post(ApiUrls.loginNormalUrl, params);
    }

    public final XMHttpResult loginWithToken(String userName, String token) {
        FormBody.Builder params = new FormBody.Builder();
        addParam("Token", token, params);
        // The userName argument goes out as Uid, not as Username, alongside the saved token.
        addParam("Uid", userName, params);
        addParam("Device_id", SYRIVIOData.deviceID, params);
        addParam("Os_version", SYRIVIOData.osVerson, params);
        addParam("Android_sdk_version", SYRIVIOData.androidSDKVersion, params);
        addParam("Phone_model", SYRIVIOData.phoneModel, params);
        return post(ApiUrls.loginTokenUrl, params);
    }

    public final XMHttpResult registerByUsername(String userName, String pwd) {
        FormBody.Builder params = new FormBody.Builder();
        addParam("Username", userName, params);
        addParam("Password", pwd, params);
        // Cpsid from SYRIVIOData is sent on both registration calls but on neither login.
        addParam("Cpsid", SYRIVIOData.cpsId, params);
        return post(ApiUrls.quickRegisterUrl, params);
    }

    public final XMHttpResult sendCaptcha(String phone) {
        FormBody.Builder params = new FormBody.Builder();
        addParam("Phone", phone, params);
        return post(ApiUrls.registerVerificationUrl, params);
    }

    public final XMHttpResult registerByPhone(String phone, String code, String pwd) {
        FormBody.Builder params = new FormBody.Builder();
        // The phone number doubles as the account's Username, and code goes out as Verification.
        addParam("Username", phone, params);
        addParam("Password", pwd, params);
        addParam("Verification", code, params);
        addParam("Cpsid", SYRIVIOData.cpsId, params);
        return post(ApiUrls.normalRegisterUrl, params);
    }

    public final XMHttpResult resetPassword(String usernameOrPhone, String newPwd, String verification) {
        FormBody.Builder params = new FormBody.Builder();
        addParam("New_passwd", newPwd, params);
        // The single Username field takes either a username or a phone, matching
        // sendResetPasswordCaptcha, which also sends Username.
        addParam("Username", usernameOrPhone, params);
        addParam("Verification", verification, params);
        return post(ApiUrls.resetPasswordUrl, params);
    }

    public final XMHttpResult init() {
        FormBody.Builder params = new FormBody.Builder();
        // Adds no request-specific fields before posting to the init URL.
        return post(ApiUrls.initUrl, params);
    }

    public final XMHttpResult sendResetPasswordCaptcha(String userName) {
        FormBody.Builder params = new FormBody.Builder();
        addParam("Username", userName, params);
        return post(ApiUrls.resetPasswordVerificationUrl, params);
    }

    public final XMHttpResult changePassword(String oldPwd, String newPwd) {
        FormBody.Builder params = new FormBody.Builder();
        // The uid is read from UserSession when this runs, so the call acts on the session's
        // account and the caller supplies only the two passwords.
        String uid = UserSession.getInstance().getUid();
        addParam("Uid", uid, params);
        addParam("Old_passwd", oldPwd, params);
        addParam("New_passwd", newPwd, params);
        return post(ApiUrls.modifyPasswordUrl, params);
    }

    public final XMHttpResult sendUnbindCaptcha(String username) {
        FormBody.Builder params = new FormBody.Builder();
        addParam("Username", username, params);
        return post(ApiUrls.unbindVerificationUrl, params);
    }

    public final XMHttpResult unbindPhone(String username, String captcha) {
        FormBody.Builder params = new FormBody.Builder();
        // Unbinding is keyed by the username passed in, while bindPhone takes its username from
        // UserSession.
        addParam("Username", username, params);
        addParam("Verification", captcha, params);
        return post(ApiUrls.unbindPhoneUrl, params);
    }

    public final XMHttpResult sendBindCaptcha(String phone) {
        FormBody.Builder params = new FormBody.Builder();
        addParam("Phone", phone, params);
        return post(ApiUrls.bindVerificationUrl, params);
    }

    /**
     * 绑定手机号
     */
    public final XMHttpResult bindPhone(String phone, String verification) {
        // The username is read from the session before the form is built, so the caller supplies
        // only the new phone and its verification code.
        String username = UserSession.getInstance().getUsername();
        FormBody.Builder params = new FormBody.Builder();
        addParam("Username", username, params);
        addParam("Verification", verification, params);
        addParam("Phone", phone, params);
        return post(ApiUrls.bindPhoneUrl, params);
    }
}
