/*
 * Swaps which of three account views is visible by tracking the key of the view now shown and
 * handing the outgoing and incoming views to ViewSwitchUtil. setViews must be called before any
 * show method, because switchTo reads the map directly, and the first switch treats the
 * modify-password view as the one currently showing.
 */
package com.xm.util;

import android.content.Context;
import android.view.View;

import com.xm.supers.BaseController;

import java.util.HashMap;

/**
 * 帐号视图的选择器
 */
public final class AccountViewSwitcher extends BaseController {

	private Context context;

	private static String modifyPasswordKey =  "modify_password" ;
	private static String unbindPhoneKey =  "unbind_phone" ;
	private static String bindPhoneKey =  "bind_phone" ;

	private String currentKey =  modifyPasswordKey ;
	private HashMap<String, View> views;

	public AccountViewSwitcher( Context context ) {
	}

	public void setViews(HashMap<String, View> views) {
		this.views = views;
	}

	/**
	 * 展示修改密码
	 */
	public void showModifyPassword() {
		switchTo( modifyPasswordKey );
	}

	/**
	 * 展示解绑手机
	 */
	public void showUnbindPhone() {
		switchTo( unbindPhoneKey );
	}

	/**
	 * 展示绑定手机
	 */
	public void showBindPhone() {
		switchTo( bindPhoneKey );
	}

	/**
	 * 切换视图
	 */
	private void switchTo( String key ) {
		// HashMap.get returns null for a key that is not in the map, and that null is passed on as
		// it is.
		View fromView = views.get( currentKey );
		View toView = views.get( key );
		ViewSwitchUtil.switchView( fromView, toView );
		// Recorded only after the switch, so the next call hides the view that was just shown.
		currentKey = key;
	}

}
