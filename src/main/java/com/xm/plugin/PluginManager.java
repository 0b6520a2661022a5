/*
 * Creates one shared instance on first use and, at that moment, a type-1 pay plugin from the util
 * PluginManager. pay sends the order to the plugin when there is one, and otherwise opens the
 * built-in pay page.
 */
package com.xm.plugin;

import android.app.Activity;

import com.xm.bean.XMPayParam;
import com.xm.interfaces.IInPayPlugin;
import com.xm.sdk.SYRIVIO;
import com.xm.util.PageLauncher;

public final class PluginManager {

	private static PluginManager instance;

	/**
	 * clearInstance leaves this in place; the next getInstance creates a new plugin that replaces
	 * it.
	 */
	private static IInPayPlugin plugin;

	public static PluginManager getInstance(Activity context) {
		if (instance == null) {
			instance = new PluginManager();

			// 加载类型为1的支付插件
			plugin = (IInPayPlugin) com.xm.util.PluginManager.getInstance()
					.createPlugin(1, context);
		}
		return instance;
	}

	public static void pay(XMPayParam param) {
		if (plugin != null) {

			plugin.pay(param);
		} else {
			// Also taken when getInstance was never called or plugin creation returned null.
			PageLauncher.openPayPage(SYRIVIO.mActivity);
		}
	}

	public static void clearInstance() {
		instance = null;
	}
}
