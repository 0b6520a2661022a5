/*
 * Private Chinese text constants for user-facing messages, grouped into network errors, account
 * and password checks, loading and confirmation prompts, payment setup failures and payment
 * outcomes.
 */
package com.xm.config;

public final class UiMessages {

  private static String connectTimeout = "连接超时";
  private static String networkError = "网络异常";
  private static String dateTimeHint = "请正确设置本机系统日期时间后重试！";
  private static String unknownError = "未知错误";
  private static String serverError = "服务器返回异常";

  /**
   * The account and password hints contain a newline, so each one shows as a heading line followed
   * by a line giving the 6 to 20 character rule.
   */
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
  /**
   * Every text in this class also appears in PayResult, so a change made to one copy does not
   * carry over to the other.
   */
  private static String payFailed = "支付失败";
}
