/*
 * Base activity for the screens: onCreate stores the context and AccountDao, removes the title,
 * goes fullscreen unless a subclass overrides isSetActivityProperty, and locks orientation from
 * SYRIVIOData.screenOrientation (0 landscape, anything else portrait) except on API 26. It stops
 * outside touches from closing the window, sets the layout from getLayoutById or else
 * getLayoutByView, then calls initView, initData and initListener in that order, so views exist
 * before data fills them and listeners are attached last.
 */
package com.xm.supers;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.xm.account2.AccountDao;
import com.xm.sdk.SYRIVIOData;
import com.xm.util.ResourceUtil;

public abstract class XMSuperActivity extends Activity implements View.OnClickListener {
	public Activity mContext;
	public String TAG;
	public AccountDao mDbManager;

	public XMSuperActivity(){
		TAG = "SYRIVIO";
	}
	
	protected abstract void initData();
	protected abstract void initView();
	protected abstract void initListener();
	public abstract View getLayoutByView();
	public abstract int getLayoutById();
	public abstract void setViewVisibility(String name, int visibility);


	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mContext = this;
		mDbManager = AccountDao.getInstance(mContext);

		// Must precede setContentView, since Android rejects window features requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (isSetActivityProperty()) {
			getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}

		if (shouldRequestOrientation()) {
			if (SYRIVIOData.screenOrientation == 0) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
			} else {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
			}
		}

		// 点击窗口外部时不关闭Activity
		// setFinishOnTouchOutside exists from API 11 on, hence the guard.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			mContext.setFinishOnTouchOutside(false);
		}

		// A resource id of 0 means none, so the view variant is tried next; if both are missing
		// onCreate throws.
		if (getLayoutById() != 0) {
			setContentView(getLayoutById());
		} else if (getLayoutByView() != null) {
			setContentView(getLayoutByView());
		} else {
			throw new RuntimeException("layout is null!");
		}

		initView();
		initData();
		initListener();
	}

	protected AccountDao getDBManager()
	{
		return mDbManager;
	}
	/**
	 * 是否将窗口设为全屏
	 *
	 * @return true 时设置全屏
	 */
	protected boolean isSetActivityProperty()
	{
		return true;
	}
	/**
	 * 特判8.0（API 26）的系统，不强制设置屏幕方向
	 * 
	 * @return 是否设置屏幕方向
	 */
	private boolean shouldRequestOrientation()
	{
		// False only on API 26, where the orientation request is skipped.
		return !(android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.O);
	}
	
	@SuppressWarnings("unchecked")
	public <T> T getView(String id) {
		// Resolves the name through ResourceUtil at each call; the unchecked cast means a wrong
		// target type fails with ClassCastException at the caller's assignment.
		return (T) findViewById(ResourceUtil.getIdentifier(mContext, "id", id));
	}
}
