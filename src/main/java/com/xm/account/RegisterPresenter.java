/*
 * Handles three registration paths: username and password, phone with captcha and a chosen
 * password, and phone with captcha and a generated password. Page switches go through the
 * LoginPageNavigator, and checkPhoneAndCaptcha only checks input locally before the password page
 * is shown. Each request runs on its own thread. Code 0 results go to sendMessage and are handled
 * in dispatchMessage, and other codes reach onResult, which shows the server message as a toast on
 * the UI thread. A successful registration, 1002 or 1004, saves the user to the session and
 * database, fires the SDK login callback, shows the float view and finishes the activity, while
 * 1003 only shows that the captcha was sent.
 */
package com.xm.account;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.xm.api.UserApi;
import com.xm.bean.User;
import com.xm.bean.UserSession;
import com.xm.bean.XMHttpResult;
import com.xm.crypto.CryptoUtil;
import com.xm.sdk.SYRIVIOData;
import com.xm.supers.BasePresenter;
import com.xm.util.DialogHelper;
import com.xm.util.InputValidator;
import com.xm.util.LoginPageNavigator;
import com.xm.util.XMUtils;
import com.xm.widgets.TipsDialog;

import java.util.UUID;

public final class RegisterPresenter extends BasePresenter {

	private LoginPageNavigator pageUtil;

	public RegisterPresenter(Activity context, LoginPageNavigator pageUtil, UserSession session) {
		super(context, pageUtil, session);
		this.pageUtil = (LoginPageNavigator)pageRouter;
	}

	/**
	 * 接收异步任务结果
	 */
	@Override
	protected final void dispatchMessage(Object object, int what) {
		XMHttpResult result = (XMHttpResult)object;
		switch (what) {
		//账号注册接口返回结果
		case 1002:
			// Same sequence as 1004: a newly registered account is treated as logged in straight
			// away.
			User user0 = result.getUser();
			this.saveUserInfo(user0);
			getActivity().mDbManager.save(user0);
			SYRIVIOData.Callback.loginCallback(0,result.getMessage());
			showFloatView();
			getActivity().finish();
			break;
		case 1003:
			showToast(result.getMessage());
			break;
		case 1004:
			User user = result.getUser();
			this.saveUserInfo(user);
			getActivity().mDbManager.save(user);
			SYRIVIOData.Callback.loginCallback(0,result.getMessage());
			showFloatView();
			getActivity().finish();
			break;
		}
	}

	@Override
	protected final void setup() {
		
	}

	@Override
	protected final boolean checkPreconditions() {
		return false;
	}

	/**
	 * Switches to phone registration and swaps the buttons, so the common-registration button is
	 * offered instead of the fast one.
	 */
	public final void showFastRegist() {
		pageUtil.showPage("regist_phone_captcha");
		getActivity().setViewVisibility("xm_regist_fast_bt", View.GONE);
		getActivity().setViewVisibility("xm_regist_common_bt", View.VISIBLE);
	}

	/**
	 * Validates the phone string and the captcha field without any request; the captcha only
	 * reaches the server through submitPhoneRegist.
	 */
	public final void checkPhoneAndCaptcha(EditText phone_et, EditText captcha_et) {
		if(!InputValidator.isValidPhone(phone_et.getText().toString().trim().toLowerCase())){
			XMUtils.showToast(getActivity(), "手机号码无效");;
			return;
		}
		if(!InputValidator.isValidCodeInput(captcha_et)){
			XMUtils.showToast(getActivity(), "验证码无效");
			return;
		}
		pageUtil.showPage("regist_phone_password");
	}
	// 进入普通注册界面
	public final void showCommonRegist() {
		pageUtil.showPage("regist_common");
	}
	/*
	 * 请求失败，回到主线程提示用户。
	 */
	@Override
	protected final void onResult(int what, final XMHttpResult result) {
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				String msg = result.getMessage();
				showToast(msg);
			}
		});
	}

	public final void registerByAccount(EditText ac_et, EditText pw_et) {
		// The username is lowercased before it is validated and sent, so "User_01" registers as
		// "user_01"; the password keeps its case.
		final String username = ac_et.getText().toString().trim().toLowerCase();
		final String password = pw_et.getText().toString().trim();
		// Uses the string-based validators on the already trimmed values, unlike the field-based
		// checks used elsewhere in this class.
		if(!InputValidator.isValidUsername(username)){
			XMUtils.showToast(getActivity(), "帐号不符合要求\n账号由6-20为字母、数字、下划线组成");
			return;
		}
		if(!InputValidator.isValidPassword(password)){
			XMUtils.showToast(getActivity(), "密码不符合要求\n密码由6-20位字母、数字组成");
			return;
		}
		new Thread(new Runnable() {
			public void run() {
				XMHttpResult result = UserApi.getInstance().registerByUsername(username, password);
				if (result.getCode() == 0) {
					sendMessage(result, 1002);
				} else {
					onResult(1002, result);
				}
			}
		}).start();
	
	}

	// 发送注册手机验证码
	public final void requestRegistCaptcha(EditText phone_captcha_et) {
		// Only trimmed, not lowercased; the same string that isValidPhone accepts is the one sent
		// to sendCaptcha.
		final String phone = phone_captcha_et.getText().toString().trim();
		if(!InputValidator.isValidPhone(phone)){
			XMUtils.showToast(getActivity(), "手机号码无效");
			return;
		}

		new Thread(new Runnable() {
			public void run() {
				XMHttpResult result = UserApi.getInstance().sendCaptcha(phone);
				if (result.getCode() == 0) {
					sendMessage(result, 1003);
				} else {
					onResult(1003, result);
				}
			}
		}).start();

	}

	public final void submitPhoneRegist(EditText reg_phone_captcha,EditText reg_phone_captcha_et, EditText reg_phone_password_et, EditText reg_phone_password2_et) {
		final String phone = reg_phone_captcha.getText().toString().trim();
		final String captcha = reg_phone_captcha_et.getText().toString().trim();
		final String password = reg_phone_password_et.getText().toString().trim();
		// Only the password is validated here, and must match its confirmation. Phone and captcha
		// are sent as read.
		if(!InputValidator.isValidPasswordInput(reg_phone_password_et)){
			XMUtils.showToast(getActivity(), "密码不符合要求\n密码由6-20位字母、数字组成");
			return;
		}
		if(!password.equals(reg_phone_password2_et.getText().toString().trim())){
			XMUtils.showToast(getActivity(), "两次密码不相同");
			return;
		}
		new Thread(new Runnable() {
			public void run() {
				XMHttpResult result = UserApi.getInstance().registerByPhone(phone,captcha,password);
				if (result.getCode() == 0) {
					sendMessage(result, 1004);
				}else{
					onResult(1004, result);
				}
			}
		}).start();
	}

	/**
	 * Registers without a chosen password. A tips dialog asks first, only onContinue sends a
	 * request, and cancelling leaves everything unchanged.
	 */
	public final void showCaptchaVerify(final EditText usernameEt, final EditText captchaEt) {
		DialogHelper.showTips(getActivity(), new TipsDialog.Listener() {

			@Override
			public void onCancel() {

			}

			@Override
			public void onContinue() {

				// Phone and captcha are read when the user continues, not when the dialog opens,
				// and they are sent without validation.
				final String phone = usernameEt.getText().toString().trim();
				final String captcha = captchaEt.getText().toString().trim();
				// 随机生成注册密码
				final String password = CryptoUtil.encrypt(UUID.randomUUID().toString()).substring(22);

				new Thread(new Runnable() {
					public void run() {
						// Shares code 1004 with submitPhoneRegist, so success logs the user in by
						// the same steps in dispatchMessage.
						XMHttpResult result = UserApi.getInstance().registerByPhone(phone,captcha,password);
						if (result.getCode() == 0) {
							sendMessage(result, 1004);
						}else{
							onResult(1004, result);
						}
					}
				}).start();

			}
		});
	
	}


}
