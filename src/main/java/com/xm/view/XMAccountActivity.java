/*
 * Login and registration screen: one layout holds seven page roots that LoginPageNavigator
 * switches between, and three presenters (LoginPage, RegisterPresenter, GetPwdPresenter) share
 * that navigator and the UserSession singleton. initView binds widgets by resource name, and
 * initData builds the page map and presenters, shows the saved-account page when AccountDao holds
 * users and fills the service notice. onClick forwards each button to a presenter together with
 * the fields it reads. Back leaves only when cancelling is allowed and the login page shows,
 * reporting 1005 to the login callback first.
 */
package com.xm.view;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.xm.account.GetPwdPresenter;
import com.xm.account.LoginPage;
import com.xm.account.RegisterPresenter;
import com.xm.bean.User;
import com.xm.bean.UserSession;
import com.xm.sdk.SYRIVIOData;
import com.xm.supers.XMSuperActivity;
import com.xm.util.LoginPageNavigator;
import com.xm.util.ResourceUtil;
import com.xm.util.ScreenUtil;
import com.xm.widgets.XMAutoMarqueeTextView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 登录内容的activity，主要解析界面的内容。
 */
public class XMAccountActivity extends XMSuperActivity {
	/**
	 * One root per page; initData registers them with the navigator under page-name keys.
	 */
	private View mRootLoginOriginal;
	private View mRootLoginRecord;
	private View mRootRegistCaptcha;
	private View mRootRegistPassword;
	private View mRootGetpwdCaptcha;
	private View mRootGetpwdPassword;
	private View mRootRegistCommon;
	
	/**
	 * Fields for phone registration: phone number, captcha and the password typed twice.
	 */
	private EditText mRegistUsernameEt;
	private EditText mRegistCaptchaEt;
	private EditText mRegistPassword1Et;
	private EditText mRegistPassword2Et;
	private Button mRegistGetCaptchaBt;
	private Button mRegistPasswordComfrimBt;
	private Button mRegistIgnorePasswordBt;

	/**
	 * Account-name registration with a single password field.
	 */
	private Button mRegistCommonBt;
	private EditText mRegistCommonUsernameEt;
	private EditText mRegistCommonPasswordEt;
	private Button mRegistCommonComfrimBt;

	private Button mRegistFastBt;
	private Button mForgetPwdBt;
	private Button mGetpwdCaptchaNextBt;
	private Button mRegistCaptchaNextBt;
	private RelativeLayout mBackRl;
	private EditText mGetpwdCaptchaUsernameEt;
	private EditText mGetpwdCaptchaCodeEt;
	private Button mGetpwdCaptchaGetCaptchaBt;
	private Button mGetpwdPasswordComfrimBt;
	private EditText mGetpwdPasswordPwd1Et;
	private EditText mGetpwdPasswordPwd2Et;

	/**
	 * Username/password login.
	 */
	private Button mNormalLoginBt;
	private Button mTokenLoginComfrimBt;
	private EditText mNormalLoginUsernameEt;
	private EditText mNormalLoginPasswordEt;

	/**
	 * Saved-account login: a shown username plus the arrow row and icon that open the user list.
	 */
	private LinearLayout mTokenLoginUsernameLl;
	private TextView mTokenLoginUsernameTv;
	private LinearLayout mTokenLoginUserListLl;
	private ImageView mTokenLoginUserListIv;

	private LoginPageNavigator mPageUtil;

	private XMAutoMarqueeTextView mServiceNoticeTv;

	/**
	 * Built in initData with the same navigator, so any presenter's page change shows in the
	 * others.
	 */
	private RegisterPresenter mRegistProcessor;
	private LoginPage mLoginProcessor;
	private GetPwdPresenter mResetProcessor;

	@Override
	protected void initView() {
		View root = getView("xm_root_login_activity");
		// The screen size is initialised before the root layout is adjusted to it.
		ScreenUtil.initScreenSize(mContext);
		ScreenUtil.applyLayoutSize(root);

		// Each name must exist as an id in xm_layout_account; the field type decides the cast, so
		// a mismatched view type throws here.
		mRootLoginOriginal = getView("xm_root_login_original");
		mRootLoginRecord = getView("xm_root_login_record");
		mRootRegistCaptcha = getView("xm_root_regist_captcha");
		mRootRegistPassword = getView("xm_root_regist_password");
		mRootGetpwdCaptcha = getView("xm_root_getpwd_captcha");
		mRootGetpwdPassword = getView("xm_root_getpwd_password");
		mRootRegistCommon = getView("xm_root_regist_common");


		mNormalLoginBt = getView("xm_login_first_bt");
		mRegistFastBt = getView("xm_regist_fast_bt");
		mForgetPwdBt = getView("xm_forget_password_bt");
		mGetpwdCaptchaNextBt = getView("xm_getpwd_next_bt");
		mRegistCaptchaNextBt = getView("xm_regist_next_bt");
		mRegistCommonBt = getView("xm_regist_common_bt");
		mServiceNoticeTv = getView("xm_notice_tv");
		mBackRl = getView("xm_back_rl");

		mNormalLoginUsernameEt = getView("xm_login_normal_username_et");
		mNormalLoginPasswordEt = getView("xm_login_normal_password_et");

		mTokenLoginUsernameLl = getView("xm_login_record_username_ll");
		mTokenLoginUsernameTv = getView("xm_login_record_username_tv");
		mTokenLoginUserListLl = getView("xm_login_record_arrow_ll");
		mTokenLoginUserListIv = getView("xm_login_record_arrow_iv");
		mTokenLoginComfrimBt = getView("xm_login_record_comfrim_bt");

		mGetpwdCaptchaUsernameEt = getView("xm_getpwd_captcha_username_et");
		mGetpwdCaptchaCodeEt = getView("xm_getpwd_captcha_code_et");
		mGetpwdCaptchaGetCaptchaBt = getView("xm_getpwd_captcha_getcaptcha_bt");

		mGetpwdPasswordComfrimBt = getView("xm_getpwd_comfrim_bt");
		mGetpwdPasswordPwd1Et = getView("xm_getpwd_password1_et");
		mGetpwdPasswordPwd2Et = getView("xm_getpwd_password2_et");

		mRegistCommonComfrimBt = getView("xm_regist_common_comfrim_bt");
		mRegistCommonUsernameEt = getView("xm_regist_common_username_et");
		mRegistCommonPasswordEt = getView("xm_regist_common_password_et");

		mRegistGetCaptchaBt = getView("xm_regist_get_captcha_bt");
		mRegistUsernameEt = getView("xm_regist_phone_username_et");
		mRegistCaptchaEt = getView("xm_regist_phone_captcah_et");
		mRegistPassword1Et = getView("xm_regist_phone_password1_et");
		mRegistPassword2Et = getView("xm_regist_phone_password2_et");
		mRegistPasswordComfrimBt  = getView("xm_regist_comfrim_bt");
		mRegistIgnorePasswordBt = getView("xm_regist_ignore_bt");
	}

	@Override
	protected void initData() {
		HashMap<String, View> views = new HashMap<String, View>();
		// Each page root is registered with the navigator before the presenters are created, so
		// they get a navigator that already holds every page.
		views.put("Login_original", mRootLoginOriginal);
		views.put("login_record", mRootLoginRecord);
		views.put("regist_common", mRootRegistCommon);
		views.put("regist_phone_captcha", mRootRegistCaptcha);
		views.put("regist_phone_password", mRootRegistPassword);
		views.put("get_pwd_captcha", mRootGetpwdCaptcha);
		views.put("get_pwd_password", mRootGetpwdPassword);
		mPageUtil = new LoginPageNavigator(mContext);
		mPageUtil.setPageViews(views);

		mLoginProcessor = new LoginPage(mContext, mPageUtil, UserSession.getInstance());
		mRegistProcessor = new RegisterPresenter(mContext, mPageUtil, UserSession.getInstance());
		mResetProcessor = new GetPwdPresenter(mContext, mPageUtil, UserSession.getInstance());

		// Only the first stored user is shown; an empty list keeps the default page.
		ArrayList<User> users = mDbManager.loadAll();
		if(users.size()!=0){
			mPageUtil.showLoginRecord();
			mTokenLoginUsernameTv.setText(users.get(0).username);
		}


		// Only QQ set prints the QQ label, only phone set prints the phone label; the third branch
		// therefore runs only when both are set, and with neither the notice shows alone. E.g. QQ
		// "123" with an empty phone gives "客服QQ：123  " followed by the notice.
		if((SYRIVIOData.ServicePhone==null||TextUtils.isEmpty(SYRIVIOData.ServicePhone))
				&&(SYRIVIOData.ServiceQQ!=null&&!TextUtils.isEmpty(SYRIVIOData.ServiceQQ))){
			mServiceNoticeTv.setText("客服QQ："+SYRIVIOData.ServiceQQ+"  "+SYRIVIOData.ServiceNotice);
		}
		else if ((SYRIVIOData.ServiceQQ==null||TextUtils.isEmpty(SYRIVIOData.ServiceQQ))
				&&(SYRIVIOData.ServicePhone!=null&&!TextUtils.isEmpty(SYRIVIOData.ServicePhone))){
			mServiceNoticeTv.setText("客服电话:"+SYRIVIOData.ServicePhone+"  "+SYRIVIOData.ServiceNotice);
		}
		else if((SYRIVIOData.ServiceQQ!=null&&!TextUtils.isEmpty(SYRIVIOData.ServiceQQ))
				||(SYRIVIOData.ServicePhone!=null&&!TextUtils.isEmpty(SYRIVIOData.ServicePhone))){
			mServiceNoticeTv.setText("客服QQ："+SYRIVIOData.ServiceQQ+"  客服电话:"+SYRIVIOData.ServicePhone+"  "+SYRIVIOData.ServiceNotice);
		}else {
			mServiceNoticeTv.setText(SYRIVIOData.ServiceNotice);
		}
	}

	@Override
	protected void initListener() {
		// All sixteen views report to this activity's onClick; the arrow row and its icon lead to
		// the same action.
		mRegistFastBt.setOnClickListener(this);
		mForgetPwdBt.setOnClickListener(this);
		mBackRl.setOnClickListener(this);
		mNormalLoginBt.setOnClickListener(this);
		mGetpwdCaptchaNextBt.setOnClickListener(this);
		mGetpwdCaptchaGetCaptchaBt.setOnClickListener(this);
		mGetpwdPasswordComfrimBt.setOnClickListener(this);
		mRegistCaptchaNextBt.setOnClickListener(this);
		mRegistGetCaptchaBt.setOnClickListener(this);
		mRegistPasswordComfrimBt.setOnClickListener(this);
		mRegistIgnorePasswordBt.setOnClickListener(this);
		mRegistCommonBt.setOnClickListener(this);
		mRegistCommonComfrimBt.setOnClickListener(this);
		mTokenLoginUserListLl.setOnClickListener(this);
		mTokenLoginUserListIv.setOnClickListener(this);
		mTokenLoginComfrimBt.setOnClickListener(this);
	}

	@Override
	public View getLayoutByView() {
		return null;
	}

	@Override
	public int getLayoutById() {
		// If the name is not found the id is 0, so onCreate falls back to getLayoutByView, which
		// returns null here, and throws.
		return ResourceUtil.getIdentifier(mContext, "layout", "xm_layout_account");
	}

	@Override
	public void onClick(View v) {
		// Ids are resolved by name for each branch until one matches; a view matching none is
		// ignored.
		int vid = v.getId();

		if (vid == ResourceUtil.getIdentifier(mContext, "id", "xm_login_first_bt")) {
			mLoginProcessor.loginWithPassword(mNormalLoginUsernameEt, mNormalLoginPasswordEt);
		} else if (vid == ResourceUtil.getIdentifier(mContext, "id", "xm_regist_fast_bt")) {
			mRegistProcessor.showFastRegist();
		} else if (vid == ResourceUtil.getIdentifier(mContext, "id", "xm_forget_password_bt")) {
			mResetProcessor.showGetPwd();
		} else if (vid == ResourceUtil.getIdentifier(mContext, "id", "xm_back_rl")) {
			// The back arrow moves between pages through the navigator instead of finishing the
			// activity.
			mPageUtil.goBack();
		} else if (vid == ResourceUtil.getIdentifier(mContext, "id", "xm_getpwd_next_bt")) {
			mResetProcessor.checkCaptchaStep(mGetpwdCaptchaUsernameEt, mGetpwdCaptchaCodeEt);
		} else if (vid == ResourceUtil.getIdentifier(mContext, "id", "xm_regist_next_bt")) {
			mRegistProcessor.checkPhoneAndCaptcha(mRegistUsernameEt, mRegistCaptchaEt);
		} else if (vid == ResourceUtil.getIdentifier(mContext, "id", "xm_regist_common_bt")) {
			mRegistProcessor.showCommonRegist();
		} else if (vid == ResourceUtil.getIdentifier(mContext, "id", "xm_regist_common_comfrim_bt")) {
			mRegistProcessor.registerByAccount(mRegistCommonUsernameEt, mRegistCommonPasswordEt);
		} else if (vid == ResourceUtil.getIdentifier(mContext, "id", "xm_login_record_arrow_ll")
				||vid == ResourceUtil.getIdentifier(mContext, "id", "xm_login_record_arrow_iv")) {
			mLoginProcessor.showUserList(mTokenLoginUsernameTv, mTokenLoginUserListIv, mTokenLoginUsernameLl);
		} else if (vid == ResourceUtil.getIdentifier(mContext, "id", "xm_regist_get_captcha_bt")) {
			mRegistProcessor.requestRegistCaptcha(mRegistUsernameEt);
		} else if (vid == ResourceUtil.getIdentifier(mContext, "id", "xm_regist_comfrim_bt")) {
			mRegistProcessor.submitPhoneRegist(mRegistUsernameEt, mRegistCaptchaEt, mRegistPassword1Et, mRegistPassword2Et);
		} else if (vid == ResourceUtil.getIdentifier(mContext, "id", "xm_login_record_comfrim_bt")) {
			mLoginProcessor.loginWithToken(mTokenLoginUsernameTv);
		} else if (vid == ResourceUtil.getIdentifier(mContext, "id", "xm_getpwd_captcha_getcaptcha_bt")) {
			mResetProcessor.requestPwdCaptcha(mGetpwdCaptchaUsernameEt);
		} else if (vid == ResourceUtil.getIdentifier(mContext, "id", "xm_getpwd_comfrim_bt")) {
			mResetProcessor.resetPassword(mGetpwdCaptchaUsernameEt, mGetpwdCaptchaCodeEt, mGetpwdPasswordPwd1Et, mGetpwdPasswordPwd2Et);
		} else if (vid == ResourceUtil.getIdentifier(mContext, "id", "xm_regist_ignore_bt")) {
			// Skipping the password step reuses the phone and captcha fields already entered.
			mRegistProcessor.showCaptchaVerify(mRegistUsernameEt, mRegistCaptchaEt);
		}
	}

	@Override
	public void setViewVisibility(String id, int visibility) {
		// The visibility value is passed straight through, so callers use the View.VISIBLE,
		// INVISIBLE or GONE constants.
		View view = getView(id);
		view.setVisibility(visibility);
	}

	@Override
	public void onBackPressed() {
		// Otherwise the key is swallowed: off the login page only the back arrow moves between
		// pages, and when cancelling is off the screen cannot be dismissed with back.
		if (SYRIVIOData.cancelable && mPageUtil.isLoginPage()) {
			SYRIVIOData.Callback.loginCallback(1005, "登录取消！");
			super.onBackPressed();
		}
	}
}
