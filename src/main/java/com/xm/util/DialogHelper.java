/*
 * Shows and hides dialogs, posting each action to the activity's UI thread through runOnUiThread.
 * A single static loadingDialog is shared across calls: showLoading dismisses any existing one
 * before creating another, and dismissLoading dismisses it and clears the reference, so at most
 * one loading dialog is tracked at a time. The tips and payment dialogs are built fresh on each
 * call and are not kept.
 */
package com.xm.util;

import android.app.Activity;
import com.xm.widgets.LoadingDialog;
import com.xm.widgets.TipsDialog;

public final class DialogHelper {

	private static DialogHelper instance = new DialogHelper();
	/**
	 * Held statically so dismissLoading can reach the dialog made by showLoading, even when it is
	 * called with a different activity.
	 */
	private static LoadingDialog loadingDialog;

	private DialogHelper() {
	}

	private static DialogHelper getInstance() {
		return instance;
	}

	public static void showLoading( Activity activity, final String message, final boolean cancelable ) {

		activity.runOnUiThread( new Runnable() {
			@Override
			public void run() {
				try {
					// A previous loading dialog is dismissed first, so repeated calls replace it
					// instead of stacking dialogs.
					if ( loadingDialog != null ) {
						loadingDialog.dismiss();
					}

					loadingDialog = LoadingDialog.create( activity );
					loadingDialog.setMessage( message );
					loadingDialog.setCancelable( cancelable );
					loadingDialog.show();
				} catch ( Exception e ) {
					e.printStackTrace();
				}
			}
		} );
	}

	public static void dismissLoading( Activity activity ) {
		activity.runOnUiThread( new Runnable() {
			@Override
			public void run() {
				try {
					if ( loadingDialog != null ) {
						loadingDialog.dismiss();
						// Clearing the reference makes a second dismissLoading do nothing.
						loadingDialog = null;
					}
				} catch ( Exception e ) {
					e.printStackTrace();
				}
			}
		} );
	}

	public static void showTips( final Activity activity, final TipsDialog.Listener listener ) {
		activity.runOnUiThread( new Runnable() {
			@Override
			public void run() {
				TipsDialog tipsDialog = new TipsDialog( activity );
				tipsDialog.setListener( listener );
				tipsDialog.show();
			}
		} );
	}

	public static void showPayConfirm( final Activity activity, final TipsDialog.Listener listener ) {
		activity.runOnUiThread( new Runnable() {
			@Override
			public void run() {
				TipsDialog tipsDialog = new TipsDialog( activity );
				tipsDialog.setContinueText( "确定" );
				tipsDialog.setContent( "确定取消支付吗？" );
				tipsDialog.setListener( listener );
				tipsDialog.show();
			}
		} );
	}

	private static void showPayResult( final Activity activity, final TipsDialog.Listener listener, final int errCode ) {
		activity.runOnUiThread( new Runnable() {
			@Override
			public void run() {
				TipsDialog tipsDialog = new TipsDialog( activity );
				tipsDialog.setTitle( "支付结果" );
				tipsDialog.setContinueText( "完成" );

				String tips = "";
				// Codes other than 0, -1 and -2 leave the content as the empty string.
				if ( errCode == 0 ) {
					tips = "支付成功";
				} else if ( errCode == -1 ) {
					tips = "支付失败";
				} else if ( errCode == -2 ) {
					tips = "支付取消";
				}

				tipsDialog.setContent( tips );
				tipsDialog.setListener( listener );
				tipsDialog.show();
			}
		} );
	}
}
