/*
 * Builds the SDK's dialogs, all with one style, from layout resources looked up by name: an update
 * dialog that downloads an APK and then installs it, an exit confirmation that reports the
 * player's choice to the game callback, a loading dialog, a generic message dialog and a web-page
 * notice. The update dialog keeps its text view, progress bar and Activity in static fields, so
 * setData, called later with download progress, updates the most recently shown one. The text of
 * its button holds the state: once it contains the download-complete phrase, a click installs
 * apkFile instead of starting a download.
 */
package com.a602.game602sdk.utils;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.a602.game602sdk.bean.ExitBean;
import com.a602.game602sdk.permission.PermissionsCallback;
import com.a602.game602sdk.permission.PermissionsManager;
import com.a602.game602sdk.servers.OkhttpServer;
import com.a602.game602sdk.view.RadiuImageView;

import java.io.File;

public class DialogUtils {

	/**
	 * Precondition: showDownApk has run, since activity, tv_dia_updata and progressBar are set
	 * only there. A negative prs means failure and re-enables the button for a retry; for example
	 * prs 57 moves the bar to 57 and shows "当前下载 57%"; 100 or more also re-enables the button and
	 * switches to the install prompt.
	 */
	public static void setData(final int prs) {
		// Views are touched only inside runOnUiThread, so progress may be reported from any
		// thread.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (prs < 0) {
					tv_dia_updata.setEnabled(true);
					tv_dia_updata.setText("下载失败,点击重新下载");
				} else {
					progressBar.setProgress(prs);
					tv_dia_updata.setText("当前下载 " + prs + "%");
					if (prs >= 100) {
						tv_dia_updata.setEnabled(true);
						tv_dia_updata.setText("下载完成,点击安装");
					}
				}
			}
		});
	}

	/**
	 * Static, so a second showDownApk replaces these and setData then drives only the newest
	 * dialog.
	 */
	private static TextView tv_dia_updata;
	private static ProgressBar progressBar;
	private static Activity activity;
	/**
	 * File passed to installApk when the finished label is clicked; it has to be set before that
	 * click.
	 */
	public static File apkFile;

	/**
	 * 下载apk展示的数据
	 *
	 */
	public static Dialog showDownApk(final Activity context, final String url) {
		activity = context;
		View view = View.inflate(context,
				CommonUtils.getLyoutId(context, "s602_dia_updata_apk_layout"), null);
		tv_dia_updata = (TextView) view.findViewById(CommonUtils
				.getVId(context, "tv_dia_updata"));
		progressBar = (ProgressBar) view.findViewById(CommonUtils.getVId(context,
				"pro_dia_updata"));

		tv_dia_updata.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// setData writes "下载完成,点击安装" at 100%, and only text containing that phrase leads
				// to install.
				if (tv_dia_updata.getText().toString().contains("下载完成")) {// 安装
					CommonUtils.installApk(context, apkFile);
                } else {
					// A download starts only after storage write permission is granted; a denial
					// shows a toast and leaves the button as it was.
					PermissionsManager.getManager(activity).request(
							Manifest.permission.WRITE_EXTERNAL_STORAGE).execute(new PermissionsCallback() {
						@Override
						public void onResult(boolean granted) {
							Log.e("granted", "granted=" + granted);
							if (granted) {
								progressBar.setProgress(0);
								// Disabling the label blocks further clicks, so only one download
								// runs until setData re-enables it on failure or completion.
								tv_dia_updata.setEnabled(false);
								OkhttpServer.postDownLoad(url);
							} else {
								ToastUtils.showText("未获取存储权限,请先授予权限");
							}
						}
					});
				}
			}
		});

		final Dialog dialog = new Dialog(context, CommonUtils.getStyleId(context,
				"s602_activity_dialog"));
		dialog.setContentView(view);
		dialog.setCanceledOnTouchOutside(false);// 点击外边不可取消

		// Neither the back key nor an outside touch can close this dialog.
		dialog.setCancelable(false);
		dialog.show();

		return dialog;
	}

	/**
	 * 退出用户的dialog界面
	 * 
	 */
	public static Dialog showExit(final Activity context,
			final ExitBean exitBean) {

		View view = View.inflate(context,
				CommonUtils.getLyoutId(context, "s602_dia_exit_layout"), null);

		// 整个退出框控件
		LinearLayout linearLayout = (LinearLayout) view.findViewById(CommonUtils
				.getVId(context, "lin_dia_exit_layout"));
		// Fixed sizes and margins go to ViewSizeUtils here and for the image and both buttons.
		ViewSizeUtils.setSizeL(context, linearLayout, 360, 310, 0, 0, 0, 0);

		// 图片控件
		RadiuImageView imageView = (RadiuImageView) view.findViewById(CommonUtils
				.getVId(context, "iv_exit_pic"));
		imageView.setRadiu(context, 10);
		ViewSizeUtils.setSizeL(context, imageView, 360, 154, 0, 0, 0, 0);

		// 确定
		View btnDialog = view.findViewById(CommonUtils.getVId(context, "btn_exit_dia"));
		ViewSizeUtils.setSizeL(context, btnDialog, 280, 48, 0, 22, 0, 0);

		// 取消
		View btnCancel = view.findViewById(CommonUtils.getVId(context, "btn_exit_cancel"));
		ViewSizeUtils.setSizeL(context, btnCancel, 280, 48, 0, 16, 0, 0);

		String imgPath = "";
		String targetPath = "";
		// The image and link come only from a response with errno 0 and non-null data; otherwise
		// both stay empty strings.
		if (exitBean != null) {
			int errno = exitBean.getErrno();
			if (errno == 0) {
				ExitBean.DataBean data = exitBean.getData();
				if (data != null) {
					imgPath = data.getKey();
					targetPath = data.getValue();
				}
			}
		}

		final Dialog dialog = new Dialog(context, CommonUtils.getStyleId(context,
				"s602_activity_dialog"));
		dialog.setContentView(view);
		dialog.setCanceledOnTouchOutside(false);// 点击外边不可取消

		// This dialog is still cancelable by the back key, which closes it without calling
		// exitSucess or exitCancel.
		dialog.show();

		ImageUtils.getIntence().setImage(context, imageView, imgPath);

		final String finalTargetPath = targetPath;
		btnDialog.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Confirm closes the dialog, finishes an activity through ActivityManagerUtils and
				// then reports the exit to the game through exitSucess.
				dialog.dismiss();
				ActivityManagerUtils.getAppManager().finishActivity();
				ToolsBeanUtils.getIntence().getGame668DJCallBack().exitSucess();
			}
		});

		// 这个统一关闭
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				ToolsBeanUtils.getIntence().getGame668DJCallBack().exitCancel();
			}
		});

		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no link in the response, clicking the image does nothing; otherwise the
				// dialog closes and the link opens in the system browser.
				if (!TextUtils.isEmpty(finalTargetPath)) {
					dialog.dismiss();
					CommonUtils.openSystemWeb(context, finalTargetPath);
				}
			}
		});

		return dialog;
	}

	public static Dialog showLoading(Context context) {
		View view = View.inflate(context,
				CommonUtils.getLyoutId(context, "s602_dia_loading_layout"), null);

		final Dialog dialog = new Dialog(context, CommonUtils.getStyleId(context,
				"s602_activity_dialog"));
		dialog.setContentView(view);
		dialog.setCanceledOnTouchOutside(false);// 点击外边不可取消

		// Not shown here: the caller decides when to show and dismiss it, and the back key can
		// still close it.
		return dialog;
	}

	/**
	 * 显示消息对话框
	 * 
	 * @param view
	 * @return
	 */
	public static Dialog showMassage(Context context, View view) {
		Dialog dialog = new Dialog(context, CommonUtils.getStyleId(context,
				"s602_activity_dialog"));
		dialog.setContentView(view);
		// Back-key closing is blocked, so the caller's view must offer a way to dismiss the
		// returned dialog.
		dialog.setCancelable(false);
		dialog.show();
		return dialog;
	}


    /**
     *公告dialog
     * @param activity
     * @param noticeUrl
     * @return
     */
	public static Dialog showNotice(final Activity activity, String noticeUrl) {
        View view = View.inflate(activity,
                CommonUtils.getLyoutId(activity, "s602_dia_notice_layout"), null);

        //外容器整体
        RelativeLayout relativeLayout = (RelativeLayout) view.findViewById(CommonUtils
                .getVId(activity, "lin_dia_notice_layout"));
        ViewSizeUtils.setSizeL(activity, relativeLayout, 360, 310, 0, 0, 0, 0);

        //关闭控件整体
        View noticeClose = view.findViewById(CommonUtils.getVId(activity, "ral_dia_notice_colose"));
        ViewSizeUtils.setSizeR(activity, noticeClose, 32, 32, 320, 8, 0, 0);

        //关闭按钮
        View imageView = view.findViewById(CommonUtils.getVId(activity, "iv_dia_notice_colose"));
        ViewSizeUtils.setSizeR(activity, imageView, 14, 14, 8, 8, 0, 0);

        //web控件
        WebView noticeWeb = (WebView) view.findViewById(CommonUtils.getVId(activity, "web_notice_dia"));
        // JavaScript, DOM storage and database storage are on so scripted notice pages run;
        // LOAD_NO_CACHE makes each opening fetch the page from the network again.
        WebSettings settings = noticeWeb.getSettings();
        settings.setDefaultTextEncodingName("UTF-8");
        settings.setAllowContentAccess(true);
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(false);
        settings.setAllowFileAccess(true);

        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);//支持内容重新布局
        settings.setSupportZoom(false);  //不支持缩放
        settings.setBuiltInZoomControls(false); //不启用内置缩放装置

        settings.setUseWideViewPort(true);      //将图片调整到适合webView的大小
        settings.setLoadWithOverviewMode(true); // 缩放至屏幕的大小

        settings.setAppCacheEnabled(true);//是否使用缓存
        settings.setDatabaseEnabled(true);//开启数据库存储
        settings.setDomStorageEnabled(true);//开启 DOM storage API 功能
        settings.setGeolocationEnabled(true);//开启 Geolocation 功能

        settings.setAppCacheMaxSize(Long.MAX_VALUE);
        settings.setPluginState(WebSettings.PluginState.ON_DEMAND); //支持插件。启用或禁用插件()
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);  //优先加载可视页面 HIGH：可以; NORMAL:正常
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setSupportMultipleWindows(false);//不支持多窗口

        noticeWeb.loadUrl(noticeUrl);

        final Dialog dialog = new Dialog(activity, CommonUtils.getStyleId(activity,
                "s602_activity_dialog"));
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);// 点击外边不可取消
        // Only the close area wired below can dismiss this notice.
        dialog.setCancelable(false);
        dialog.show();

        //关闭按钮
        noticeClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        return dialog;
    }
}
