/*
 * Builds the server endpoint URLs as string constants by appending a path to one of two bases, the
 * user service or the payment service. Each base is taken from a system property when that
 * property is set and otherwise falls back to a built-in default. For the value to take effect,
 * the property has to be set before this class is first used.
 */
package com.xm.config;

import com.xm.sdk.SYRIVIOData;

public final class ApiUrls {

  /**
   * This is read once when the class loads, so changing SYRIVIOData.isDebug later leaves every URL
   * below unchanged.
   */
  private static String baseUrl = SYRIVIOData.isDebug
      ? System.getProperty("syrivio.user.url", "https://sdk.example/syrivio_user/")
      : System.getProperty("syrivio.user.url", "https://sdk.example/syrivio_user/");

  private static String registerUrl = baseUrl + "register";
  public static final String initUrl = baseUrl + "init";
  public static final String loginNormalUrl = baseUrl + "login_normal";
  public static final String loginTokenUrl = baseUrl + "login_token";
  public static final String quickRegisterUrl = baseUrl + "quick_register";
  private static String nomalRegisterUrl = baseUrl + "nomal_register";
  public static final String registerVerificationUrl = baseUrl + "resiter_verification";
  public static final String normalRegisterUrl = baseUrl + "normal_register";
  public static final String resetPasswordVerificationUrl = baseUrl + "reset_passwd_verification";
  public static final String resetPasswordUrl = baseUrl + "reset_passwd";
  public static final String modifyPasswordUrl = baseUrl + "modify_passwd";
  public static final String unbindVerificationUrl = baseUrl + "unbind_verification";
  public static final String unbindPhoneUrl = baseUrl + "unbind_phone";
  public static final String bindVerificationUrl = baseUrl + "bind_verification";
  public static final String bindPhoneUrl = baseUrl + "bind_phone";

  /**
   * This field must stay above the payment URLs built from it, because static fields initialize in
   * text order; a URL declared earlier would see null and begin with the text null.
   */
  private static String payBaseUrl = SYRIVIOData.isDebug
      ? System.getProperty("syrivio.pay.url", "https://sdk.example/syrivio_pay/")
      : System.getProperty("syrivio.pay.url", "https://sdk.example/syrivio_pay/");

  /**
   * tenpaySdkOrderUrl and wechatSdkOrderUrl both end in the same wechat_sdk_order path, so they
   * resolve to one endpoint.
   */
  public static final String paymentMethodUrl = payBaseUrl + "payment_method";
  public static final String alipaySdkOrderUrl = payBaseUrl + "alipay_sdk_order";
  public static final String alipayWapUrl = payBaseUrl + "alipay_wap";
  private static String alipayQueryTradeUrl = payBaseUrl + "alipay_trade_query";
  private static String tenpayQueryTradeUrl = payBaseUrl + "tenpay_trade_query";
  public static final String wechatSdkOrderUrl = payBaseUrl + "wechat_sdk_order";
  public static final String queryWechatH5ResultUrl = payBaseUrl + "query_wechatH5_result";
  private static String lianlianWapUrl = payBaseUrl + "lianlian_wap";
  private static String tenpaySdkOrderUrl = payBaseUrl + "wechat_sdk_order";
  public static final String submitOrderStatusUrl = payBaseUrl + "submit_order_status";
  public static final String checkCdkeyUrl = payBaseUrl + "check_cdkey";
}
