/*
 * Drives password recovery across two pages: a captcha page, where the user requests and enters a
 * reset code, then a password page, where the new password is submitted. Each request runs on its
 * own new thread. A zero result code is handed to sendMessage with the code that dispatchMessage
 * switches on, and any other code goes to onResult, which shows the server message as a toast on
 * the UI thread. A successful reset stores the returned user in the session and the database,
 * reports login success through the SDK callback and finishes the activity.
 */
package com.xm.account;

import android.app.Activity;
import android.widget.EditText;

import com.xm.api.UserApi;
import com.xm.bean.User;
import com.xm.bean.UserSession;
import com.xm.bean.XMHttpResult;
import com.xm.sdk.SYRIVIOData;
import com.xm.supers.BasePresenter;
import com.xm.util.InputValidator;
import com.xm.util.LoginPageNavigator;
import com.xm.util.XMUtils;

public final class GetPwdPresenter extends BasePresenter {

	/**
	 * Read from the inherited pageRouter rather than the constructor argument; the cast throws
	 * ClassCastException if pageRouter is not a LoginPageNavigator.
	 */
	private LoginPageNavigator pageUtil;

	public GetPwdPresenter(Activity context, LoginPageNavigator pageUtil, UserSession session) {
		super(context, pageUtil, session);
		this.pageUtil = (LoginPageNavigator)pageRouter;
	}

	@Override
	protected final void dispatchMessage(Object object, int what) {
		XMHttpResult result = (XMHttpResult)object;
		switch (what) {
		// Captcha sent: only the server message is shown and the user stays on the captcha page.
		case 1007:
			showToast(result.getMessage());
			break;
		case 1006:
			
			User user = result.getUser();
			this.saveUserInfo(user);
			// The user is stored in the session and in the activity's database before the SDK
			// login callback fires and the activity finishes.
			getActivity().mDbManager.save(user);
			// 触发SDK主动回调获取登录信息
			SYRIVIOData.Callback.loginCallback(0,result.getMessage());
			
			showFloatView(); 
			getActivity().finish();
			break;

		}
	}

	@Override
	protected final boolean checkPreconditions() {
		return false;
	}

	@Override
	protected final void setup() {

	}

	public final void showGetPwd() {

		pageUtil.showPage("get_pwd_captcha");
	}

	/**
	 * Local check only, with no request made; the entered code reaches the server later, when
	 * resetPassword sends it with the new password.
	 */
	public final void checkCaptchaStep(EditText getpwd_captcha_username_et, EditText getpwd_captcha_code_et) {

		if(!InputValidator.isValidUsernameInput(getpwd_captcha_username_et)){
			XMUtils.showToast(getActivity(), "帐号不符合要求\n账号由6-20为字母、数字、下划线组成");
			return;
		}
		if(!InputValidator.isValidCodeInput(getpwd_captcha_code_et)){
			XMUtils.showToast(getActivity(), "验证码无效");
			return;
		}

		pageUtil.showPage("get_pwd_password");

	}
	/*
	 * 请求失败，回到主线程提示用户。
	 */
	@Override
	protected final void onResult(int what,final XMHttpResult result) {
		getActivity().runOnUiThread(
				new Runnable() {
					@Override
					public void run() {
						String msg = result.getMessage();
						showToast(msg);
					}
				});

	}

	public final void requestPwdCaptcha(EditText mGetpwdCaptchaUsernameEt) {
		// Lowercased before sending, while resetPassword sends the username only trimmed, so
		// "User_01" is sent here as "user_01" but there as "User_01".
		final String username = mGetpwdCaptchaUsernameEt.getText().toString().trim().toLowerCase();
		if(!InputValidator.isValidUsernameInput(mGetpwdCaptchaUsernameEt)){
			showToast("帐号不符合要求\n账号由6-20为字母、数字、下划线组成");
			return;
		}
		new Thread(new Runnable() {
			public void run() {
				XMHttpResult result = UserApi.getInstance().sendResetPasswordCaptcha(username);
				if (result.getCode() == 0) {
					sendMessage(result, 1007);
				} else {
					onResult(1007, result);
				}
			}
		}).start();
	
	}

	public final void resetPassword(EditText mGetpwdCaptchaUsernameEt,EditText mGetpwdCaptchaCodeEt, EditText mGetpwdPasswordPwd1Et, EditText mGetpwdPasswordPwd2Et) {

		final String username = mGetpwdCaptchaUsernameEt.getText().toString().trim();
		final String captcha = mGetpwdCaptchaCodeEt.getText().toString().trim();
		final String password = mGetpwdPasswordPwd1Et.getText().toString().trim();

		if(!InputValidator.isValidUsernameInput(mGetpwdCaptchaUsernameEt)){
			showToast("帐号不符合要求\n账号由6-20为字母、数字、下划线组成");
			return;
		}
		if(!InputValidator.isValidCodeInput(mGetpwdCaptchaCodeEt)){
			showToast("验证码无效");
			return;
		}
		// All fields must pass, and the new password match its confirmation, before any request
		// is made.
		if(!InputValidator.isValidPasswordInput(mGetpwdPasswordPwd1Et)){
			showToast("密码不符合要求\n密码由6-20位字母、数字组成");
			return;
		}
		if(!password.equals(mGetpwdPasswordPwd2Et.getText().toString().trim())){
			showToast("两次密码不相同");
			return;
		}

		// The UserApi call returns its result synchronously, so it runs off the UI thread; routing
		// matches requestPwdCaptcha, with 1006 in place of 1007.
		new Thread(new Runnable() {
			public void run() {
				XMHttpResult result = UserApi.getInstance().resetPassword(username, password,captcha);
				if (result.getCode() == 0) {
					sendMessage(result, 1006);
				} else {
					onResult(1006, result);
				}
			}
		}).start();

	}



}
