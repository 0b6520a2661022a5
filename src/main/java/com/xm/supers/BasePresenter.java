/*
 * Base for page presenters: it holds the activity context, the BaseController router and a
 * UserSession, and routes results back through a Handler. sendMessage posts obj with the priority
 * as what; handleMessage calls dispatchMessage, which scans the subclass's declared methods by
 * reflection and invokes the one whose @Priority value matches, passing obj. The float view
 * helpers act only when the float service exists, a token is stored, the user center is closed and
 * the user has not hidden the float.
 */
package com.xm.supers;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.xm.annotation.Priority;
import com.xm.bean.User;
import com.xm.bean.UserSession;
import com.xm.bean.XMHttpResult;
import com.xm.sdk.SYRIVIOData;
import com.xm.util.XMUtils;

import java.lang.reflect.Method;

public abstract class BasePresenter {
	protected BaseController pageRouter;
	private UserSession userSession;
	protected Context context;

	@SuppressLint("HandlerLeak")
	private Handler messageHandler = new Handler() {

		@Override
		public final void handleMessage(Message msg) {
			BasePresenter.this.dispatchMessage(msg.obj, msg.what);
		}

	};

	protected abstract void setup();

	protected abstract boolean checkPreconditions();

	protected abstract void onResult(int priority, XMHttpResult result);

	public BasePresenter(Activity context, BaseController pageRouter,
			UserSession userSession) {
		if (context == null) {
			throw new IllegalStateException("context is null in BasePresenter.");
		}
		this.context = context;
		this.pageRouter = pageRouter;
		this.userSession = userSession;
		// setup runs inside this constructor, before any subclass field initializers or
		// constructor body.
		setup();
	}

	protected final void sendMessage(Object obj, int priority) {
		Message msg = Message.obtain();
		msg.what = priority;
		msg.obj = obj;
		if (null != messageHandler) {
			messageHandler.sendMessage(msg);
		}
	}

	protected final void saveUserInfo(User user) {
		userSession.setUid(user.uid);
		userSession.setPhone(user.phone);
		userSession.setToken(user.token);
		userSession.setUsername(user.username);
	}

	protected final void showToast(String msg) {
		// context is cast to XMSuperActivity, so a plain Activity passed to the constructor fails
		// here with ClassCastException.
		XMUtils.showToast((XMSuperActivity) context, msg);
	}

	public final XMSuperActivity getActivity() {
		return (XMSuperActivity) context;
	}

	protected final void showFloatView() {
		if (SYRIVIOData.floatService != null && isLoggedIn() && !isUserCenterOpen() && !SYRIVIOData.mIsUserHidenFloat) {
			SYRIVIOData.floatService.showFloatView();
		}
	}

	protected final void hideFloatView() {
		if (SYRIVIOData.floatService != null && isLoggedIn() && !isUserCenterOpen() && !SYRIVIOData.mIsUserHidenFloat) {
			SYRIVIOData.floatService.hideFloatView();
		}
	}

	private static boolean isLoggedIn() {
		return !TextUtils.isEmpty(UserSession.getInstance().getToken());
	}

	private static boolean isUserCenterOpen() {
		return SYRIVIOData.mUsercenterIsOpen;
	}

	protected void dispatchMessage(Object obj, int priority) {
		try {
			// getDeclaredMethods covers only the runtime class, not inherited methods; matched
			// methods must take one parameter, and any failure, including one thrown inside the
			// handler, is printed rather than rethrown.
			Method[] methods = Class.forName(getClass().getName())
					.getDeclaredMethods();
			for (Method m : methods) {
				Priority annotation = m.getAnnotation(Priority.class);
				if (annotation != null && annotation.priority() == priority) {
					m.setAccessible(true);
					m.invoke(this, obj);
					return;
				}
			}
			Log.w("SYRIVIO",
					getClass().getName()
							+ " not find message target method.");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
