/*
 * Shared fixtures for the Robolectric tests. One StandInServer is started per JVM and the SDK's
 * settings point at it. A callback records each result into calls, and a @Before binds XMService
 * and clears the SDK's and pay SDK's static singletons, flags and locks by reflection. Helpers
 * initialise the SDK, open the activities it starts, and drive the main looper until a condition
 * holds.
 */
package com.xm;

import android.app.Activity;
import android.os.Looper;

import android.content.ComponentName;
import android.content.Intent;

import com.xm.callback.SYRIVIOCallback;
import com.xm.sdk.XMService;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import standin.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test base: one stand-in server for the JVM, the SDK's settings pointed at it, and the SDK's
 * singletons as a fresh process has them.
 */
public abstract class StandIn {
    /**
     * The server is built with this id and key, so init with them succeeds and requests signed
     * with any other appKey are refused.
     */
    public static final String APP_ID = "602001";
    public static final String APP_KEY = "k602";
    /**
     * Started once during class initialisation; any failure is rethrown unchecked, which fails
     * loading StandIn and with it every test.
     */
    public static final StandInServer SERVER = start();

    private static StandInServer start() {
        try {
            StandInServer server = new StandInServer(0, APP_ID, APP_KEY);
            server.start();
            server.pointSettingsHere();
            return server;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Every callback the game receives, as "kind code msg". */
    public final List<String> calls = new ArrayList<String>();
    /**
     * JUnit makes a new test instance per test, so each test gets its own calls list and callback.
     */
    public final SYRIVIOCallback callback = new SYRIVIOCallback() {
        public void initCallback(int code, String msg) { calls.add("init " + code + " " + msg); }
        public void loginCallback(int code, String msg) { calls.add("login " + code + " " + msg); }
        public void payCallback(int code, String msg) { calls.add("pay " + code + " " + msg); }
        public void logoutCallback(int code, String msg) { calls.add("logout " + code + " " + msg); }
    };

    @Before
    public void freshProcess() throws Exception {
        // The host binds XMService as Android would: the service is created and its binder handed on.
        XMService service = Robolectric.buildService(XMService.class).create().get();
        // Registers the service's binder for XMService's component, so the SDK's bindService
        // connects to it.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), XMService.class), service.onBind(null));
        // Static state outlives a test within one JVM, so every singleton, flag and lock below is
        // reset. Leaving one out lets a test see the previous test's session, plugin, dialog or
        // pending pay.
        SERVER.setPaid(false);
        reset("com.xm.sdk.SYRIVIO", "instance");
        reset("com.xm.account2.AccountDao", "instance");
        reset("com.xm.bean.UserSession", "instance");
        reset("com.xm.plugin.PluginManager", "instance");
        reset("com.xm.util.PluginManager", "instance");
        reset("com.a602.game602sdk.Game602Sdk", "game602Sdk");
        reset("com.a602.game602sdk.dialog_view.PayWebViewDialog", "webViewDialog");
        reset("com.a602.game602sdk.utils.ActivityManagerUtils", "appManager");
        reset("com.xm.util.DialogHelper", "loadingDialog");
        for (String flag : new String[]{"mIsUserHidenFloat", "mUsercenterIsOpen", "mPaying"}) {
            set("com.xm.sdk.SYRIVIOData", flag, false);
        }
        set("com.xm.sdk.SYRIVIOData", "cancelable", true);
        reset("com.xm.sdk.SYRIVIOData", "floatService");
        for (String lock : new String[]{"postAppStartupLock", "postAppExitLock", "askOrder"}) {
            set("com.a602.game602sdk.utils.HttpUtils", lock, false);
        }
    }

    private static void reset(String className, String field) throws Exception {
        set(className, field, null);
    }

    /**
     * Only static fields can be set this way, since the target passed to Field.set is null; a
     * renamed field fails with NoSuchFieldException.
     */
    private static void set(String className, String name, Object value) throws Exception {
        Field field = Class.forName(className).getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** The game's own activity. */
    public static Activity gameActivity() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** The SDK initialised for the game, as a game does first. */
    public Activity initedGame() throws Exception {
        Activity game = gameActivity();
        com.xm.sdk.SYRIVIO.getInstance().init(game, APP_ID, APP_KEY, true, callback);
        waitFor(() -> com.xm.sdk.SYRIVIOData.ServiceQQ != null);
        return game;
    }

    /** The SDK initialised with its pay plugin ready: permissions granted, pay SDK started up. */
    public Activity initedWithPaySdk() throws Exception {
        // The listed permissions are granted before init. The main looper clock is then advanced
        // two seconds so delayed startup work runs. Readiness is judged by the pay SDK holding a
        // game user bean.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        Activity game = initedGame();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        waitFor(() -> com.a602.game602sdk.utils.ToolsBeanUtils.getIntence().getGameUserBean() != null);
        return game;
    }

    public static final String[] PERMISSIONS = {"android.permission.REQUEST_INSTALL_PACKAGES",
            "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.ACCESS_WIFI_STATE", "android.permission.SYSTEM_ALERT_WINDOW",
            "android.permission.MOUNT_UNMOUNT_FILESYSTEMS", "android.permission.READ_PHONE_STATE"};

    /** The activity the SDK started last, created and resumed as Android would. */
    public static <T extends Activity> T started(Class<T> type) {
        // Reads started intents in order, skipping those without a component, and throws if the
        // first one with a component is not the requested type.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        while (intent != null && intent.getComponent() == null) { // the system's permission dialog
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        if (intent == null || !intent.getComponent().getClassName().equals(type.getName())) {
            throw new AssertionError("not started: " + type.getName() + " but " + intent);
        }
        // The activity is built from the SDK's own intent so its extras reach the page.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // The deadline is wall-clock time. Each round idles the main looper, running posted work
        // such as replies handed back from background threads, then sleeps 20 ms to let those
        // threads progress.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // One last idle runs any work queued by the step that made the condition true.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
