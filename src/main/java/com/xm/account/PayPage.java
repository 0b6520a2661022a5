/*
 * Runs the payment screen. setup asks the server which payment methods are available, and the
 * answer hides the options that are off. Alipay, WeChat H5 and card-key payments each start an
 * order on a worker thread. On code 0 the result goes to sendMessage with a type number equal to
 * the @Priority value of one private handler (1101, 1102, 1103, 1105, 1106, 1109); failures go to
 * onResult. Alipay flows in order: create order, run PayTask, check status, query the order on the
 * server, report through the SDK pay callback, then finishPay. orderId and payResultMap carry data
 * between these steps.
 */
package com.xm.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.xm.annotation.Priority;
import com.xm.api.PayApi;
import com.xm.bean.PayResult;
import com.xm.bean.UserSession;
import com.xm.bean.XMHttpResult;
import com.xm.bean.XMPayParam;
import com.xm.bean.XMRoleInfo;
import com.xm.sdk.SYRIVIOData;
import com.xm.supers.BaseController;
import com.xm.supers.BasePresenter;
import com.xm.util.DialogHelper;
import com.xm.util.XMUtils;
import com.xm.view.XMPayActivity;
import com.xm.view.XMWebActivity;

import java.util.Map;

public final class PayPage extends BasePresenter {

	/**
	 * Static, unlike the other two flags; setup resets all three before each query.
	 */
	private static boolean aliPayEnabled = false;
	private boolean wxH5Enabled = false;
	private boolean tenPayEnabled = false;

	/**
	 * Set by onOrderCreated or onMwebOrder. confirmOrder and the pay callbacks read it, so an
	 * order must be created first.
	 */
	private String orderId;
	private String payStatus;
	/**
	 * Written by payV2 on a worker thread and read later by onPayResult.
	 */
	private Map<String, String> payResultMap;
	private String payReferer;
	private String payChannel;
	private String spayEnabled;

	public PayPage(Activity context, BaseController pageRouter, UserSession mSession) {
		super(context, null, mSession);
		
	}

	/**
	 * 前置条件
	 */
	@Override
	protected final boolean checkPreconditions() {

		// Always returns false.
		return false;
	}

	/**
	 * 支付请求
	 * @param param
	 * @param mRoleInfo
	 */
	public void requestPayment(final XMPayParam param,
			final XMRoleInfo mRoleInfo) {
		// 2.显示加载框
		new Thread(new Runnable() {

			@Override
			public void run() {
				DialogHelper.showLoading(getActivity(), "加载中...", false);
				// 3.请求API
				XMHttpResult result = PayApi.getInstance()
						.createAlipayOrder(param, mRoleInfo);
				// 4.关闭加载框
				DialogHelper.dismissLoading(getActivity());
				// 5.处理结果
				if (result.getCode() == 0) {
					// Code 0 goes to onOrderCreated through type 1102; failure shows a toast in
					// onResult.
					sendMessage(result, 1102);
				} else {
					onResult(1102, result);
				}
			}

		}).start();
	}

	/**
	 * 处理订单创建结果
	 * 
	 * @param msg
	 */
	@Priority(priority = 1102)
	private void onOrderCreated(Object msg) {
		final XMHttpResult result = (XMHttpResult) msg;
		// The response data is JSON holding order_id and order_info; order_info is passed to
		// Alipay unchanged.
		JSONObject jsonObject = JSON.parseObject(result.getData());
		orderId = jsonObject.getString("order_id");
		String orderInfo = jsonObject.getString("order_info");
		final String signedOrderInfo = orderInfo;

		new Thread(new Runnable() {

			@Override
			public void run() {
				// payV2 blocks until the user finishes, so it runs on its own thread.
				PayTask aliPay = new PayTask(getActivity());
				payResultMap = aliPay.payV2(signedOrderInfo, true);
				// An empty result only signals type 1103; the real outcome is read from
				// payResultMap.
				XMHttpResult payResult = new XMHttpResult();
				sendMessage(payResult, 1103);
			}
		}).start();

	}

	/**
	 * 处理支付结果
	 * 
	 * @param msg
	 */
	@Priority(priority = 1103)
	private void onPayResult(Object msg) {
		XMHttpResult result = (XMHttpResult) msg;
		int resultCode = result.getCode();
		PayResult payResult = new PayResult(payResultMap);

		// 获取返回结果
		payResult.getResult();

		String resultStatus = payResult.getResultStatus();
		// Only status "9000" leads on to the server query. Any other status reports code 1 with
		// the order id and closes the activity.
		if (TextUtils.equals(resultStatus, "9000")) {

			// 向服务器确认订单状态后再回调
			confirmOrder();

		} else {
			SYRIVIOData.Callback.payCallback(1, orderId);

			finishPay();
		}

	}

	/**
	 * 调用微信统一下单接口
	 * 
	 * @param reqParam
	 *            商品购买信息
	 */
	public void createWechatOrder(final XMPayParam reqParam,
			final XMRoleInfo mRoleInfo) {
		/* 显示加载框 */
		new Thread(new Runnable() {
			@Override
			public void run() {
				DialogHelper.showLoading(getActivity(), "加载中...", false);
				/* 请求API */
				XMHttpResult result = PayApi.getInstance()
						.createWechatOrder(reqParam, mRoleInfo);
				/* 关闭加载框 */
				DialogHelper.dismissLoading(getActivity());
				/* 处理结果 */
				if (result.getCode() == 0) {
					sendMessage(result, 1105);
				} else {
					onResult(1105, result);
				}
			}
		}).start();
	}

	/**
	 * 微信H5支付
	 * 
	 * @param msg
	 */
	@Priority(priority = 1105)
	private void onMwebOrder(Object msg) {
		XMHttpResult result = (XMHttpResult) msg;
		final JSONObject jsonObject = JSON.parseObject(result.getData());
		// Stored so later callbacks have the order id.
		this.orderId = jsonObject.getString("order_id");

		/* 打开网页调用支付 */
		Context activityContext = this.context;
		String currentOrderId = orderId;
		String mwebUrl = jsonObject.getString("mweb_url");
		String referer = jsonObject.getString("Referer");
		// The web page receives page_from 2 and a JSON page_params with the order id, URL and
		// referer, and starts for request code 101. The referer is read from the key "Referer" and
		// stored as "referer". context must be an XMPayActivity for this cast.
		Intent intent = new Intent();
		intent.putExtra("page_from", 2);
		JSONObject pageParams = new JSONObject();
		pageParams.put("order_id", currentOrderId);
		pageParams.put("mweb_url", mwebUrl);
		pageParams.put("referer", referer);
		intent.putExtra("page_params", pageParams.toJSONString());
		intent.setClass(activityContext, XMWebActivity.class);
		((XMPayActivity) activityContext).startActivityForResult(intent, 101);
	}

	/**
	 * 确认订单
	 */
	public void confirmOrder() {
		// 2.显示加载框
		new Thread(new Runnable() {

			@Override
			public void run() {
				DialogHelper.showLoading(getActivity(), "正在查询支付结果...", false);
				// 3.请求API
				XMHttpResult result = PayApi.getInstance().queryOrder(
						orderId);
				// 4.关闭加载框
				DialogHelper.dismissLoading(getActivity());
				// 5.处理结果
				if (result.getCode() == 0) {
					sendMessage(result, 1106);
				} else {
					onResult(1106, result);
				}
			}

		}).start();
	}

	/**
	 * 点卡支付提交
	 */
	public void submitCdKey(EditText mCDKEYEt, LinearLayout mCDKEYLl) {
		// An empty key shows the mCDKEYLl layout instead of submitting.
		if (TextUtils.isEmpty(mCDKEYEt.getText().toString().trim())) {
			mCDKEYLl.setVisibility(View.VISIBLE);
		} else {
			final String cdKey = mCDKEYEt.getText().toString().trim();
			// 2.显示加载框
			new Thread(new Runnable() {

				@Override
				public void run() {
					DialogHelper.showLoading(getActivity(), "加载中...", false);
					// 3.请求API
					XMHttpResult result = PayApi.getInstance().submitCdKey(
							cdKey, SYRIVIOData.payParam.price);
					// 4.关闭加载框
					DialogHelper.dismissLoading(getActivity());
					// 5.处理结果
					if (result.getCode() == 0) {
						sendMessage(result, 1109);
					} else {
						onResult(1109, result);
					}
				}

			}).start();
		}
	}

	/**
	 * 点卡结果
	 */
	@Priority(priority = 1109)
	private void onCdKeyResult(Object msg) {
		XMHttpResult result = (XMHttpResult) msg;
		JSONObject jsonObject = JSON.parseObject(result.getData());
		final float price = jsonObject.getFloatValue("price");
		// Succeeds only if the returned price equals the requested price exactly (float ==).
		// Otherwise nothing is reported and the activity stays open.
		if (SYRIVIOData.payParam.price == price) {

			SYRIVIOData.Callback.payCallback(0, "CDKEY");

			finishPay();
		}

	}

	@Priority(priority = 1106)
	private void onQueryResult(Object msg) {
		XMHttpResult result = (XMHttpResult) msg;

		JSONObject jsonObject = JSON.parseObject(result.getData());

		String status = jsonObject.getString("status");

		// Case-insensitive match. TRADE_SUCCESS reports code 0 and anything else code 1; both
		// paths then close through finishPay.
		if (status.equalsIgnoreCase("TRADE_SUCCESS")) {

			SYRIVIOData.Callback.payCallback(0, orderId);

		} else {

			SYRIVIOData.Callback.payCallback(1, orderId);

		}

		finishPay();
	}

	/**
	 * Every finished payment passes here, so SYRIVIOData.mPaying is cleared before the activity
	 * closes.
	 */
	private void finishPay() {
		SYRIVIOData.mPaying = false;
		getActivity().finish();
	}

	@Override
	protected final void setup() {
		// Cleared before each query so a flag left true by an earlier run does not survive.
		aliPayEnabled = false;
		wxH5Enabled = false;
		tenPayEnabled = false;
		// 3.请求API
		new Thread(new Runnable() {

			@Override
			public void run() {
				// 2.显示加载框
				DialogHelper.showLoading(getActivity(), "加载中...", false);
				XMHttpResult result = PayApi.getInstance()
						.queryProducts();
				// 4.关闭加载框
				DialogHelper.dismissLoading(getActivity());
				// 5.处理结果
				if (result.getCode() == 0) {
					sendMessage(result, 1101);
				} else {
					onResult(1101, result);
				}
			}

		}).start();

	}

	@Priority(priority = 1101)
	private void onPayMethods(Object msg) {
		XMHttpResult result = (XMHttpResult) msg;
		// With empty data nothing is hidden, so all options stay visible.
		if (!TextUtils.isEmpty(result.getData())) {
			JSONObject jsonObject = JSON.parseObject(result.getData());
			String aliPay = jsonObject.getString("alipay");

			// Only the exact string "1" enables a method. The value 8 passed below equals
			// View.GONE.
			if (aliPay != null && "1".equals(aliPay)) {
				aliPayEnabled = true;
			}

			jsonObject.getString("spay");

			String wxPay = jsonObject.getString("wxh5pay");
			if (wxPay != null && "1".equals(wxPay)) {
				wxH5Enabled = true;
			}

			String tenPay = jsonObject.getString("tenpay");

			if (tenPay != null && "1".equals(tenPay)) {
				tenPayEnabled = true;
			}

			if (!aliPayEnabled) {
				((XMPayActivity) context).setViewVisibility("xm_include_ali_pay", 8);
			}

			if (!wxH5Enabled) {
				((XMPayActivity) context).setViewVisibility("xm_include_wx_h5", 8);
			}

			if (!tenPayEnabled) {
				((XMPayActivity) context).setViewVisibility("xm_include_wechat_app", 8);
			}

		}
	}

	/**
	 * Runs on worker threads, so the views and the callback are changed on the UI thread.
	 */
	@Override
	protected final void onResult(final int code, final XMHttpResult result) {
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// 1101 hides all three options. 1106 reports a failed payment and closes. 1102,
				// 1105 and 1109 only show a toast, and other codes do nothing.
				switch (code) {
				case 1101:
					XMUtils.showToast(getActivity(), "获取可用支付方式失败");
					((XMPayActivity) context).setViewVisibility("xm_include_ali_pay", 8);
					((XMPayActivity) context).setViewVisibility("xm_include_wx_h5", 8);
					((XMPayActivity) context).setViewVisibility("xm_include_wechat_app", 8);
					break;

				case 1102:
					XMUtils.showToast(getActivity(), "获取订单号失败");
					break;
				case 1106:
					//失败
					SYRIVIOData.Callback.payCallback(1, orderId);

					finishPay();
					break;

				case 1105:
					XMUtils.showToast(getActivity(), "获取订单号失败");
					break;

				case 1109:
					XMUtils.showToast(getActivity(), result.getMessage());
					break;

				}
			}
		});
	}
}
