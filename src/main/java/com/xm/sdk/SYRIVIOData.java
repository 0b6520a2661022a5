/*
 * Static state shared across the SDK, written mostly by SYRIVIO (credentials, device fields,
 * orientation, service info, the current order) and read elsewhere. The nested Callback class
 * forwards every result to the registered SYRIVIOCallback and does nothing while none is set.
 * Successful login and logout also clear the user-hidden-float and user-center-open flags, so the
 * floating view can be shown again.
 */
package com.xm.sdk;

import com.xm.bean.XMPayParam;
import com.xm.bean.XMRoleInfo;
import com.xm.callback.SYRIVIOCallback;

/**
 * SDK Data 数据类
 * 内部使用
 */
public class SYRIVIOData {
	public final static String sdkVersion = "2.2.0"; // sdk 版本号
	
	/**
	 * Set by SYRIVIO.init before its argument checks, so even early init errors reach the game.
	 */
	public static SYRIVIOCallback mSDKCallback = null;  //初始化回调接口
	
	public static String appId = null;
	public static String appKey = null;
	
	// 推广id
	public static String cpsId = null;
	
	public static boolean mIsUserHidenFloat = false; //用户是否主动隐藏浮点球
	/**
	 * Replaced by the server's "in_pay" value when the init request returns code 0; stays false
	 * until then.
	 */
	public static boolean in_pay = false;
	public static boolean isDebug = false;
	public static int screenOrientation = 0; // 手机屏幕模式 0:横屏 1:竖屏
	public static boolean mUsercenterIsOpen = false; // 用户中心界面显示状态
	public static boolean mPaying = false; //支付状态
	public static boolean cancelable = true;  //用户中心是否可以手动关闭
	public static XMRoleInfo roleInfo = null;
	public static XMPayParam payParam = null;
	public static XMService floatService = null;
	public static String ServiceQQ = null;
	public static String ServicePhone = null;
	public static String ServiceNotice = null;
	
	// 设备信息
	public static String deviceID = "";
	public static String osVerson = "";
	public static String androidSDKVersion = "";
	public static String phoneModel = "";
	
	/**
	 * Every method checks mSDKCallback for null before forwarding, so a result raised before init
	 * is silently dropped.
	 */
	public static class Callback{
		public static void initCallback(int code,String msg){
			if(null != mSDKCallback){
				mSDKCallback.initCallback(code,msg);
			}
		}
		public static void loginCallback(int code,String msg){
			// Only code 0 resets the float flags; failed logins leave them as they were.
			if(code == 0){
				mIsUserHidenFloat = false;
				mUsercenterIsOpen = false;
			}
			if(null != mSDKCallback){
				mSDKCallback.loginCallback(code,msg);
			}
		}
		public static void payCallback(int code,String msg){
			if(null != mSDKCallback){
				mSDKCallback.payCallback(code,msg);
			}
		}
		public static void logoutCallback(int code,String msg){
			if(code == 0){
				mIsUserHidenFloat = false;
				mUsercenterIsOpen = false;
			}
			if(null != mSDKCallback){
				mSDKCallback.logoutCallback(code, msg);
			}
		}
	}
}
