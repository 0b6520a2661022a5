package com.xm.util;

import android.view.View;

/**
 * 页面视图切换
 */
public final class ViewSwitchUtil {

	/**
	 * Hides the page being left and shows the one being opened.
	 */
	public static void switchView(View fromView, View toView) {
		fromView.setVisibility(View.GONE);
		toView.setVisibility(View.VISIBLE);
	}
}
