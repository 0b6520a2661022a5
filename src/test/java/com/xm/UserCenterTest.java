/*
 * Robolectric tests of the user centre: each test first logs a fresh phone account into a game
 * through the account screen, then drives the float ball and the user centre screens and checks
 * the outcome on the ball's visibility, the SDK flags, the session token, the saved accounts, the
 * game's callbacks and the server. loggedIn creates the account through UserApi and reads the code
 * from SERVER, since no SMS is sent, so it must run before any ball or centre step. The ball's
 * controller keeps its view and layout params private, so field reaches them by reflection.
 * Helpers come from StandIn and AccountTest.
 */
package com.xm;

import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.xm.account2.AccountDao;
import com.xm.api.UserApi;
import com.xm.bean.UserSession;
import com.xm.sdk.SYRIVIO;
import com.xm.sdk.SYRIVIOData;
import com.xm.view.XMAccountActivity;
import com.xm.view.XMUsercenterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import static com.xm.AccountTest.shown;
import static com.xm.AccountTest.tap;
import static com.xm.AccountTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class UserCenterTest extends StandIn {

    /**
     * Reads a private field by reflection; getDeclaredField looks only at fields declared on the
     * runtime class itself, not its superclasses, so a renamed or inherited field makes the test
     * throw NoSuchFieldException.
     */
    static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /** A game logged in as a phone account; returns the float ball. */
    View loggedIn(String phone) throws Exception {
        SYRIVIO.getInstance().login(initedGame());
        XMAccountActivity screen = started(XMAccountActivity.class);
        // The account is registered straight through UserApi rather than the screen: the captcha
        // is requested first and then read back from SERVER.codeFor.
        UserApi.getInstance().sendCaptcha(phone);
        UserApi.getInstance().registerByPhone(phone, SERVER.codeFor(phone), "secret1");
        type(screen, "xm_login_normal_username_et", phone);
        type(screen, "xm_login_normal_password_et", "secret1");
        tap(screen, "xm_login_first_bt");
        // Login finishes asynchronously, so the test waits for the account screen to finish before
        // looking for the ball.
        waitFor(screen::isFinishing);
        // The ball only exists once login has started the float service, so this is read after the
        // screen has closed.
        return (View) field(field(SYRIVIOData.floatService, "floatController"), "floatView");
    }

    static void touch(View ball, int action, int x, int y) {
        // Down and event times are both 0 and meta state is 0; x and y are taken as the event's
        // coordinates.
        ball.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    @Test
    public void floatBallShowsHidesDocksAndOpensTheUserCentre() throws Exception {
        // Each test uses its own phone number, because the server refuses to register a number it
        // already knows.
        View ball = loggedIn("13900000001");
        assertEquals(View.VISIBLE, ball.getVisibility());
        SYRIVIO.getInstance().onPause();
        assertEquals(View.GONE, ball.getVisibility());
        SYRIVIO.getInstance().onResume();
        assertEquals(View.VISIBLE, ball.getVisibility());
        SYRIVIO.getInstance().hideFloat();
        assertEquals(View.GONE, ball.getVisibility());
        SYRIVIO.getInstance().showFloat();

        // These are the layout params the controller moves while dragging, read once and checked
        // live below.
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) field(field(SYRIVIOData.floatService, "floatController"), "floatParams");
        touch(ball, MotionEvent.ACTION_DOWN, 0, 0);
        // A drag from (0, 0) to (100, 400) is expected to move the ball's x by the full 100.
        touch(ball, MotionEvent.ACTION_MOVE, 100, 400);
        assertEquals(100, params.x);
        touch(ball, MotionEvent.ACTION_UP, 100, 400);
        // On release the ball docks to the left edge, x = 0, but not at once, hence waitFor rather
        // than an assert.
        waitFor(() -> params.x == 0);

        // A down and up at the same point is a tap with no drag, so the later click should not be
        // taken as the end of a move.
        touch(ball, MotionEvent.ACTION_DOWN, 0, 0); // a tap
        touch(ball, MotionEvent.ACTION_UP, 0, 0);
        ball.performClick();
        started(XMUsercenterActivity.class);
        // Opening the centre sets this flag; closeAndLogOutOfTheUserCentre checks that the close
        // button clears it.
        assertTrue(SYRIVIOData.mUsercenterIsOpen);
    }

    @Test
    public void droppingTheBallInTheHideZoneHidesIt() throws Exception {
        View ball = loggedIn("13900000002");
        Object controller = field(SYRIVIOData.floatService, "floatController");
        WindowManager.LayoutParams hidden = (WindowManager.LayoutParams) field(controller, "hiddenParams");
        int radius = (Integer) field(controller, "floatRadius");
        int size = (Integer) field(controller, "floatSize");
        int status = (Integer) field(controller, "statusBarHeight");
        // The ball's centre is aimed at the hide zone's centre: with hidden.x = 500, radius = 60
        // and size = 80, x = 520 and the ball's centre is 520 + 40 = 560 = 500 + 60.
        int x = hidden.x + radius - size / 2;
        int y = hidden.y + radius - size / 2;
        touch(ball, MotionEvent.ACTION_DOWN, 0, 0);
        // The status bar height is added to the touch y, so the controller is expected to subtract
        // it when it maps touch y to layout y.
        touch(ball, MotionEvent.ACTION_MOVE, x, y + status);
        touch(ball, MotionEvent.ACTION_UP, x, y + status);
        assertEquals(View.GONE, ball.getVisibility());
        assertTrue(SYRIVIOData.mIsUserHidenFloat);
        SYRIVIO.getInstance().showFloat();
        // Once the user has hidden the ball, showFloat does not bring it back.
        assertEquals(View.GONE, ball.getVisibility());
    }

    @Test
    public void changingThePasswordLogsOutAndForgetsTheAccount() throws Exception {
        loggedIn("13900000003").performClick();
        XMUsercenterActivity centre = started(XMUsercenterActivity.class);
        // The modify-password view is the tab the centre opens on.
        assertTrue(shown(centre, "xm_usercenter_modify_view"));
        type(centre, "xm_usercenter_modify_password_old_password_et", "secret1");
        type(centre, "xm_usercenter_modify_password_new_password_et", "secret2");
        tap(centre, "xm_usercenter_modify_password_comfrim_bt");
        waitFor(centre::isFinishing);
        // calls records the game's callbacks, newest last; a password change ends in a logout with
        // code 0.
        assertEquals("logout 0 登出成功！", calls.get(calls.size() - 1));
        assertEquals("", UserSession.getInstance().getToken());
        // The changed account is also removed from the saved account list.
        assertEquals(0, AccountDao.getInstance(centre).loadAll().size());
        // The server now accepts the new password, with code 0.
        assertEquals(0, UserApi.getInstance().login("13900000003", "secret2").getCode());
    }

    @Test
    public void unbindAndBindTabsSendCodesAndConfirm() throws Exception {
        loggedIn("13900000004").performClick();
        XMUsercenterActivity centre = started(XMUsercenterActivity.class);
        tap(centre, "xm_usercenter_indicator_unbind");
        assertTrue(shown(centre, "xm_usercenter_unbind_view"));
        assertFalse(shown(centre, "xm_usercenter_modify_view"));
        type(centre, "xm_usercenter_unbind_username_et", "13900000004");
        tap(centre, "xm_usercenter_unbind_getcaptcha_bt");
        // The server's reply message reaches the user as a toast, and the test waits for it
        // because the request is asynchronous.
        waitFor(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        type(centre, "xm_usercenter_unbind_captcha_et", SERVER.codeFor("13900000004"));
        tap(centre, "xm_usercenter_unbind_comfrim_bt");
        waitFor(centre::isFinishing);
        // Once unbound, the server answers a new unbind captcha request with code 7, its answer
        // for an account with no bound phone.
        assertEquals(7, UserApi.getInstance().sendUnbindCaptcha("13900000004").getCode());

        SYRIVIO.getInstance().showFloat();
        // The flag is reset by hand before the second click on the ball, so the centre can be
        // opened again.
        SYRIVIOData.mUsercenterIsOpen = false;
        ((View) field(field(SYRIVIOData.floatService, "floatController"), "floatView")).performClick();
        XMUsercenterActivity again = started(XMUsercenterActivity.class);
        tap(again, "xm_usercenter_indicator_bind");
        type(again, "xm_usercenter_bind_username_et", "13700000004");
        tap(again, "xm_usercenter_bind_getcaptcha_bt");
        // Sending the bind code is asynchronous; the test waits until the server holds a code for
        // the new phone.
        waitFor(() -> SERVER.codeFor("13700000004") != null);
        type(again, "xm_usercenter_bind_captcha_et", SERVER.codeFor("13700000004"));
        tap(again, "xm_usercenter_bind_comfrim_bt");
        waitFor(() -> "绑定成功".equals(ShadowToast.getTextOfLatestToast()));
        // The centre should already be finishing once the success toast has appeared.
        assertTrue(again.isFinishing());
        // The newly bound phone logs in with the unchanged password, since the server looks users
        // up by name or bound phone.
        assertEquals(0, UserApi.getInstance().login("13700000004", "secret1").getCode());
    }

    @Test
    public void closeAndLogOutOfTheUserCentre() throws Exception {
        View ball = loggedIn("13900000005");
        ball.performClick();
        XMUsercenterActivity centre = started(XMUsercenterActivity.class);
        tap(centre, "xm_usercenter_close_bt");
        assertTrue(centre.isFinishing());
        // The close button must clear the open flag, or the second click below could not reopen
        // the centre.
        assertFalse(SYRIVIOData.mUsercenterIsOpen);
        ball.performClick();
        XMUsercenterActivity again = started(XMUsercenterActivity.class);
        tap(again, "xm_usercenter_logout_bt");
        assertTrue(again.isFinishing());
        // The logout button reports its own message, 注销成功！, unlike the password change path.
        assertEquals("logout 0 注销成功！", calls.get(calls.size() - 1));
        assertEquals("", UserSession.getInstance().getToken());
    }

    @Test
    public void logoutHidesTheBallAndClearsTheSession() throws Exception {
        View ball = loggedIn("13900000006");
        // Logging out through the SDK hides the ball and reports 登出成功 with no trailing ！.
        SYRIVIO.getInstance().logout(SYRIVIO.mActivity);
        assertEquals(View.GONE, ball.getVisibility());
        assertEquals("", UserSession.getInstance().getToken());
        assertEquals("logout 0 登出成功", calls.get(calls.size() - 1));
        SYRIVIO.getInstance().showFloat();
        // After logout, showFloat no longer shows the ball.
        assertEquals(View.GONE, ball.getVisibility());
    }
}
