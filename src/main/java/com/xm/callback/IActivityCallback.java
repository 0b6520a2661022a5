/*
 * Each method matches the Activity callback of the same name and takes the same arguments. An
 * implementer therefore receives activity results, permission answers, new intents and
 * configuration changes just as the host activity does.
 */
package com.xm.callback;

import android.content.Intent;
import android.content.res.Configuration;

/**
 * Host activity lifecycle events that SYRIVIO forwards to each registered plugin.
 */
public interface IActivityCallback {
	void onActivityResult(int requestCode, int resultCode, Intent data);
	void onCreate();
	void onStart();
	void onPause();
	void onResume();
	void onNewIntent(Intent newIntent);
	void onStop();
	void onDestroy();
	void onRestart();
	void onBackPressed();
	void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
	void onConfigurationChanged(Configuration newConfig);
}
