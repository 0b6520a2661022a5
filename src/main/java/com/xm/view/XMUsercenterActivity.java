/*
 * Account center screen with three panels, change password, unbind phone and bind phone, of which
 * AccountViewSwitcher shows one at a time. initView finds every view by resource name, initData
 * registers the panels with the switcher under string keys and builds the UsercenterPresenter
 * around it, and initListener attaches this activity to ten buttons, so both rely on initView
 * having run first. onClick maps each button id to a switcher or presenter call, passing the
 * relevant input fields, and then highlights the tapped tab when it is one of the three
 * indicators. The back key is ignored, leaving close and logout as the exits offered here.
 */
package com.xm.view;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.xm.account.UsercenterPresenter;
import com.xm.bean.UserSession;
import com.xm.util.AccountViewSwitcher;
import com.xm.util.ResourceUtil;
import com.xm.sdk.SYRIVIOData;
import com.xm.supers.XMSuperActivity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 账户中心页面
 */
public class XMUsercenterActivity extends XMSuperActivity {
    /**
     * Root views of the three panels; they reach the switcher only through the map built in
     * initData.
     */
    private View mRootModify;
    private View mRootUnbind;
    private View mRootBind;

    private Button mIndicatorModifyBt;
    private Button mIndicatorUnbindBt;
    private Button mIndicatorBindBt;
    private EditText mModifyOldPwdEt;
    private EditText mModifyNewPwdEt;
    private Button mModifyComfrimBt;
    private EditText mUnbindUsernameEt;
    private EditText mUnbindCaptchaEt;
    private Button mUnbindComfrimBt;
    private Button mUnbindGetCaptchaBt;
    private EditText mBindUsernameEt;
    private EditText mBindCaptchaEt;
    private Button mBindComfrimBt;
    private Button mBindGetCaptchaBt;

    private Button mUsercenterCloseBt;
    private Button mUsercenterLogoutBt;

    /**
     * Shared with mUsercenterProcessor, which receives this same instance in its constructor.
     */
    private AccountViewSwitcher mUsercenterPageUtil;
    private UsercenterPresenter mUsercenterProcessor;
    /**
     * Holds the three indicator tabs in the order modify, unbind, bind; changeBackground restyles
     * only these.
     */
    private ArrayList<Button> mButoonList = new ArrayList<Button>();

    /**
     * 初始化组件
     */
    @Override
    protected void initView() {
        // Sets slide-in-left and slide-out-right as the pending transition for this screen.
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        // Set to true on entry; nothing in this class sets it back.
        SYRIVIOData.mUsercenterIsOpen = true;
        mRootModify = getView("xm_usercenter_modify_view");
        mRootBind = getView("xm_usercenter_bind_view");
        mRootUnbind = getView("xm_usercenter_unbind_view");

        mIndicatorModifyBt = getView("xm_usercenter_indicator_modify");
        mIndicatorUnbindBt = getView("xm_usercenter_indicator_unbind");
        mIndicatorBindBt = getView("xm_usercenter_indicator_bind");

        mModifyOldPwdEt = getView("xm_usercenter_modify_password_old_password_et");
        mModifyNewPwdEt = getView("xm_usercenter_modify_password_new_password_et");
        mModifyComfrimBt = getView("xm_usercenter_modify_password_comfrim_bt");

        mUnbindUsernameEt = getView("xm_usercenter_unbind_username_et");
        mUnbindCaptchaEt = getView("xm_usercenter_unbind_captcha_et");
        mUnbindComfrimBt = getView("xm_usercenter_unbind_comfrim_bt");
        mUnbindGetCaptchaBt = getView("xm_usercenter_unbind_getcaptcha_bt");

        mBindUsernameEt = getView("xm_usercenter_bind_username_et");
        mBindCaptchaEt = getView("xm_usercenter_bind_captcha_et");
        mBindComfrimBt = getView("xm_usercenter_bind_comfrim_bt");
        mBindGetCaptchaBt = getView("xm_usercenter_bind_getcaptcha_bt");

        mUsercenterCloseBt = getView("xm_usercenter_close_bt");
        mUsercenterLogoutBt = getView("xm_usercenter_logout_bt");
    }

    /**
     * 设置业务数据
     */
    @Override
    protected void initData() {
        mUsercenterPageUtil = new AccountViewSwitcher(mContext);
        HashMap<String, View> rootMap = new HashMap<String, View>();
        // The keys modify_password, unbind_phone and bind_phone are the names under which the
        // switcher holds each panel.
        rootMap.put("modify_password", mRootModify);
        rootMap.put("unbind_phone", mRootUnbind);
        rootMap.put("bind_phone", mRootBind);
        mUsercenterPageUtil.setViews(rootMap);

        // Built after setViews, so the presenter gets a switcher that already holds its panels.
        mUsercenterProcessor = new UsercenterPresenter(mContext, mUsercenterPageUtil, UserSession.getInstance());

        mButoonList.add(mIndicatorModifyBt);
        mButoonList.add(mIndicatorUnbindBt);
        mButoonList.add(mIndicatorBindBt);
    }

    /**
     * 为组建添加监听器
     */
    @Override
    protected void initListener() {
        // Input fields get no listener; their contents reach the presenter only when a confirm or
        // captcha button is tapped.
        mIndicatorModifyBt.setOnClickListener(XMUsercenterActivity.this);
        mIndicatorUnbindBt.setOnClickListener(XMUsercenterActivity.this);
        mIndicatorBindBt.setOnClickListener(XMUsercenterActivity.this);
        mUnbindGetCaptchaBt.setOnClickListener(XMUsercenterActivity.this);
        mBindGetCaptchaBt.setOnClickListener(XMUsercenterActivity.this);
        mModifyComfrimBt.setOnClickListener(XMUsercenterActivity.this);
        mUnbindComfrimBt.setOnClickListener(XMUsercenterActivity.this);
        mBindComfrimBt.setOnClickListener(XMUsercenterActivity.this);
        mUsercenterCloseBt.setOnClickListener(XMUsercenterActivity.this);
        mUsercenterLogoutBt.setOnClickListener(XMUsercenterActivity.this);
    }

    /**
     * 点击事件
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Each id is resolved by name through ResourceUtil on every click and compared with the
        // tapped view's id; the first match wins.
        if (id == ResourceUtil.getIdentifier(mContext, "id", "xm_usercenter_indicator_modify")) {
            mUsercenterPageUtil.showModifyPassword();
        } else if (id == ResourceUtil.getIdentifier(mContext, "id", "xm_usercenter_indicator_unbind")) {
            mUsercenterPageUtil.showUnbindPhone();
        } else if (id == ResourceUtil.getIdentifier(mContext, "id", "xm_usercenter_indicator_bind")) {
            mUsercenterPageUtil.showBindPhone();
        } else if (id == ResourceUtil.getIdentifier(mContext, "id", "xm_usercenter_modify_password_comfrim_bt")) {
            // The presenter receives the EditText fields themselves, not their text.
            mUsercenterProcessor.changePassword(mModifyOldPwdEt, mModifyNewPwdEt);
        } else if (id == ResourceUtil.getIdentifier(mContext, "id", "xm_usercenter_unbind_comfrim_bt")) {
            mUsercenterProcessor.unbindPhone(mUnbindUsernameEt, mUnbindCaptchaEt);
        } else if (id == ResourceUtil.getIdentifier(mContext, "id", "xm_usercenter_bind_comfrim_bt")) {
            mUsercenterProcessor.changePhone(mBindUsernameEt, mBindCaptchaEt);
        } else if (id == ResourceUtil.getIdentifier(mContext, "id", "xm_usercenter_unbind_getcaptcha_bt")) {
            // Each captcha button passes only the phone field of its own panel.
            mUsercenterProcessor.sendUnbindCaptcha(mUnbindUsernameEt);
        } else if (id == ResourceUtil.getIdentifier(mContext, "id", "xm_usercenter_bind_getcaptcha_bt")) {
            mUsercenterProcessor.sendBindCaptcha(mBindUsernameEt);
        } else if (id == ResourceUtil.getIdentifier(mContext, "id", "xm_usercenter_close_bt")) {
            mUsercenterProcessor.closeUsercenter();
        } else if (id == ResourceUtil.getIdentifier(mContext, "id", "xm_usercenter_logout_bt")) {
            mUsercenterProcessor.logout();
        }
        // Runs for every click, after the dispatch above; buttons that are not indicators leave
        // the tab styling unchanged.
        if (mButoonList.contains(v)) {
            changeBackground(v);
        }
    }

    /**
     * 为按钮设置背景图片样式
     *
     * @param v 按钮视图
     */
    private void changeBackground(View v) {
        // For a tap on the unbind tab, that tab gets the pressed drawable while the modify and
        // bind tabs get the normal one, so exactly one tab looks selected.
        for (Button button : mButoonList) {
            if (button != v) {
                button.setBackgroundResource(ResourceUtil.getIdentifier(mContext, "drawable", "xm_usercenter_button_backgroud_normal"));
            } else {
                button.setBackgroundResource(ResourceUtil.getIdentifier(mContext, "drawable", "xm_usercenter_button_background_pressed"));
            }
        }
    }

    /**
     * 监听系统状态的返回键
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * 根据layout布局文件创建view
     *
     * @return 布局文件的id
     */
    @Override
    public int getLayoutById() {
        return ResourceUtil.getIdentifier(this, "layout", "xm_layout_usercenter");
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
     * 设置控件是否可见
     *
     * @param resPath 控件id
     * @param visible 可见性
     */
    @Override
    public void setViewVisibility(String resPath, int visible) {
    }
}
