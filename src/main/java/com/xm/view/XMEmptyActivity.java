/*
 * Finishes as soon as it is set up, showing the xm_layout_wxpay_result layout only for that
 * moment, and before closing clears the static XMPayActivity.isWechatAppPay flag it shares with
 * the payment screen.
 */
package com.xm.view;

import android.view.View;

import com.xm.util.ResourceUtil;
import com.xm.supers.XMSuperActivity;

/**
 * 微信支付返回后的空页面
 */
public class XMEmptyActivity extends XMSuperActivity {

    /**
     * 初始化组件
     */
    @Override
    protected void initView() {

    }

    /**
     * 设置业务数据
     */
    @Override
    protected void initData() {

    }

    /**
     * 为组件添加监听器
     */
    @Override
    protected void initListener() {
        // The flag is reset before finish so that it already reads false once this screen is gone.
        XMPayActivity.isWechatAppPay = false;
        finish();
    }

    /**
     * 点击事件
     */
    @Override
    public void onClick(View v) {

    }

    /**
     * 根据代码布局
     *
     * @return view
     */
    @Override
    public View getLayoutByView() {
        return null;
    }

    /**
     * 根据layout文件布局
     *
     * @return 布局文件的id
     */
    @Override
    public int getLayoutById() {
        return ResourceUtil.getIdentifier(mContext, "layout", "xm_layout_wxpay_result");
    }

    /**
     * 设置控件是否可见
     *
     * @param resPath 控件id
     * @param type    可见性
     */
    @Override
    public void setViewVisibility(String resPath, int type) {

    }
}
