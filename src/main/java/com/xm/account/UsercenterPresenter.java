/*
 * Backs the user-centre screen. Each public action validates its fields on the calling thread,
 * then runs one UserApi request on a new thread, with a loading dialog shown before the request
 * and dismissed after it. Code 0 results are passed to sendMessage and handled by dispatchMessage,
 * and other codes go to onResult, which shows the server message as a toast on the UI thread.
 * SYRIVIOData.mUsercenterIsOpen is cleared on every path that finishes the activity. Logout and
 * the 1008 result also clear the UserSession and fire the SDK logout callback.
 */
package com.xm.account;

import android.app.Activity;
import android.widget.EditText;

import com.xm.api.UserApi;
import com.xm.bean.User;
import com.xm.bean.UserSession;
import com.xm.bean.XMHttpResult;
import com.xm.account2.AccountDao;
import com.xm.sdk.SYRIVIOData;
import com.xm.supers.BaseController;
import com.xm.supers.BasePresenter;
import com.xm.util.AccountViewSwitcher;
import com.xm.util.DialogHelper;
import com.xm.util.InputValidator;
import com.xm.util.XMUtils;
import com.xm.view.XMUsercenterActivity;

/**
 * User-centre actions: change password, unbind or bind a phone, send the unbind and bind captchas,
 * close and sign out. Successful results arrive as 1008 to 1012.
 */
public final class UsercenterPresenter extends BasePresenter {

	private AccountViewSwitcher usercenterHelper;
	/**
	 * The controller is only passed to super; this class keeps no navigator of its own.
	 */
	public UsercenterPresenter(Activity context, BaseController pageUtil, UserSession session) {
		super(context, pageUtil, session);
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

	@Override
	protected final void dispatchMessage(Object object, int what) {
		XMHttpResult result = (XMHttpResult)object;
		switch (what) {
		// A successful password change signs the user out: the stored account for that username is
		// deleted, the float view is hidden and the session is cleared before the activity
		// finishes.
		case 1008:
			User user = result.getUser();
			AccountDao.getInstance(context);
			AccountDao.deleteByUsername(user.username);
			hideFloatView();
			UserSession.getInstance().clear();
			getActivity().finish();
			// 退出成功，提示
			XMUtils.showToast(getActivity(), result.getMessage());
			// finish() only schedules the close, so clearing the flag and the SDK logout callback
			// still run after it.
			SYRIVIOData.mUsercenterIsOpen = false;
			SYRIVIOData.Callback.logoutCallback(0, "登出成功！");
			break;
		case 1009:
			showToast(result.getMessage());
			break;
		case 1012:
			showToast(result.getMessage());
			// 继续执行关闭用户中心
		case 1010:
			// Reached both by a successful unbind and, after its toast, by a successful bind
			// through the fall-through above.
			getActivity().finish();
			SYRIVIOData.mUsercenterIsOpen = false;
			break;
		case 1011:
			showToast(result.getMessage());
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

	// 提交修改后的密码
	public final void changePassword(EditText oldPwd_et, EditText newPwd_et) {
		// Both values must pass isValidPassword; a 5-character old password, for example, stops
		// here before any request or loading dialog.
		final String oldPwd = oldPwd_et.getText().toString().trim();
		final String newPwd = newPwd_et.getText().toString().trim();
		if(!InputValidator.isValidPassword(oldPwd)){
			showToast("旧密码不符合要求\n密码由6-20位字母、数字组成");
			return;
		}
		if(!InputValidator.isValidPassword(newPwd)){
			showToast("新密码不符合要求\n密码由6-20位字母、数字组成");
			return;
		}

		new Thread(new Runnable() {

			@Override
			public void run() {
				// The dialog is dismissed as soon as the request returns, before the code is
				// checked, so it closes on success and on failure alike.
				DialogHelper.showLoading(getActivity(), "加载中...", false);
				XMHttpResult result = UserApi.getInstance().changePassword(oldPwd,newPwd);

				DialogHelper.dismissLoading(getActivity());
				if (result.getCode() == 0) {
					sendMessage(result, 1008);
				} else {
					onResult(1008, result);
				}
			}
		}).start();
	}

	// 解绑手机
	public final void unbindPhone(EditText unbind_username_et,EditText unbind_code_et) {
		// Lowercased as in sendUnbindCaptcha, so the captcha request and the unbind carry the same
		// form of the name.
		final String username = unbind_username_et.getText().toString().trim().toLowerCase();
		final String code = unbind_code_et.getText().toString().trim();
		if(!InputValidator.isValidUsernameInput(unbind_username_et)){
			showToast("帐号不符合要求\n账号由6-20为字母、数字、下划线组成");
			return;
		}
		if(!InputValidator.isValidCodeInput(unbind_code_et)){
			showToast("验证码无效");
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				DialogHelper.showLoading(getActivity(), "加载中...", false);
				XMHttpResult result = UserApi.getInstance().unbindPhone(username,code);
				DialogHelper.dismissLoading(getActivity());

				if (result.getCode() == 0) {
					sendMessage(result, 1010);
				} else {
					onResult(1010, result);
				}
			}
		}).start();
	}
	// 绑定、修改手机
	public final void changePhone(EditText phone_et,	EditText verify_code_et) {
		final String phone = phone_et.getText().toString().trim().toLowerCase();
		final String code = verify_code_et.getText().toString().trim();
		if(!InputValidator.isValidPhone(phone)){
			showToast("手机号码无效");
			return;
		}
		if(!InputValidator.isValidCodeInput(verify_code_et)){
			showToast("验证码无效");
			return;
		}


		new Thread(new Runnable() {
			@Override
			public void run() {
				DialogHelper.showLoading(getActivity(), "加载中...", false);
				XMHttpResult result = UserApi.getInstance().bindPhone(phone,code);
				DialogHelper.dismissLoading(getActivity());

				// Success is sent as 1012, which shows the message and then closes the user
				// centre.
				if (result.getCode() == 0) {
					sendMessage(result, 1012);
				} else {
					onResult(1012, result);
				}
			}
		}).start();

	}

	// 解绑手机 发送验证码
	public final void sendUnbindCaptcha(EditText unbind_username_et) {

		final String username = unbind_username_et.getText().toString().trim().toLowerCase();
		if(!InputValidator.isValidUsernameInput(unbind_username_et)){
			showToast("帐号不符合要求\n账号由6-20为字母、数字、下划线组成");
			return;
		}

		new Thread(new Runnable() {
			@Override
			public void run() {
				DialogHelper.showLoading(getActivity(), "加载中...", false);
				XMHttpResult result = UserApi.getInstance().sendUnbindCaptcha(username);
				DialogHelper.dismissLoading(getActivity());
				if (result.getCode() == 0) {
					sendMessage(result, 1009);
				} else {
					onResult(1009, result);
				}
			}
		}).start();
	}

	// 绑定手机 发送验证码
	public final void sendBindCaptcha(final EditText bind_phone_et) {

		// The field is validated with username rules, but its text is sent as the phone. The
		// result comes back as 1011.
		final String phone = bind_phone_et.getText().toString().trim().toLowerCase();
		if(!InputValidator.isValidUsernameInput(bind_phone_et)){
			showToast("帐号不符合要求\n账号由6-20为字母、数字、下划线组成");
			return;
		}

		new Thread(new Runnable() {
			@Override
			public void run() {
				DialogHelper.showLoading(getActivity(), "加载中...", false);
				XMHttpResult result = UserApi.getInstance().sendBindCaptcha(phone);
				DialogHelper.dismissLoading(getActivity());
				if (result.getCode() == 0) {
					sendMessage(result, 1011);
				} else {
					onResult(1011, result);
				}
			}
		}).start();

	}

	// 退出用户中心
	public final void closeUsercenter() {
		// The flag is cleared first; the cast throws ClassCastException if context is not an
		// XMUsercenterActivity.
		SYRIVIOData.mUsercenterIsOpen = false;
		((XMUsercenterActivity) context).finish();
	}

	// 注销退出
	public final void logout() {
		// The session is cleared before the screen closes, and the SDK logout callback fires last
		// with code 0.
		UserSession.getInstance().clear();
		this.closeUsercenter();

		SYRIVIOData.Callback.logoutCallback(0, "注销成功！");
	}



}
