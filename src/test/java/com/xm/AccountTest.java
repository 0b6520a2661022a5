/*
 * Robolectric tests of the SYRIVIO account screen. Each test opens XMAccountActivity through
 * login, types into fields and taps controls by resource name, then checks toasts, visible pages,
 * the calls list, UserSession and accounts saved in AccountDao. SERVER provides the captcha code
 * sent to a phone and records requests. The first entry in calls comes before any login result, so
 * a login result is read at index 1.
 */
package com.xm;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.xm.account2.AccountDao;
import com.xm.api.UserApi;
import com.xm.bean.User;
import com.xm.bean.UserSession;
import com.xm.sdk.SYRIVIO;
import com.xm.view.XMAccountActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccountTest extends StandIn {

    /**
     * Views are looked up by id name through XMSuperActivity.getView and cast to the type each
     * helper needs.
     */
    static void type(Activity screen, String id, String text) {
        ((EditText) ((com.xm.supers.XMSuperActivity) screen).getView(id)).setText(text);
    }

    static void tap(Activity screen, String id) {
        ((View) ((com.xm.supers.XMSuperActivity) screen).getView(id)).performClick();
    }

    /**
     * Only VISIBLE counts as shown, so GONE and INVISIBLE both read as hidden.
     */
    static boolean shown(Activity screen, String id) {
        return ((View) ((com.xm.supers.XMSuperActivity) screen).getView(id)).getVisibility() == View.VISIBLE;
    }

    XMAccountActivity loginScreen() throws Exception {
        // Logging in from the initialised game activity starts the account screen, and started
        // returns that activity.
        SYRIVIO.getInstance().login(initedGame());
        return started(XMAccountActivity.class);
    }

    @Test
    public void passwordLoginSetsTheSessionSavesTheAccountAndCloses() throws Exception {
        XMAccountActivity screen = loginScreen();
        // This account is registered directly through UserApi, not through the screen.
        UserApi.getInstance().registerByUsername("player01", "secret1");
        // "Player01" is typed but the session and the saved account hold "player01", so usernames
        // are matched and stored in lowercase.
        type(screen, "xm_login_normal_username_et", "Player01");
        type(screen, "xm_login_normal_password_et", "secret1");
        tap(screen, "xm_login_first_bt");
        waitFor(screen::isFinishing);

        assertEquals("login 0 登录成功", calls.get(1));
        assertEquals("player01", UserSession.getInstance().getUsername());
        User saved = AccountDao.getInstance(screen).loadAll().get(0);
        assertEquals("player01", saved.username);
        // The saved account keeps the same token the login put in the session.
        assertEquals(UserSession.getInstance().getToken(), saved.token);
    }

    @Test
    public void badInputOnlyToastsAndAServerErrorShowsItsMessage() throws Exception {
        XMAccountActivity screen = loginScreen();
        // Empty fields give the empty-input toast before any format check runs.
        tap(screen, "xm_login_first_bt");
        assertEquals("帐号或密码不能为空", ShadowToast.getTextOfLatestToast());
        // A username that starts with a digit is rejected here, and below a 5-character password
        // fails the 6 to 20 character rule.
        type(screen, "xm_login_normal_username_et", "9player");
        type(screen, "xm_login_normal_password_et", "secret1");
        tap(screen, "xm_login_first_bt");
        assertEquals("帐号不符合要求\n账号由6-20为字母、数字、下划线组成", ShadowToast.getTextOfLatestToast());
        type(screen, "xm_login_normal_username_et", "player02");
        type(screen, "xm_login_normal_password_et", "12345");
        tap(screen, "xm_login_first_bt");
        assertEquals("密码不符合要求\n密码由6-20位字母、数字组成", ShadowToast.getTextOfLatestToast());

        // Input in a valid format but for an unknown account shows the server's message. The
        // screen stays open and no login result is added to calls.
        type(screen, "xm_login_normal_password_et", "secret2");
        tap(screen, "xm_login_first_bt");
        waitFor(() -> "账号不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.isFinishing());
        assertEquals(1, calls.size());
    }

    @Test
    public void savedAccountsOpenTheRecordPageAndLogInByToken() throws Exception {
        XMAccountActivity first = loginScreen();
        type(first, "xm_regist_common_username_et", "older01");
        type(first, "xm_regist_common_password_et", "secret1");
        tap(first, "xm_regist_common_comfrim_bt");
        waitFor(first::isFinishing);
        Thread.sleep(1100); // saved accounts are ordered by their time in seconds
        SYRIVIO.getInstance().login(first);
        XMAccountActivity second = started(XMAccountActivity.class);
        type(second, "xm_regist_common_username_et", "newer01");
        type(second, "xm_regist_common_password_et", "secret1");
        tap(second, "xm_regist_common_comfrim_bt");
        waitFor(second::isFinishing);
        // With the session cleared, the next login opens the saved-account record page.
        UserSession.getInstance().clear();

        SYRIVIO.getInstance().login(second);
        XMAccountActivity screen = started(XMAccountActivity.class);
        assertTrue(shown(screen, "xm_root_login_record"));
        TextView name = screen.getView("xm_login_record_username_tv");
        // The most recently saved account is selected first.
        assertEquals("newer01", name.getText().toString());
        tap(screen, "xm_login_record_arrow_ll");
        android.widget.ListView list = (android.widget.ListView) shadowOf(org.robolectric.RuntimeEnvironment
                .getApplication()).getLatestPopupWindow().getContentView();
        // The popup lists both saved accounts, and row 1 is the older one.
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(1, null, list);
        row.findViewById(screen.getResources().getIdentifier("xm_userlist_username_tv", "id", screen.getPackageName())).performClick();
        assertEquals("older01", name.getText().toString());
        // The close icon deletes older01 from AccountDao, and the selection falls back to newer01.
        row.findViewById(screen.getResources().getIdentifier("xm_userlist_close_iv", "id", screen.getPackageName())).performClick();
        assertEquals(null, AccountDao.findByUsername("older01"));
        assertEquals("newer01", name.getText().toString());

        // Confirming logs in with the saved account's token, without any password being typed.
        tap(screen, "xm_login_record_comfrim_bt");
        waitFor(screen::isFinishing);
        assertEquals("login 0 登录成功", calls.get(calls.size() - 1));
        assertEquals("newer01", UserSession.getInstance().getUsername());
    }

    @Test
    public void registerByNameLogsIn() throws Exception {
        XMAccountActivity screen = loginScreen();
        // Going from fast registration to common registration reaches the username registration
        // page.
        tap(screen, "xm_regist_fast_bt");
        tap(screen, "xm_regist_common_bt");
        assertTrue(shown(screen, "xm_root_regist_common"));
        type(screen, "xm_regist_common_username_et", "Newbie01");
        type(screen, "xm_regist_common_password_et", "secret1");
        tap(screen, "xm_regist_common_comfrim_bt");
        waitFor(screen::isFinishing);
        assertEquals("login 0 注册成功", calls.get(1));
        // "Newbie01" is saved as "newbie01".
        assertEquals("newbie01", AccountDao.getInstance(screen).loadAll().get(0).username);
    }

    @Test
    public void registerByPhoneWithAPasswordLogsIn() throws Exception {
        XMAccountActivity screen = loginScreen();
        tap(screen, "xm_regist_fast_bt");
        type(screen, "xm_regist_phone_username_et", "13800000001");
        tap(screen, "xm_regist_get_captcha_bt");
        // The captcha code is read from SERVER once it has been sent, which happens after the tap.
        waitFor(() -> SERVER.codeFor("13800000001") != null);
        type(screen, "xm_regist_phone_captcah_et", SERVER.codeFor("13800000001"));
        tap(screen, "xm_regist_next_bt");
        assertTrue(shown(screen, "xm_root_regist_password"));
        type(screen, "xm_regist_phone_password1_et", "secret1");
        // Passwords that differ give the mismatch toast, and the page stays open.
        type(screen, "xm_regist_phone_password2_et", "secret2");
        tap(screen, "xm_regist_comfrim_bt");
        assertEquals("两次密码不相同", ShadowToast.getTextOfLatestToast());
        type(screen, "xm_regist_phone_password2_et", "secret1");
        tap(screen, "xm_regist_comfrim_bt");
        waitFor(screen::isFinishing);
        assertEquals("login 0 注册成功", calls.get(1));
        // After phone registration, the phone number becomes the session username.
        assertEquals("13800000001", UserSession.getInstance().getUsername());
    }

    @Test
    public void registerByPhoneSkippingThePasswordLogsInAfterTheTips() throws Exception {
        XMAccountActivity screen = loginScreen();
        tap(screen, "xm_regist_fast_bt");
        type(screen, "xm_regist_phone_username_et", "13800000002");
        tap(screen, "xm_regist_get_captcha_bt");
        waitFor(() -> SERVER.codeFor("13800000002") != null);
        type(screen, "xm_regist_phone_captcah_et", SERVER.codeFor("13800000002"));
        tap(screen, "xm_regist_next_bt");
        // Skipping the password step opens a tips dialog, and its continue button completes the
        // registration.
        tap(screen, "xm_regist_ignore_bt");
        waitFor(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null);
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(
                screen.getResources().getIdentifier("xm_tips_continue_bt", "id", screen.getPackageName())).performClick();
        waitFor(screen::isFinishing);
        assertEquals("login 0 注册成功", calls.get(1));
        String sent = SERVER.requests.get(SERVER.requests.size() - 1);
        // The password sent must be 10 lowercase hex characters. It must also differ from the last
        // 10 hex characters of the MD5 of the device udid, since substring(22) of a 32-digit hash
        // leaves 10.
        assertTrue(sent, sent.matches(".*Password=[0-9a-f]{10}[,}].*"));
        // not one that anyone knowing the device's id could work out
        assertFalse(sent.contains(com.xm.crypto.CryptoUtil.encrypt(com.xm.util.XMUtils.getUdid(screen)).substring(22)));
    }

    @Test
    public void forgottenPasswordResetsItAndLogsIn() throws Exception {
        XMAccountActivity screen = loginScreen();
        // The phone account is created directly through UserApi, using the code SERVER holds for
        // that number.
        UserApi.getInstance().sendCaptcha("13800000003");
        UserApi.getInstance().registerByPhone("13800000003", SERVER.codeFor("13800000003"), "secret1");
        tap(screen, "xm_forget_password_bt");
        type(screen, "xm_getpwd_captcha_username_et", "13800000003");
        tap(screen, "xm_getpwd_captcha_getcaptcha_bt");
        waitFor(() -> SERVER.codeFor("13800000003") != null);
        type(screen, "xm_getpwd_captcha_code_et", SERVER.codeFor("13800000003"));
        tap(screen, "xm_getpwd_next_bt");
        assertTrue(shown(screen, "xm_root_getpwd_password"));
        type(screen, "xm_getpwd_password1_et", "secret9");
        type(screen, "xm_getpwd_password2_et", "secret8");
        tap(screen, "xm_getpwd_comfrim_bt");
        assertEquals("两次密码不相同", ShadowToast.getTextOfLatestToast());
        type(screen, "xm_getpwd_password2_et", "secret9");
        tap(screen, "xm_getpwd_comfrim_bt");
        waitFor(screen::isFinishing);
        assertEquals("login 0 密码已重置", calls.get(1));
        // The reset password works: a direct login with it returns code 0.
        assertEquals(0, UserApi.getInstance().login("13800000003", "secret9").getCode());
    }

    @Test
    public void backArrowReturnsAndTheBackKeyCancelsUnlessUnableCancel() throws Exception {
        XMAccountActivity screen = loginScreen();
        tap(screen, "xm_forget_password_bt");
        // On the forgotten-password page the back arrow is shown, and the back key does not close
        // the screen.
        assertTrue(shown(screen, "xm_back_rl"));
        screen.onBackPressed();
        assertFalse(screen.isFinishing());
        // The back arrow returns to the original login page and hides itself.
        tap(screen, "xm_back_rl");
        assertTrue(shown(screen, "xm_root_login_original"));
        assertFalse(shown(screen, "xm_back_rl"));

        // setUnableCancel makes the back key ignored. Setting SYRIVIOData.cancelable back to true
        // lets back close the screen with login code 1005.
        SYRIVIO.getInstance().setUnableCancel();
        screen.onBackPressed();
        assertFalse(screen.isFinishing());
        com.xm.sdk.SYRIVIOData.cancelable = true;
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
        assertEquals("login 1005 登录取消！", calls.get(1));
    }
}
