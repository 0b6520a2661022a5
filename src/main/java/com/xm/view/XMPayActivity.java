/*
 * Shows the order being paid for (game, product, price) and a customer-service line, then turns
 * taps on the payment rows into calls on one PayPage built in initData. Order and role data come
 * from static fields on SYRIVIOData, and SYRIVIOData.mPaying is raised on entry and lowered when
 * the user confirms cancelling. The back key is ignored; the back icon opens a confirm dialog
 * whose continue path finishes the screen and reports code 1102 through SYRIVIOData.Callback. An
 * activity result with request code 101 asks the PayPage to confirm the order.
 */
package com.xm.view;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xm.account.PayPage;
import com.xm.bean.UserSession;
import com.xm.util.DialogHelper;
import com.xm.util.ResourceUtil;
import com.xm.sdk.SYRIVIOData;
import com.xm.supers.XMSuperActivity;
import com.xm.widgets.TipsDialog;
import com.xm.widgets.XMAutoMarqueeTextView;

/**
 * 支付页面
 */
public class XMPayActivity extends XMSuperActivity implements DialogInterface.OnClickListener {
	/**
	 * Static and public, so it outlives this screen; XMEmptyActivity sets it back to false.
	 */
	public static boolean isWechatAppPay = false;

	private ImageView mPayBack;
	private LinearLayout mAliLayout;
	private LinearLayout mLianlianLayout;
	private LinearLayout mWechatAppLayout;

	private TextView mGameNameTv;
	private TextView mProductNameTv;
	private TextView mPriceTv;
	private XMAutoMarqueeTextView mServiceNoticeTv;

	private LinearLayout mCDKEYLl;
	private EditText mCDKEYEt;

	private PayPage mPayProcessor;

	/**
	 * Number of taps on the price text during this screen's lifetime; nothing in this class resets
	 * it.
	 */
	private int count = 0;

	@Override
	protected void initView() {
		mAliLayout = getView("xm_pay_layout_ali_ll");
		mLianlianLayout = getView("xm_pay_layout_wechat_h5_ll");
		mWechatAppLayout = getView("xm_pay_layout_wechat_app_ll");
		mPayBack = getView("xm_pay_back");
		mGameNameTv = getView("xm_pay_game_name_tv");
		mProductNameTv = getView("xm_pay_product_name_tv");
		mPriceTv = getView("xm_pay_price_tv");
		mServiceNoticeTv = getView("xm_pay_notice_tv");

		// 兑换码相关
		mCDKEYLl = getView("xm_pay_cdkey_ll");
		mCDKEYEt = getView("xm_pay_cdkey_et");
	}

	@Override
	protected void initData() {
		// Needs initView to have run first, since it writes into the views found there.
		SYRIVIOData.mPaying = true;
		mPayProcessor = new PayPage(mContext, null, UserSession.getInstance());
		// 填写游戏名、商品名、商品金额
		mGameNameTv.setText(SYRIVIOData.payParam.gameName);
		mProductNameTv.setText(SYRIVIOData.payParam.productName);
		// For a price of 6 the text reads "6元".
		mPriceTv.setText(SYRIVIOData.payParam.price + "元");

		// 设置客服信息
		// 电话和QQ都有时都显示，否则只显示有的那一项
		if (SYRIVIOData.ServicePhone != null && !TextUtils.isEmpty(SYRIVIOData.ServicePhone)) {
			if (SYRIVIOData.ServiceQQ != null && !TextUtils.isEmpty(SYRIVIOData.ServiceQQ)) {
				mServiceNoticeTv.setText("客服QQ："
						+ SYRIVIOData.ServiceQQ
						+ "  客服电话:"
						+ SYRIVIOData.ServicePhone + "  "
						+ SYRIVIOData.ServiceNotice);
			} else {
				mServiceNoticeTv.setText("客服电话:"
						+ SYRIVIOData.ServicePhone + "  " + SYRIVIOData.ServiceNotice);
			}
		} else if (SYRIVIOData.ServiceQQ != null && !TextUtils.isEmpty(SYRIVIOData.ServiceQQ)) {
			mServiceNoticeTv.setText("客服QQ："
					+ SYRIVIOData.ServiceQQ + "  " + SYRIVIOData.ServiceNotice);
		} else {
			mServiceNoticeTv.setText(SYRIVIOData.ServiceNotice);
		}
	}

	@Override
	protected void initListener() {
		mPayBack.setOnClickListener(this);
		mAliLayout.setOnClickListener(this);
		mLianlianLayout.setOnClickListener(this);
		mWechatAppLayout.setOnClickListener(this);
		mPriceTv.setOnClickListener(this);
	}

	@Override
	public void onBackPressed() {
		// 屏蔽物理返回键
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == ResourceUtil.getIdentifier(mContext, "id", "xm_pay_back")) {
			DialogHelper.showPayConfirm(mContext, new TipsDialog.Listener() {
				@Override
				public void onContinue() {
					// Cancel is reported only after the paying flag is cleared and finish is
					// requested, with code 1102.
					SYRIVIOData.mPaying = false;
					mContext.finish();
					SYRIVIOData.Callback.payCallback(1102, "支付取消！");
				}

				@Override
				public void onCancel() {
				}
			});
		} else if (id == ResourceUtil.getIdentifier(mContext, "id", "xm_pay_layout_ali_ll")) {
			mPayProcessor.requestPayment(SYRIVIOData.payParam, SYRIVIOData.roleInfo);
		} else if (id == ResourceUtil.getIdentifier(mContext, "id", "xm_pay_layout_wechat_h5_ll")) {
			mPayProcessor.createWechatOrder(SYRIVIOData.payParam, SYRIVIOData.roleInfo);
		} else if (id == ResourceUtil.getIdentifier(mContext, "id", "xm_pay_layout_wechat_app_ll")) {
		} else if (id == ResourceUtil.getIdentifier(mContext, "id", "xm_pay_price_tv")) {
			// The first three taps only count; the fourth and each later tap call submitCdKey with
			// the code field and its container.
			count = count + 1;
			if (count > 3) {
				mPayProcessor.submitCdKey(mCDKEYEt, mCDKEYLl);
			}
		}
	}

	/**
	 * 回调函数
	 *
	 * @param requestCode 请求码
	 * @param resultCode  结果码
	 * @param dataIntent  返回数据
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent dataIntent) {
		// Any result for request 101 leads to confirmOrder, whatever resultCode holds.
		if (requestCode == 101) {
			mPayProcessor.confirmOrder();
		}
	}

	@Override
	public View getLayoutByView() {
		return null;
	}

	@Override
	public int getLayoutById() {
		return ResourceUtil.getIdentifier(mContext, "layout", "xm_layout_pay");
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {

	}

	@Override
	public void setViewVisibility(String id, int state) {
		((View) getView(id)).setVisibility(state);
	}

	@Override
	protected boolean isSetActivityProperty() {
		return false;
	}

	/**
	 * Takes a View so it fits the layout onClick attribute signature, and starts the same payment
	 * request as the Alipay row.
	 */
	public void pay(View view) {
		mPayProcessor.requestPayment(SYRIVIOData.payParam, SYRIVIOData.roleInfo);
	}
}
