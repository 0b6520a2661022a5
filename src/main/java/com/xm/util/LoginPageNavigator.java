/*
 * Switches the account screen between its pages, each a View keyed by page name in the map given
 * to setPageViews. It keeps a stack of page names for back navigation. showPage slides to a page
 * and pushes it; goBack pops it. Leaving a first step of registration or password recovery instead
 * resets the stack and returns to the history list or the plain login page, depending on whether
 * AccountDao holds saved accounts. Both methods toggle buttons on XMAccountActivity, so the
 * context must be that activity, and setPageViews must be called before either.
 */
package com.xm.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;

import com.xm.account2.AccountDao;
import com.xm.supers.BaseController;
import com.xm.view.XMAccountActivity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 账号页面跳转工具类
 */
public final class LoginPageNavigator extends BaseController {

	private Context context;
	private static String PAGE_LOGIN_RECORD = "login_record";
	private static String PAGE_REGIST_COMMON = "regist_common";
	private static String PAGE_REGIST_PHONE_CAPTCHA = "regist_phone_captcha";
	private static String PAGE_REGIST_PHONE_PASSWORD = "regist_phone_password";
	private static String PAGE_GET_PWD_CAPTCHA = "get_pwd_captcha";
	private static String PAGE_GET_PWD_PASSWORD = "get_pwd_password";
	private static String PAGE_LOGIN_ORIGINAL = "Login_original";
	private String currentPage = PAGE_LOGIN_ORIGINAL;
	/**
	 * After setPageViews, the bottom entry is PAGE_LOGIN_ORIGINAL and the last entry matches
	 * currentPage.
	 */
	private ArrayList<String> pageStack = new ArrayList<String>();
	private HashMap<String, View> pageViews;

	public LoginPageNavigator(Activity context) {
		this.context = context;
	}

	/**
	 * 设置需要跳转切换的view集合
	 *
	 * @param pageViews
	 */
	public void setPageViews(HashMap<String, View> pageViews) {
		this.pageViews = pageViews;
		pageStack.add(PAGE_LOGIN_ORIGINAL);
	}

    /**
     * 显示原生登录界面
     */
    public void showLoginOriginal() {
        showPage(PAGE_LOGIN_ORIGINAL);
    }

    /**
     * 显示注册界面
     */
    public void showRegistCommon() {
        showPage(PAGE_REGIST_COMMON);
    }

    /**
     * 显示手机快速注册界面
     */
    public void showRegistPhoneCaptcha() {
        showPage(PAGE_REGIST_PHONE_CAPTCHA);
    }

	/**
	 * 显示手机注册设置用户名密码界面
	 */
	public void showRegistPhonePassword() {
		showPage(PAGE_REGIST_PHONE_PASSWORD);
	}

	/**
	 * 显示获取验证码界面
	 */
	public void showGetPwdCaptcha() {
		showPage(PAGE_GET_PWD_CAPTCHA);
	}

	/**
	 * 显示获取新密码界面
	 */
	public void showGetPwdPassword() {
		showPage(PAGE_GET_PWD_PASSWORD);
	}

	/**
	 * 显示历史登录记录界面
	 */
	public void showLoginRecord() {
		showPage(PAGE_LOGIN_RECORD);
	}

	/**
	 * 跳转返回
	 */
	public void goBack() {
		String pageToShow = "";
		// A stack of one holds only the login page, so goBack then does nothing.
		if (pageStack.size() != 1) {
			pageStack.remove(pageStack.size() - 1);
			pageToShow = pageStack.get(pageStack.size() - 1);
			if (currentPage.equals(PAGE_GET_PWD_CAPTCHA) || currentPage.equals(PAGE_REGIST_PHONE_CAPTCHA)
					|| currentPage.equals(PAGE_REGIST_COMMON)) {
				// 如果是从 获取密码第一步 或 手机注册第一步 或 普通用户名注册 返回，需要根据登录历史记录是否为0来判断直接跳转还是显示登陆界面
				pageStack.clear();
				pageStack.add(PAGE_LOGIN_ORIGINAL);
				// Example: login_record, then regist_common, then back gives [Login_original,
				// login_record] if any account is saved, else [Login_original, Login_original].
				// loadAll may also delete old rows here.
				int historyCount = AccountDao.getInstance(context).loadAll().size();
				if (historyCount != 0) {
					pageToShow = PAGE_LOGIN_RECORD;
				} else {
					pageToShow = PAGE_LOGIN_ORIGINAL;
				}
				pageStack.add(pageToShow);
			}
			final View fromView = pageViews.get(currentPage);
			View toView = pageViews.get(pageToShow);

			// The old page slides left off screen while the new one enters from the right, both
			// over 200 ms. The listener hides the old page when its slide ends.
			TranslateAnimation current = new TranslateAnimation(
					Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF, -1.0f,
					Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF, 0.0f);
			current.setDuration(200);

			TranslateAnimation another = new TranslateAnimation(
					Animation.RELATIVE_TO_SELF, 1.0f,
					Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF, 0.0f);
			another.setDuration(200);

			fromView.setVisibility(View.VISIBLE);
			toView.setVisibility(View.VISIBLE);
			fromView.startAnimation(current);
			current.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					fromView.setVisibility(View.INVISIBLE);
				}
			});
			toView.startAnimation(another);
			currentPage = pageToShow;

			// The empty branch leaves the two register buttons as they are on the phone
			// registration pages. Every other page shows the fast button and hides the common one.
			if (currentPage.equals(PAGE_REGIST_PHONE_CAPTCHA) || currentPage.equals(PAGE_REGIST_PHONE_PASSWORD)) {
			} else {
				((XMAccountActivity) context).setViewVisibility("xm_regist_fast_bt", View.VISIBLE);
				((XMAccountActivity) context).setViewVisibility("xm_regist_common_bt", View.GONE);
			}

			// Only landing on the plain login page hides the back bar here. showPage never hides
			// it.
			if (currentPage.equals(PAGE_LOGIN_ORIGINAL)) {
                ((XMAccountActivity) context).setViewVisibility("xm_back_rl", View.INVISIBLE);
			}
		}
	}

	/**
	 * 跳转到pageName指定的界面
	 * 
	 * @param pageName
	 */
	public void showPage(String pageName) {
		// Asking for the current page does nothing and pushes no entry.
		if (!currentPage.equals(pageName)) {
			View fromView = pageViews.get(currentPage);
			View toView = pageViews.get(pageName);
			ViewSwitchUtil.switchView(fromView, toView);
			
			// 记录页面跳转历史（便于返回时的逻辑处理）
			pageStack.add(pageName);
			currentPage = pageName;

			if (currentPage.equals(PAGE_REGIST_PHONE_CAPTCHA) || currentPage.equals(PAGE_REGIST_PHONE_PASSWORD)) {
			} else {
				((XMAccountActivity) context).setViewVisibility("xm_regist_fast_bt", View.VISIBLE);
				((XMAccountActivity) context).setViewVisibility("xm_regist_common_bt", View.GONE);
			}

			// Every page except the plain login page shows the back bar.
			if (!currentPage.equals(PAGE_LOGIN_ORIGINAL)) {
                ((XMAccountActivity) context).setViewVisibility("xm_back_rl", View.VISIBLE);
			}
		}
	}

	/**
	 * 隐藏键盘
	 * 
	 * @param view
	 */
	private static void hideKeyboard(View view) {
		InputMethodManager inputMethodManager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides the keyboard only when the input method service reports itself active.
		if (inputMethodManager.isActive()) {
			inputMethodManager.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
		}
	}

    public boolean isLoginPage() {
        // True on either the plain login page or the saved-account list.
        return currentPage.equals(PAGE_LOGIN_ORIGINAL) || currentPage.equals(PAGE_LOGIN_RECORD);
    }

}
