package com.a602.game602sdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * The pay page's web view: goes back in its history only when the page allowed it.
 */
public class CustomWebView extends WebView {

    public CustomWebView(Context context) {
        super(context);
    }

    public CustomWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean canGoBack() {
        return com.a602.game602sdk.utils.CommonUtils.WebViewGoBackFlag && super.canGoBack();
    }
}
