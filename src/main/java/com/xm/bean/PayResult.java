/*
 * Holds the three fields of a payment result taken from a raw string map, plus private Chinese
 * constants for user-facing payment, network and account messages. The constructor keeps only the
 * resultStatus, result and memo keys, and toString prints all three inside braces.
 */
package com.xm.bean;

import android.text.TextUtils;

import java.util.Map;

/**
 * 支付结果对象
 *
 */
public class PayResult {

  private String resultStatus;
  private String result;
  private String memo;

  public PayResult(Map<String, String> rawResult) {
    // A null map leaves all three fields null, the same state the no-argument constructor gives.
    if (rawResult == null) {
      return;
    }

    // Keys other than the three named ones are ignored; TextUtils.equals treats two nulls as
    // equal, so a null key matches none of the literals.
    for (String key : rawResult.keySet()) {
      if (TextUtils.equals(key, "resultStatus")) {
        resultStatus = rawResult.get(key);
      } else if (TextUtils.equals(key, "result")) {
        result = rawResult.get(key);
      } else if (TextUtils.equals(key, "memo")) {
        memo = rawResult.get(key);
      }
    }
  }

  @Override
  public final String toString() {
    // A field that was never set prints as null inside its braces, for example
    // resultStatus={null}.
    return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
  }

  public final String getResultStatus() {
    return resultStatus;
  }

  private String getMemo() {
    return memo;
  }

  public final String getResult() {
    return result;
  }

  public PayResult() {}

  /**
   * These message texts are repeated word for word in UiMessages, so a change made in one class
   * does not reach the other.
   */
  private static String payFailed = "支付失败";

  private static String connectTimeout = "连接超时";
  private static String networkError = "网络异常";
  private static String dateTimeHint = "请正确设置本机系统日期时间后重试！";
  private static String unknownError = "未知错误";
  private static String serverError = "服务器返回异常";

  private static String accountFormatHint = "帐号不符合要求\n账号由6-20为字母、数字、下划线组成";
  private static String accountEmpty = "帐号或密码不能为空";
  private static String passwordFormatHint = "密码不符合要求\n密码由6-20位字母、数字组成";
  private static String oldPasswordFormatHint = "旧密码不符合要求\n密码由6-20位字母、数字组成";
  private static String newPasswordFormatHint = "新密码不符合要求\n密码由6-20位字母、数字组成";
  private static String captchaInvalid = "验证码无效";
  private static String phoneInvalid = "手机号码无效";
  private static String passwordMismatch = "两次密码不相同";

  private static String loading = "加载中...";
  private static String queryingPayResult = "正在查询支付结果...";
  private static String confirm = "确定";
  private static String confirmCancelPayment = "确定取消支付吗？";

  private static String getPayMethodsFailed = "获取可用支付方式失败";
  private static String getOrderNoFailed = "获取订单号失败";

  private static String done = "完成";
  private static String payResult = "支付结果";
  private static String paySuccess = "支付成功";
  private static String payCancel = "支付取消";
}
