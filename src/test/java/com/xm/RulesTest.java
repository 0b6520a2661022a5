/*
 * Pins the rules the account code relies on: input validation lengths and forms, request signing
 * with the app key, the token cipher, and Base64 decoding. It also pins the account table's
 * three-newest limit, the loading dialog's cancel flag and the account screen's back navigation.
 * The tests run under Robolectric against the StandInServer and the app's own SQLite helper.
 */
package com.xm;

import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.EditText;

import com.xm.account2.AccountDao;
import com.xm.account2.AccountDbHelper;
import com.xm.api.UserApi;
import com.xm.bean.User;
import com.xm.crypto.Base64Codec;
import com.xm.crypto.TokenCipher;
import com.xm.sdk.SYRIVIO;
import com.xm.sdk.SYRIVIOData;
import com.xm.util.DialogHelper;
import com.xm.util.InputValidator;
import com.xm.view.XMAccountActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import static com.xm.AccountTest.shown;
import static com.xm.AccountTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The rules the account jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest extends StandIn {

    /**
     * Wraps text in an EditText, since the Input-suffixed validators take a field rather than a
     * string.
     */
    static EditText field(String text) {
        EditText field = new EditText(RuntimeEnvironment.getApplication());
        field.setText(text);
        return field;
    }

    @Test
    public void inputValidation() {
        // Usernames are trimmed before checking. A name starting with a digit fails unless it is a
        // phone number like 13800000000. Lengths of 5 ("abcde") and 21 fail.
        assertTrue(InputValidator.isValidUsernameInput(field(" player_1 ")));
        assertTrue(InputValidator.isValidUsernameInput(field("13800000000")));
        assertFalse(InputValidator.isValidUsernameInput(field("1player")));
        assertFalse(InputValidator.isValidUsernameInput(field("abcde")));
        assertFalse(InputValidator.isValidUsernameInput(field("a2345678901234567890x")));
        assertFalse(InputValidator.isValidPhone("2380000000"));
        // Passwords of 6 and 20 characters pass and 21 fails; the trimmed "12" is too short. Codes
        // are trimmed too, so " 12345a " passes while "12345" fails.
        assertTrue(InputValidator.isValidPassword("123456"));
        assertTrue(InputValidator.isValidPassword("12345678901234567890"));
        assertFalse(InputValidator.isValidPassword("123456789012345678901"));
        assertFalse(InputValidator.isValidPasswordInput(field("  12 ")));
        assertTrue(InputValidator.isValidCodeInput(field(" 12345a ")));
        assertFalse(InputValidator.isValidCodeInput(field("12345")));
    }

    @Test
    public void requestsAreSignedWithTheAppKey() throws Exception {
        initedGame();
        // Code 3 for an unknown user shows the signed request was accepted. A wrong key gets 100
        // instead, and restoring the key brings 3 back.
        assertEquals(3, UserApi.getInstance().login("nobody01", "secret1").getCode());
        SYRIVIOData.appKey = "wrong";
        assertEquals(100, UserApi.getInstance().login("nobody01", "secret1").getCode());
        SYRIVIOData.appKey = APP_KEY;
        assertEquals(3, UserApi.getInstance().login("nobody01", "secret1").getCode());
    }

    @Test
    public void tokenCipherRoundTripsAndHidesTheToken() throws Exception {
        String sealed = TokenCipher.encrypt("token-123", "key");
        assertNotEquals("token-123", sealed);
        // The sealed text neither equals nor contains the plaintext.
        assertFalse(sealed.contains("token"));
        assertEquals("token-123", TokenCipher.decrypt(sealed, "key"));
        try {
            // A wrong key may either decrypt to something else or throw; both outcomes pass.
            assertNotEquals("token-123", TokenCipher.decrypt(sealed, "other"));
        } catch (Exception wrongKey) {
            // a wrong key may also fail the padding check
        }
        assertNull(Base64Codec.decode("TQ\u00e9=")); // malformed text gives null, even outside ASCII
    }

    @Test
    public void loadAllKeepsTheThreeNewestAccountsAndDeletesTheRest() throws Exception {
        AccountDao dao = AccountDao.getInstance(RuntimeEnvironment.getApplication());
        SQLiteDatabase db = new AccountDbHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        for (int i = 1; i <= 5; i++) {
            // Five rows go straight into the table with timestamps ending 1 to 5. The tokens are
            // sealed with the key that loadAll decrypts with, as the t5 check below shows.
            db.execSQL("INSERT INTO Account (uid, username, token, timestamp) VALUES (?, ?, ?, ?)",
                    new Object[]{"u" + i, "user" + i, TokenCipher.encrypt("t" + i, "CHANGE_ME_TOKEN_KEY"), "170000000" + i});
        }
        ArrayList<User> users = dao.loadAll();
        // loadAll returns the newest three by timestamp, user5 first, and deletes the rest. A
        // second call therefore still gives 3, and user1 can no longer be found.
        assertEquals(3, users.size());
        assertEquals("user5", users.get(0).username);
        assertEquals("t5", users.get(0).token);
        assertEquals("user3", users.get(2).username);
        assertEquals(3, dao.loadAll().size());
        assertEquals(null, AccountDao.findByUsername("user1"));

        User renamed = new User(); // a saved uid whose name has changed keeps its new token
        renamed.uid = "u5";
        renamed.username = "renamed5";
        renamed.token = "t5b";
        dao.save(renamed);
        // The row is still found under user5 but now holds t5b, and the count stays 3, so saving
        // by the known uid updated the existing row.
        assertEquals("t5b", AccountDao.findByUsername("user5").token);
        assertEquals(3, dao.loadAll().size());
    }

    @Test
    public void loadingDialogIsCancelableOnlyWhenAsked() {
        android.app.Activity activity = gameActivity();
        // The third argument sets whether the dialog is cancelable; idling lets it show before it
        // is inspected.
        DialogHelper.showLoading(activity, "加载中...", true);
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(org.robolectric.Shadows.shadowOf(ShadowDialog.getLatestDialog()).isCancelable());
        DialogHelper.showLoading(activity, "加载中...", false);
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(org.robolectric.Shadows.shadowOf(ShadowDialog.getLatestDialog()).isCancelable());
    }

    @Test
    public void navigatorBackStack() throws Exception {
        SYRIVIO.getInstance().login(initedGame());
        XMAccountActivity screen = started(XMAccountActivity.class);
        tap(screen, "xm_back_rl"); // at the bottom of the stack nothing happens
        assertTrue(shown(screen, "xm_root_login_original"));
        tap(screen, "xm_regist_fast_bt");
        tap(screen, "xm_regist_common_bt");
        assertTrue(shown(screen, "xm_root_regist_common"));
        assertFalse(shown(screen, "xm_root_regist_captcha"));
        tap(screen, "xm_back_rl"); // from a first step straight back to the login page
        assertTrue(shown(screen, "xm_root_login_original"));
        // Going back to login also shows the fast-register button again.
        assertEquals(View.VISIBLE, ((View) screen.getView("xm_regist_fast_bt")).getVisibility());

        // Registering and saving an account gives the device a record, which changes where back
        // leads from the forgot-password page.
        UserApi.getInstance().registerByUsername("saved001", "secret1");
        AccountDao.getInstance(screen).save(UserApi.getInstance().login("saved001", "secret1").getUser());
        tap(screen, "xm_forget_password_bt");
        tap(screen, "xm_back_rl"); // with a saved account, to the record page
        assertTrue(shown(screen, "xm_root_login_record"));
    }
}
