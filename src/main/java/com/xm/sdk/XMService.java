/*
 * A bound service that owns one FloatWindowController, created on the first bind. Clients reach
 * the service through XMFloatViewBinder.getService and call showFloatView or hideFloatView, which
 * pass the request to that controller.
 */
package com.xm.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.xm.widgets.FloatWindowController;

/**
 * 悬浮窗服务，持有唯一的悬浮球
 */
public class XMService extends Service {
	private FloatWindowController floatController;
	private final XMFloatViewBinder binder = new XMFloatViewBinder();

	public class XMFloatViewBinder extends Binder {
		public XMService getService() {
			return XMService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Later binds reuse the controller, so only one floating view exists. Show and hide depend
		// on a bind having created it first.
		if (floatController == null) {
			floatController = new FloatWindowController(this);
		}
		return binder;
	}

	public void showFloatView() {
		floatController.show();
	}

	public void hideFloatView() {
		floatController.hide();
	}
}
