/*
 * Entry point that game code drives, kept as a lazily built singleton. init checks its arguments,
 * stores credentials, orientation, a channel id read from the APK's META-INF, a persisted UUID and
 * device fields into the static SYRIVIOData, and reports success through the callback. It then
 * fetches service info on a background thread and starts and binds the floating-view service.
 * login and pay run only once init has reached the inited state, while the lifecycle methods pass
 * each Activity event to registered IActivityCallback listeners and show or hide the floating
 * view. onDestroy drops the singleton, so the SDK must be initialised again afterwards.
 */
package com.xm.sdk;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.xm.api.PayApi;
import com.xm.api.UserApi;
import com.xm.bean.UserSession;
import com.xm.bean.XMHttpResult;
import com.xm.bean.XMPayParam;
import com.xm.bean.XMRoleInfo;
import com.xm.callback.IActivityCallback;
import com.xm.callback.SYRIVIOCallback;
import com.xm.util.PluginManager;
import com.xm.util.PrefsStore;
import com.xm.util.XMUtils;
import com.xm.view.XMAccountActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.UUID;

/**
 * SDK执行主控类
 *
 */
public class SYRIVIO {
	private final String TAG = "熊猫SDK";
	/**
	 * Null until onServiceConnected delivers the bound service and again after a disconnect; every
	 * float call is gated on it being non-null.
	 */
	private XMService floatService;
	/**
	 * Overwritten by init, login and pay, so it holds whichever Activity last passed through them;
	 * initSPInfo and onDestroy read it.
	 */
	public static Activity mActivity = null;
	//实例
	private static SYRIVIO instance = null;
	// sdk执行各阶段，原始、初始化、登录
	private enum SDKState {
		original, inited, logined
	};
	private SYRIVIO() {
	}
	/**
	 * onDestroy sets instance back to null, so the next call builds a fresh object whose state is
	 * original and whose listener list is empty.
	 */
	public static SYRIVIO getInstance() {
		if (instance == null) {
			instance = new SYRIVIO();
		}
		return instance;
	}
	private SDKState mSDKState = SDKState.original; //SDK执行状态
	private ArrayList<IActivityCallback> activityCallbacks = new ArrayList<IActivityCallback>();

	/**
	 * SDK初始化函数
	 * @param activity activity对象不能为空
	 * @param appId 开发者申请的appID，参数不能为空
	 * @param appKey 开发者申请的appKey，参数不能为空
	 * @param isLandscape 是否为横屏，true: 横屏, false: 竖屏
	 * @param callback SDK回调接口，详见 SYRIVIOCallback
	 */
	public void init(Activity activity,String appId,String appKey,boolean isLandscape,SYRIVIOCallback callback){
		// The callback is stored before any other check so that the later error codes 1001, 1002
		// and 1 have a receiver; with no callback the method can only log and return.
		if(null == callback){
			Log.w(TAG, "SDKCallback is null.");
			return;
		}
		SYRIVIOData.mSDKCallback = callback;
		
		if(null == activity){
			SYRIVIOData.Callback.initCallback(1001, "activity is null.");
			return;
		}
		
		// TextUtils.isEmpty treats null and "" alike, so either value gives code 1002.
		if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey)) {
			SYRIVIOData.Callback.initCallback(1002, "game parameter is null.");
			return;
		}

		// Any exception in this block reports code 1 and skips the state change at the end, so
		// login and pay go on refusing.
		try{
			PluginManager.getInstance().loadPluginConfig(activity);
			com.xm.plugin.PluginManager.getInstance(activity);
			
			mActivity = activity;
			
			SYRIVIOData.appId = appId;
			SYRIVIOData.appKey = appKey;
			// Landscape maps to 0 and portrait to 1, matching SYRIVIOData.screenOrientation.
			SYRIVIOData.screenOrientation = !isLandscape ? 1 : 0;
			
	        // Reads key=value lines from META-INF/xm_id.txt inside the installed APK and keeps the
	        // "Cpsid" value; a missing file or key, or an empty value, leaves cpsId as "default".
	        HashMap<String, String> map = XMUtils.readMetaInfMap(activity,"xm_id.txt");
	        String cpsid = null;
	        if (map != null && map.size() > 0) {
	            Iterator<String> it = map.keySet().iterator();
	            while (it.hasNext()) {
	                String key = it.next();
	                if("Cpsid".equals(key)){
	                	cpsid = map.get(key);
	                	break;
	                }
	            }
	        }
	        SYRIVIOData.cpsId = TextUtils.isEmpty(cpsid)?"default":cpsid;
	        
			// initSPInfo must come first because initDeviceInfo copies deviceID from the UUID that
			// it stores.
			initSPInfo();
			initDeviceInfo();
			
			SYRIVIOData.Callback.initCallback(0, "初始化成功!");
			
			// Both steps finish asynchronously after the success callback: service fields arrive
			// from a network thread and floatService arrives when the bind completes.
			initServiceInformation();
			initFloatView(activity);
			
			// Reached only if every step above returned without throwing.
			mSDKState = SDKState.inited;
		}catch(Exception e){
			e.printStackTrace();
			SYRIVIOData.Callback.initCallback(1, "初始化出错.");
		}
	}

	/**
	 * Creates a random UUID only when none is stored, so deviceID stays the same across launches
	 * for as long as the preference store keeps it.
	 */
	private void initSPInfo() {
		PrefsStore.init(mActivity);
		String uuid = PrefsStore.getUuid();
		if(TextUtils.isEmpty(uuid)){
			PrefsStore.init(mActivity);
			PrefsStore.setUuid(UUID.randomUUID().toString());
		}
	}

	private void initDeviceInfo() {
		SYRIVIOData.deviceID = PrefsStore.getUuid();
		SYRIVIOData.osVerson = Build.VERSION.RELEASE;
		SYRIVIOData.androidSDKVersion = String.valueOf(Build.VERSION.SDK_INT);
		SYRIVIOData.phoneModel =  Build.MODEL;		
	}

	/**
	 * 获取 客服信息、支付状态
	 */
	private void initServiceInformation() {
		// The request runs off the calling thread; until it succeeds with code 0, the service
		// fields keep their defaults (null, and false for in_pay).
		new Thread(new Runnable() {
			@Override
			public void run() {
				XMHttpResult result = UserApi.getInstance().init();
				if(result.getCode() == 0){
					JSONObject data = JSON.parseObject(result.getData());
					SYRIVIOData.ServiceQQ = data.getString("qq");
					SYRIVIOData.ServicePhone = data.getString("phone");
					SYRIVIOData.ServiceNotice = data.getString("notice");
					SYRIVIOData.in_pay = data.getBoolean("in_pay");
				}
			}
		}).start();
	}

	/**
	 * 执行登录界面
	 */
	public void login(Activity activity) {
		// Compares ordinals: original (0) is below inited (1) and is refused, while inited and
		// logined (2) both pass.
		if(mSDKState.ordinal() < SDKState.inited.ordinal()){
			Log.w(TAG, "SDK未初始化！");
			return;
		}
		
		if(null == activity){
			SYRIVIOData.Callback.loginCallback(1001,"activity is null.");
			return;
		}
		
		try {
			mActivity = activity;
			Intent intent = new Intent();
			// FLAG_ACTIVITY_NEW_TASK allows the account screen to be started from any Context.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setClass(activity, XMAccountActivity.class);
			activity.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
			SYRIVIOData.Callback.loginCallback(1,"登录出错.");
		}
	}
		
	/**
	 * 执行支付调用
	 * @param activity	activity对象
	 * @param payParam 支付参数，详细类内部说明
	 * @param roleInfo 角色参数，详细类内部说明
	 */
	public void pay(Activity activity,XMPayParam payParam,XMRoleInfo roleInfo) {
		if(mSDKState.ordinal() < SDKState.inited.ordinal()){
			Log.w(TAG, "SDK未初始化！");
			return;
		}
		
		if(null == activity) {
			SYRIVIOData.Callback.payCallback(1001, "activity is null.");
			return;
		}
	
		// Only payParam is required; roleInfo may be null and is stored as given.
		if(null == payParam) {
			SYRIVIOData.Callback.payCallback(1101,"payparam is null.");
			return;
		}

		mActivity = activity;
		// Stored globally so that other SDK code can read the current order and role while the
		// payment runs.
		SYRIVIOData.payParam = payParam;
		SYRIVIOData.roleInfo = roleInfo;
		
		// getInstance(activity) is called first so that the plugin manager exists and is tied to
		// this activity before the static pay call.
		com.xm.plugin.PluginManager.getInstance(activity);
		com.xm.plugin.PluginManager.pay(payParam);
	}

	/**
	 * 熊猫SDK上报订单状态
	 * @param status  支付状态码
	 * @param orderID  上报的订单
	 */
    public void submitPayResult(final int status, final String orderID){
    	// Only status 0 or 1 is reported, on a new thread; any other value is dropped with no
    	// callback.
    	if (status == 0 || status == 1) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    PayApi.getInstance().reportOrderStatus(status, orderID);
                }
            }).start();
        }
    }

	/**
	 * 熊猫SDK登出
	 * @param activity
	 */
	public void logout(Activity activity) {
		// The session is cleared after the float is hidden: isShouldShowFloat needs a token, so
		// clearing it first would make hideFloat skip and leave the float on screen.
		mSDKState = SDKState.inited;
		hideFloat();
		UserSession.getInstance().clear();
		// A code of 0 also resets the user-hidden-float and user-center-open flags in SYRIVIOData.
		SYRIVIOData.Callback.logoutCallback(0, "登出成功");
	}
	
	/**
	 * 设置 用户中心 为不可取消状态
	 * 不设置，默认可取消
	 */
	public void setUnableCancel() {
		SYRIVIOData.cancelable = false;
	}
	/**
	 * 初始化悬浮窗服务
	 */
	private void initFloatView(Activity activity) {
		// startService keeps the service alive apart from the binding, and bindService with
		// BIND_AUTO_CREATE delivers it to mServiceConnection; showFloat is a no-op until that
		// happens.
		Intent intent = new Intent(activity,XMService.class);  
		activity.startService(intent); 
		activity.bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
	}

	/**
	 * 显示悬浮窗
	 */
	public void showFloat() {
		if (isShouldShowFloat()) {
			floatService.showFloatView();
		}
	}
	/**
	 * 隐藏悬浮窗
	 */
	public void hideFloat() {
		if (isShouldShowFloat()) {
			floatService.hideFloatView();
		}
	}
		
	/**
	 * 生命周期回调函数
	 * 属于SDK内部调用
	 */
	//Activity
	public void onCreate() {
		for (IActivityCallback callback : activityCallbacks) {
			callback.onCreate();
		}
	}
	public void onStart() {
		for (IActivityCallback callback : activityCallbacks) {
			callback.onStart();
		}
	}

	public void onPause() {
		for (IActivityCallback callback : activityCallbacks) {
			callback.onPause();
		}
		// Pause and stop hide the float and restart and resume show it, so it appears only while
		// the activity is in the foreground.
		hideFloat();
	}
	public void onStop() {
		for (IActivityCallback callback : activityCallbacks) {
			callback.onStop();
		}
		hideFloat();
	}
	public void onRestart() {
		for (IActivityCallback callback : activityCallbacks) {
			callback.onRestart();
		}
		showFloat();
	}
	public void onResume() {
		for (IActivityCallback callback : activityCallbacks) {
			callback.onResume();
		}
		showFloat();
	}

	public void onDestroy() {
		// Only the static reference is cleared; this object's listener list is still walked below.
		instance = null;
		for (IActivityCallback callback : activityCallbacks) {
			callback.onDestroy();
		}
		com.xm.plugin.PluginManager.getInstance(mActivity);
		com.xm.plugin.PluginManager.clearInstance();
	}

	public void onBackPressed() {
		for (IActivityCallback callback : activityCallbacks) {
			callback.onBackPressed();
		}
	}
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
		for (IActivityCallback callback : activityCallbacks) {
			callback.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}
	public void onConfigurationChanged(Configuration newConfig) {
		for (IActivityCallback callback : activityCallbacks) {
			callback.onConfigurationChanged(newConfig);
		}
	}
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		for (IActivityCallback callback : activityCallbacks) {
			callback.onActivityResult(requestCode,resultCode,data);
		}
	}
	
	public void onNewIntent(Intent intent){
		for (IActivityCallback callback : activityCallbacks) {
			callback.onNewIntent(intent);
		}
	}

	
	/**
	 * 是否登录成功
	 */
	private boolean isLogin(){
		// Login is judged only by a non-empty session token.
		return !TextUtils.isEmpty(UserSession.getInstance().getToken());
	}
	/**
	 * 当用户在浮点按钮隐藏时，后续在进入游戏中则不显示浮点
	 * 是否为不显示浮点按钮
	 */
	private boolean isShouldShowFloat(){
		// The bitwise | evaluates both flags; either one being true hides the float, for example
		// while the user center is open or a payment is in progress.
		return null!=floatService && isLogin() && !(SYRIVIOData.mUsercenterIsOpen | SYRIVIOData.mPaying)
				&& !SYRIVIOData.mIsUserHidenFloat;
	}
	
	/**
	 * Activity 生命周期
	 */
	public void setActivityCallback(IActivityCallback callback){
		// No duplicate check or removal: adding a listener twice makes it receive every event
		// twice.
		activityCallbacks.add(callback);
	}
	
	/**
	 * The binder is cast to XMService.XMFloatViewBinder, so this connection works only for the
	 * local XMService.
	 */
	private ServiceConnection mServiceConnection = new ServiceConnection() {
	
		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Makes showFloat and hideFloat no-ops until a reconnect; SYRIVIOData.floatService is
			// left as it was.
			floatService = null;
		}
		
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) { 
			floatService = ((XMService.XMFloatViewBinder) service).getService();
			// Published so that code reading SYRIVIOData can reach the service directly.
			SYRIVIOData.floatService = floatService;
		}
	};
}
