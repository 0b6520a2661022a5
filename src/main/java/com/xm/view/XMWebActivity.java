/*
 * Hosts a WebView for an H5 payment page chosen by the page_from extra: 1 loads
 * ApiUrls.alipayWapUrl with page_params appended, 2 reads page_params as JSON and loads its
 * mweb_url with a Referer header. Links whose scheme is not http or https are handed to other
 * apps, and page script can close the screen through the object registered as xm_pay.
 */
package com.xm.view;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.xm.config.ApiUrls;
import com.xm.util.ResourceUtil;
import com.xm.supers.XMSuperActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * H5Activity页面
 */
public class XMWebActivity extends XMSuperActivity {

    private WebView mWebView;
    private String mContent;
    private ImageView mLoadingIv;
    private int page_from;

    /**
     * 初始化组件
     */
    @Override
    protected void initView() {
        mWebView = getView("xm_webview");
        // JavaScript is on for the page and the xm_pay bridge; file access is off.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setAllowFileAccess(false);
        final XMWebActivity activity = this;
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true keeps the WebView from loading the URL itself; http and https
                // URLs return false and load in place. A failed start, such as no app for the
                // scheme, is only printed, and the URL is still treated as handled.
                boolean processd = false;
                // 非http(s)链接交给外部应用处理
                if (!url.startsWith("http:") && !url.startsWith("https:")) {
                    processd = true;
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        // With component and selector cleared, the system picks the target only
                        // from the URI and the browsable category.
                        intent.setComponent(null);
                        intent.setSelector(null);
                        activity.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return processd;
            }


        });
        // Page script reaches JsInterface as window.xm_pay, so xm_pay.close() ends the screen.
        mWebView.addJavascriptInterface(new JsInterface(), "xm_pay");
        mLoadingIv = getView("xm_loading_iv");
        // Without the extra, page_from is 0 and initData then loads nothing.
        page_from = getIntent().getIntExtra("page_from", 0);
        mContent = getIntent().getStringExtra("page_params");
    }

    final class JsInterface {
        private XMWebActivity activity = XMWebActivity.this;

        @JavascriptInterface
        public final void close() {
            activity.mContext.finish();
        }
    }


    /**
     * 设置业务数据
     */
    @Override
    protected void initData() {
        if (page_from == 1) {
            // The URL is plain concatenation; mContent is not encoded here.
            mWebView.loadUrl(ApiUrls.alipayWapUrl + mContent);
        } else if (page_from == 2) {
            startWechatH5();
        }
    }

    private void startWechatH5() {
        JSONObject json = JSON.parseObject(mContent);
        Map<String, String> header = new HashMap<String, String>();
        // The header value comes from the referer field; a missing field yields null.
        header.put("Referer", json.getString("referer"));
        String url = json.getString("mweb_url");
        // A missing or non-http(s) mweb_url leaves the WebView blank.
        if (url == null || (!url.startsWith("http:") && !url.startsWith("https:"))) {
            return;
        }
        mWebView.loadUrl(url, header);
    }

    /**
     * 为组件添加监听器
     */
    @Override
    protected void initListener() {

    }

    /**
     * 点击事件
     */
    @Override
    public void onClick(View v) {

    }

    /**
     * 根据代码创建view
     *
     * @return view
     */
    @Override
    public View getLayoutByView() {
        return null;
    }

    /**
     * 根据layout布局文件创建view
     *
     * @return 布局文件的id
     */
    @Override
    public int getLayoutById() {
        return ResourceUtil.getIdentifier(mContext, "layout", "xm_layout_web");
    }

    /**
     * 设置控件是否可见
     *
     * @param resPath 控件id
     * @param visible 可见性
     */
    @Override
    public void setViewVisibility(String resPath, int visible) {

    }

    /**
     * 回调函数
     *
     * @param requestCode 请求码
     * @param resultCode  结果码
     * @param dataIntent  返回数据
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent dataIntent) {

    }

    public void setLoadingViewVisible(int visible) {
        mLoadingIv.setVisibility(visible);
    }
}
