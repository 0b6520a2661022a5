/*
 * Holds the logic behind the login screen: password login, token login with a saved account, and a
 * dropdown of saved accounts. Each login runs its API call on a new thread and shows a loading
 * dialog during the call. A zero result code is passed through sendMessage with type 1001 or 1005
 * into dispatchMessage. Any other code goes to onResult, which moves to the UI thread to show a
 * toast. The saved account list is loaded once in the constructor and shared by the dropdown and
 * its adapter, and the adapter can delete entries from both the list and the account store.
 */
package com.xm.account;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.xm.account2.AccountDao;
import com.xm.api.UserApi;
import com.xm.bean.User;
import com.xm.bean.UserSession;
import com.xm.bean.XMHttpResult;
import com.xm.sdk.SYRIVIOData;
import com.xm.supers.BasePresenter;
import com.xm.util.DialogHelper;
import com.xm.util.InputValidator;
import com.xm.util.LoginPageNavigator;
import com.xm.util.ResourceUtil;

import java.util.ArrayList;

/**
 * info:用户登录
 */
public final class LoginPage extends BasePresenter {

	/**
	 * Assigned only in showUserList, so the adapter's click handlers can dismiss it only after the
	 * dropdown has been shown once.
	 */
	private PopupWindow popupWindow;
	/**
	 * Loaded once at construction and shrunk by the adapter's delete button; it is not reloaded
	 * after a login.
	 */
	private ArrayList<User> userList;
	private LoginPageNavigator pageUtil;

	public LoginPage(Activity context, LoginPageNavigator pageUtil,
			UserSession mSession) {
		super(context, pageUtil, mSession);

		userList = AccountDao.getInstance(this.context).loadAll();
        // pageRouter is inherited, and this cast expects it to be a LoginPageNavigator so that
        // showLoginOriginal is reachable.
        this.pageUtil = (LoginPageNavigator) pageRouter;

	}

	/**
	 * 消息分发
	 */
	@Override
	protected final void dispatchMessage(Object msg, int msgType) {
		XMHttpResult result = (XMHttpResult) msg;
		// Types 1001 (password) and 1005 (token) are handled the same way: store the user, persist
		// it, report code 0 to the SDK login callback, show the float view, then close the
		// activity. Other types are ignored.
		switch (msgType) {
		case 1001: {
			User user = result.getUser();
			saveUserInfo(user);
			getActivity().mDbManager.save(user);
			SYRIVIOData.Callback.loginCallback(0, result.getMessage());
			showFloatView();
			getActivity().finish();
		}
			break;
		case 1005: {
			User user = result.getUser();
			saveUserInfo(user);
			getActivity().mDbManager.save(user);
			SYRIVIOData.Callback.loginCallback(0, result.getMessage());
			showFloatView();
			getActivity().finish();
		}
			break;
		}
	}

	@Override
	protected final boolean checkPreconditions() {

		// Always returns false.
		return false;
	}

	@Override
	protected final void setup() {

	}

	/**
	 * 处理结果请求
	 */
	@Override
	protected final void onResult(final int code, final XMHttpResult result) {
		// Called from the worker threads, so the UI work is posted to the UI thread. A failed
		// token login (1005) also switches to the original login page; every code ends with the
		// server message as a toast.
		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				switch (code) {

				case 1005:
					pageUtil.showLoginOriginal();
					break;
				}

				String message = result.getMessage();
				showToast(message);
			}
		});
	}

	/**
	 * 通过密码登录
	 */
	public void loginWithPassword(EditText mLoginNormalUsernameEt,
			EditText mLoginNormalPasswordEt) {
		// The username is trimmed and lowercased, so " Alice " becomes "alice". The password is
		// only trimmed and keeps its case.
		final String username = mLoginNormalUsernameEt.getText().toString()
				.trim().toLowerCase();
		final String password = mLoginNormalPasswordEt.getText().toString()
				.trim();
		// 1.验证输入
		if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
			showToast("帐号或密码不能为空");
			return;
		}

		// The validators receive the EditText widgets, not the trimmed strings built above.
		if (!InputValidator.isValidUsernameInput(mLoginNormalUsernameEt)) {
			focusView(mLoginNormalUsernameEt);
			showToast("帐号不符合要求\n账号由6-20为字母、数字、下划线组成");
			return;
		}
		if (!InputValidator.isValidPasswordInput(mLoginNormalPasswordEt)) {
			focusView(mLoginNormalPasswordEt);
			showToast("密码不符合要求\n密码由6-20位字母、数字组成");
			return;
		}
		// 2.显示加载框
		new Thread(new Runnable() {

			@Override
			public void run() {
				// The dialog is shown from the worker thread and dismissed after the blocking
				// login call returns.
				DialogHelper.showLoading(getActivity(), "加载中...", false);
				// 3.请求API
				XMHttpResult result = UserApi.getInstance().login(
						username, password);
				// 4.关闭加载框
				DialogHelper.dismissLoading(getActivity());
				// 5.处理结果
				if (result.getCode() == 0) {
					// Code 0 means success and goes to dispatchMessage as 1001; any other code
					// goes to onResult with the same type.
					sendMessage(result, 1001);
				} else {
					onResult(1001, result);
				}
			}

		}).start();
	}

	private static void focusView(EditText v) {
		v.requestFocus();
	}

	/**
	 * 通过token登录
	 */
	public void loginWithToken(TextView mTokenLoginUsernameTv) {
		final String username = mTokenLoginUsernameTv.getText().toString()
				.trim().toLowerCase();
		// The uid and token sent come from the stored account that matches the displayed name, not
		// from typed input.
		final User user = AccountDao.getInstance(context)
				.findByUsername(username);
		// 2.启动加载框
		new Thread(new Runnable() {

			@Override
			public void run() {
				DialogHelper.showLoading(getActivity(), "加载中...", false);
				XMHttpResult result = UserApi.getInstance()
						.loginWithToken(user.uid, user.token);
				// 4.关闭加载框
				DialogHelper.dismissLoading(getActivity());
				// 5.处理结果
				if (result.getCode() == 0) {
					sendMessage(result, 1005);
				} else {
					onResult(1005, result);
				}
			}

		}).start();
	}

	/**
	 * 显示用户列表
	 */
	public void showUserList(final TextView mTokenLoginUsernameTv,
			ImageView mTokenLoginUserListIv, LinearLayout mTokenLoginUsernameLl) {
		// With no saved accounts nothing happens and popupWindow stays unassigned.
		if (userList.size() > 0) {
			// The arrow shows the up icon while the list is open; the adapter's handlers set it
			// back to the down icon.
			mTokenLoginUserListIv.setBackgroundResource(ResourceUtil
					.getIdentifier(context, "drawable", "xm_icon_up"));
			ListView listView = new ListView(context);
			listView.setAdapter(new UserListAdapter(mTokenLoginUsernameTv,
					mTokenLoginUserListIv));
			// The popup is as wide as the username row, focusable, and opens 1 px below that row.
			popupWindow = new PopupWindow(listView,
					mTokenLoginUsernameLl.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT,
					true);
			popupWindow.showAsDropDown(mTokenLoginUsernameLl, 0, 1);
		}
	}

	/**
	 * Caches a row's two child views so findViewById runs only when a row is first inflated.
	 */
	final class ViewHolder {
		public TextView usernameTv;
		public ImageView closeIv;

	}

	/**
	 * 登录记录列表的Adapter
	 */
	final class UserListAdapter extends BaseAdapter {
		/**
		 * These are the login box's views, not the row's, so row clicks can update the box and the
		 * arrow.
		 */
		private TextView usernameTv;
		private ImageView arrowIv;

		public UserListAdapter(TextView tokenLoginUsernameTv,
				ImageView tokenLoginUserListIv) {
			this.arrowIv = tokenLoginUserListIv;
			this.usernameTv = tokenLoginUsernameTv;
		}

		@Override
		public int getCount() {
			return userList.size();
		}

		@Override
		public Object getItem(int position) {
			return userList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			if (convertView == null) {
				convertView = View.inflate(
						context,
						ResourceUtil.getIdentifier(context, "layout",
								"xm_layout_item_userlist"), null);
				ViewHolder viewHolder = new ViewHolder();
				viewHolder.usernameTv = (TextView) convertView
						.findViewById(ResourceUtil.getIdentifier(context,"id", "xm_userlist_username_tv"));
				viewHolder.closeIv = (ImageView) convertView
						.findViewById(ResourceUtil.getIdentifier(context,"id", "xm_userlist_close_iv"));
				// The close icon is given the arrow icon's width, and only when the row is first
				// inflated.
				viewHolder.closeIv.getLayoutParams().width = arrowIv.getWidth();
				convertView.setTag(viewHolder);
			}
			ViewHolder holder = (ViewHolder) convertView.getTag();
			holder.usernameTv.setText(userList.get(position).username);
			// Listeners are attached on every bind so they capture the current position; a
			// recycled row would otherwise act on an old index.
			holder.closeIv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// 删除数据库中的帐号信息
					AccountDao.getInstance(context).deleteByUsername(
							userList.get(position).username);
					// The account is removed from the store and the in-memory list;
					// notifyDataSetChanged rebinds the rows so each listener gets its new
					// position.
					userList.remove(position);
					notifyDataSetChanged();

					// When the last account is deleted, the arrow is reset, the popup closed, the
					// name cleared and the original login page shown. Otherwise the first
					// remaining account is displayed, so deleting "bob" from [alice, bob] shows
					// "alice".
					if (userList.size() == 0) {
						arrowIv.setBackgroundResource(ResourceUtil
								.getIdentifier(context, "drawable",
										"xm_icon_down"));
						popupWindow.dismiss();
						usernameTv.setText("");
						// 跳转到原始登录界面
						pageUtil.showLoginOriginal();
					} else {
						// 把下一个帐号的帐号信息显示到登录框
						usernameTv.setText(userList.get(0).username);
					}

				}
			});

			holder.usernameTv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Picking a row copies its name into the login box, closes the popup and
					// resets the arrow icon.
					usernameTv.setText(userList.get(position).username);
					popupWindow.dismiss();
					arrowIv.setBackgroundResource(ResourceUtil.getIdentifier(
							context, "drawable", "xm_icon_down"));
				}
			});

			return convertView;
		}

	}

}
