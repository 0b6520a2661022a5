/*
 * Robolectric tests that drive the 602 game SDK from init to exit. Each test starts the SDK
 * through Game602Sdk, then opens its dialogs, web pay page, JavaScript bridge, reports and
 * lifecycle calls. Results are checked through the callback's event list, toasts, the latest
 * dialog and the requests recorded in SERVER. The helper started must run first in most tests: it
 * grants PERMISSIONS, calls initSdk, runs the main looper and waits for initSuccess. Private
 * fields and methods of the SDK are reached through reflection.
 */
package com.a602.game602sdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.a602.game602sdk.interf.Game668DJCallBack;
import com.a602.game602sdk.jsbridge.JavaScriptObject;
import com.a602.game602sdk.utils.CrashHandler;
import com.a602.game602sdk.utils.DialogUtils;
import com.a602.game602sdk.utils.ToolsBeanUtils;
import com.a602.game602sdk.utils.UrlUtils;
import com.xm.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class Game602Test extends StandIn {
    /**
     * Each callback appends a label in call order, so tests compare whole sequences such as
     * "[initSuccess, paySuccess]".
     */
    final List<String> events = new ArrayList<String>();
    /**
     * The callback method names are used as they stand. Each one records a single fixed label.
     */
    final Game668DJCallBack game = new Game668DJCallBack() {
        public void initSdkSucess() { events.add("initSuccess"); }
        public void initSdkFial() { events.add("initFail"); }
        public void paySucess() { events.add("paySuccess"); }
        public void payFial() { events.add("payFail"); }
        public void payCancel() { events.add("payCancel"); }
        public void exitSucess() { events.add("exitSuccess"); }
        public void exitCancel() { events.add("exitCancel"); }
        public void exitFial() { events.add("exitFail"); }
    };

    Activity started() throws Exception {
        // Granting the permissions before init means init never waits on a user's answer to a
        // permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        Activity activity = gameActivity();
        Game602Sdk.getIntence().initSdk(activity, game);
        // Running the looper for two seconds lets delayed main-thread tasks posted by init run.
        // waitFor then polls until initSuccess has been recorded.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitFor(() -> events.contains("initSuccess"));
        return activity;
    }

    static Dialog dialog() {
        // The looper is idled first so that show calls posted to the main thread have run before
        // the latest dialog is read.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    static View view(Dialog dialog, String id) {
        Context context = dialog.getContext();
        // Views are looked up by their resource name, which getIdentifier resolves to an id in the
        // app's package.
        return dialog.findViewById(context.getResources().getIdentifier(id, "id", context.getPackageName()));
    }

    static HashMap<String, String> order() {
        HashMap<String, String> order = new HashMap<String, String>();
        order.put("subject", "60 gems");
        order.put("total_fee", "600");
        // nanoTime makes each game_sn different, so every call builds a new order.
        order.put("game_sn", "cp" + System.nanoTime());
        order.put("game_param", "ext");
        return order;
    }

    static String lastRequest(String path) {
        // The search runs from the newest request backwards, so the latest call to the path wins.
        // The trailing space stops "AdLog/view" from matching a longer path that starts the same
        // way.
        for (int i = SERVER.requests.size() - 1; i >= 0; i--) {
            if (SERVER.requests.get(i).startsWith("/" + path + " ")) {
                return SERVER.requests.get(i);
            }
        }
        return null;
    }

    @Test
    public void applicationSetsUpTheCrashHandlerContextAndReporters() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof Game668DJApplication);
        assertNotNull(ToolsBeanUtils.getIntence().getContext());
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
        // The application logs its init under AppLog before anything else, so that message is
        // entry 0.
        assertTrue(ShadowLog.getLogsForTag("AppLog").get(0).msg.startsWith("init 100001"));
    }

    @Test
    public void initReportsTheSignedStartupAndStoresTheUser() throws Exception {
        started();
        String startup = lastRequest("log/danjiAppStartup");
        // Requests are recorded as key=value pairs separated by ", ". The text "suid=," therefore
        // means suid was sent empty and other fields follow it.
        assertTrue(startup, startup.contains("gameid=602001") && startup.contains("gameName=SYRIVIO"));
        assertTrue(startup, startup.contains("uid=s668dj") && startup.contains("suid=,"));
        // the stand-in answers a user only for a signature it could check
        assertNotNull(ToolsBeanUtils.getIntence().getGameUserBean().getLogin_token());
        assertTrue(lastRequest("checkVersion/index") != null);
    }

    @Test
    public void theChannelFileSplitsIntoUidAndSuid() throws Exception {
        // For each pass, the temp file is rewritten as a zip holding only META-INF/s602channel
        // with that pass's channel text, and sourceDir is pointed at it.
        java.io.File apk = java.io.File.createTempFile("game", ".apk");
        List<String> split = new ArrayList<String>();
        for (String channel : new String[]{"a1#b2#c3", "a1#", "solo"}) {
            java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(new java.io.FileOutputStream(apk));
            zip.putNextEntry(new java.util.zip.ZipEntry("META-INF/s602channel"));
            zip.write(channel.getBytes("UTF-8"));
            zip.close();
            RuntimeEnvironment.getApplication().getApplicationInfo().sourceDir = apk.getPath();
            // Each pass runs freshProcess and empties the event list, so started waits for this
            // pass's own initSuccess.
            freshProcess();
            events.clear();
            started();
            com.a602.game602sdk.bean.Statistic statistic = ToolsBeanUtils.getIntence().getStatistic();
            split.add(statistic.getUid() + "/" + statistic.getSuid());
        }
        // "a1#b2#c3" splits into uid a1 and suid b2, and c3 is dropped. "a1#" and "solo" each give
        // an empty suid.
        assertEquals("[a1/b2, a1/, solo/]", split.toString());
    }

    @Test
    public void permissionsAnswerAtOnceWhenGrantedElseWhenTheUserAnswers() {
        Activity activity = gameActivity();
        // With only READ_PHONE_STATE requested and granted, the answer arrives synchronously,
        // before any looper idle.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_PHONE_STATE");
        com.a602.game602sdk.permission.PermissionsManager.getManager(activity)
                .request("android.permission.READ_PHONE_STATE").execute(granted -> events.add("granted " + granted));
        assertEquals("[granted true]", events.toString());
        com.a602.game602sdk.permission.PermissionsManager.getManager(activity)
                .request("android.permission.READ_PHONE_STATE", "android.permission.CALL_PHONE")
                .execute(granted -> events.add("granted " + granted));
        // CALL_PHONE is not granted, so after idling there is still no second answer and events
        // keeps one entry.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, events.size());
        // The user's answer is simulated by calling the fragment tagged s602_permissions with
        // request code 602. A single denial is enough to report false.
        activity.getFragmentManager().findFragmentByTag("s602_permissions").onRequestPermissionsResult(602,
                new String[]{"android.permission.CALL_PHONE"}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("[granted true, granted false]", events.toString());
    }

    @Test
    public void initWithoutAnAppIdFails() throws Exception {
        // Removing S602_APPID from the app's metadata before init makes init report initFail and
        // nothing else.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName())
                .applicationInfo.metaData.remove("S602_APPID");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        Game602Sdk.getIntence().initSdk(gameActivity(), game);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("[initFail]", events.toString());
    }

    @Test
    public void payBeforeInitOrOfflineOnlyToasts() throws Exception {
        // Before init, pay only shows the initialize-first toast.
        Game602Sdk.getIntence().pay(order());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("请先初始化", ShadowToast.getTextOfLatestToast());
        started();
        // An empty order map gives the parameter-error toast, and no pay dialog stays open.
        Game602Sdk.getIntence().pay(new HashMap<String, String>()); // no order: nothing is left open
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("支付参数错误！！！", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
        Game602Sdk.getIntence().pay(order());
        // A valid order opens the pay dialog containing pay_web_view.
        assertTrue(dialog().isShowing() && view(dialog(), "pay_web_view") != null);
        // While the pay page is open, exactly one receiver is registered for com.refrash_pay_view.
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .filter(receiver -> receiver.intentFilter.hasAction("com.refrash_pay_view")).count());
        // With no active network, a further pay only shows the open-network toast.
        shadowOf((android.net.ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Game602Sdk.getIntence().pay(order());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("请先打开网络", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void payWithoutAUserStartsUpFirstThenOpensThePayPage() throws Exception {
        started();
        // Clearing the stored user makes pay run the startup request first. The test then waits
        // for the pay dialog and checks that a user was stored again.
        ToolsBeanUtils.getIntence().setGameUserBean(null);
        Game602Sdk.getIntence().pay(order());
        waitFor(() -> ShadowDialog.getLatestDialog() != null && view(ShadowDialog.getLatestDialog(), "pay_web_view") != null);
        assertNotNull(ToolsBeanUtils.getIntence().getGameUserBean());
    }

    /** The pay page as its browser loads it: the dialog's order form posted to order/payCenter. */
    Dialog payPage(Map<String, String> order) throws Exception {
        // A copy is passed, so the caller's map is never the one the dialog holds.
        Game602Sdk.getIntence().pay(new HashMap<String, String>(order));
        Dialog dialog = dialog();
        // The dialog's private form is read, encoded with getPoatData and posted to PAY_CENTER the
        // way the web view would post it. This makes the server record an order/payCenter request.
        java.lang.reflect.Field form = com.a602.game602sdk.dialog_view.PayWebViewDialog.class.getDeclaredField("hashMap");
        form.setAccessible(true);
        Object payDialog = com.a602.game602sdk.dialog_view.PayWebViewDialog.getIntence(null);
        String body = com.a602.game602sdk.utils.CommonUtils.getPoatData((Map<String, String>) form.get(payDialog));
        java.net.HttpURLConnection post = (java.net.HttpURLConnection) new java.net.URL(UrlUtils.PAY_CENTER).openConnection();
        post.setDoOutput(true);
        post.getOutputStream().write(body.getBytes("UTF-8"));
        assertEquals(200, post.getResponseCode());
        return dialog;
    }

    static boolean askingOrder() throws Exception {
        // HttpUtils.askOrder is a static flag that stays true while an order query is in progress.
        java.lang.reflect.Field lock = com.a602.game602sdk.utils.HttpUtils.class.getDeclaredField("askOrder");
        lock.setAccessible(true);
        return lock.getBoolean(null);
    }

    @Test
    public void closingThePayPageAsksTheOrderAndOnlyASignedSuccReportsPaid() throws Exception {
        started();
        HashMap<String, String> unpaid = order();
        Dialog dialog = payPage(unpaid);
        assertTrue(lastRequest("order/payCenter").contains("game_sn=" + unpaid.get("game_sn")));
        // Closing the pay page starts an order query for the order.
        view(dialog, "ral_pay_view_colose").performClick();
        waitFor(() -> !askingOrder()); // the answer is handled before the order lock opens
        // For the unpaid order, the dialog closes and no paySuccess is reported.
        assertFalse(dialog.isShowing());
        assertFalse(events.contains("paySuccess"));

        // After setPaid(true), the server answers later orders as paid, so closing this page leads
        // to paySuccess.
        SERVER.setPaid(true);
        Dialog paid = payPage(order());
        view(paid, "ral_pay_view_colose").performClick();
        waitFor(() -> events.contains("paySuccess"));
    }

    @Test
    public void thePayPageBridgeReportsCopiesToastsAndDials() throws Exception {
        Activity activity = started();
        Dialog dialog = payPage(order());
        // The bridge is the object registered on the pay web view as AndroidObject. The test calls
        // it directly, as the page's script would.
        JavaScriptObject bridge = (JavaScriptObject) shadowOf((WebView) view(dialog, "pay_web_view")).getJavascriptInterface("AndroidObject");
        bridge.copyText("SN-1");
        bridge.showToast("hello");
        bridge.paySuccess();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("SN-1", ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE))
                .getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
        // paySuccess reaches the game callback once, after the initSuccess from init.
        assertEquals("[initSuccess, paySuccess]", events.toString());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.CALL_PHONE");
        // With CALL_PHONE granted, callNumber starts an activity for the tel: URI of the number.
        bridge.callNumber("4006020602");
        assertEquals("tel:4006020602", shadowOf(activity).getNextStartedActivity().getDataString());

        // closeView closes the dialog and reports payFail last, even though paySuccess came
        // earlier.
        bridge.closeView();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertEquals("payFail", events.get(events.size() - 1));
    }

    static String signOf(String request) throws Exception {
        Map<String, String> form = new TreeMap<String, String>();
        // The form is taken from between the first '{' and the final character, split on ", ", and
        // each pair is split at its first '='.
        for (String pair : request.substring(request.indexOf('{') + 1, request.length() - 1).split(", ")) {
            form.put(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
        }
        // The expected sign is the MD5 hex of all other pairs, sorted by key by the TreeMap and
        // joined with '&'. For example, {ad_id=a1, gameid=602001} gives "ad_id=a1&gameid=602001".
        String sign = form.remove("sign");
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> e : form.entrySet()) {
            text.append(text.length() > 0 ? "&" : "").append(e.getKey()).append('=').append(e.getValue());
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.toString().getBytes("UTF-8"))) {
            hex.append(String.format("%02x", b & 0xff));
        }
        // A word is returned instead of a boolean, so a failing assertEquals shows the path
        // together with the result.
        return hex.toString().equals(sign) ? "signed" : "unsigned";
    }

    @Test
    public void adReportsAreSignedAndReachTheirEndpoints() throws Exception {
        started();
        Map<String, String> ad = new HashMap<String, String>();
        ad.put("ad_id", "a1");
        Game602Sdk.getIntence().upAdShow(new HashMap<String, String>(ad));
        Game602Sdk.getIntence().upAdClick(new HashMap<String, String>(ad));
        Game602Sdk.getIntence().upAppDuration(new HashMap<String, String>(ad));
        // All three reports are waited for, not assumed to exist right after the calls return.
        waitFor(() -> lastRequest("AdLog/view") != null && lastRequest("AdLog/click") != null
                && lastRequest("AdLog/appDuration") != null);
        for (String path : new String[]{"AdLog/view", "AdLog/click", "AdLog/appDuration"}) {
            assertTrue(lastRequest(path).contains("ad_id=a1") && lastRequest(path).contains("gameid=602001"));
            assertEquals(path, "signed", signOf(lastRequest(path)));
        }
    }

    @Test
    public void exitShowsTheDialogWhoseButtonsReportTheChoice() throws Exception {
        Activity activity = started();
        // exit shows the exit dialog, and its cancel button reports exitCancel.
        Game602Sdk.getIntence().exit();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && view(ShadowDialog.getLatestDialog(), "btn_exit_cancel") != null);
        view(ShadowDialog.getLatestDialog(), "btn_exit_cancel").performClick();
        assertEquals("exitCancel", events.get(events.size() - 1));

        Thread.sleep(300);
        Game602Sdk.getIntence().exit();
        waitFor(() -> ShadowDialog.getLatestDialog().isShowing());
        view(ShadowDialog.getLatestDialog(), "iv_exit_pic").performClick();
        // The picture in the exit dialog opens activity/gamenews under the server's base URL.
        assertEquals(SERVER.baseUrl() + "activity/gamenews", shadowOf(activity).getNextStartedActivity().getDataString());

        Thread.sleep(300);
        Game602Sdk.getIntence().exit();
        waitFor(() -> ShadowDialog.getLatestDialog().isShowing());
        // The exit button finishes the game activity and reports exitSuccess.
        view(ShadowDialog.getLatestDialog(), "btn_exit_dia").performClick();
        assertTrue(activity.isFinishing());
        assertEquals("exitSuccess", events.get(events.size() - 1));
    }

    @Test
    public void aNewerVersionOpensTheDownloadDialogThatDownloadsAndInstalls() throws Exception {
        // A latest version above 3.1.1 makes the version check at init open the update dialog. The
        // finally block restores 3.1.1 so later tests see no update.
        SERVER.setLatestVersion("3.1.2");
        // the download folder as this test's device has it (the field keeps the first test's)
        com.a602.game602sdk.utils.FileUtils.rootDataPathApk =
                android.os.Environment.getExternalStorageDirectory().getPath() + "/temp";
        try {
            Activity activity = started();
            waitFor(() -> ShadowDialog.getLatestDialog() != null && view(ShadowDialog.getLatestDialog(), "tv_dia_updata") != null);
            TextView button = (TextView) view(ShadowDialog.getLatestDialog(), "tv_dia_updata");
            String folder = com.a602.game602sdk.utils.FileUtils.rootDataPathApk;
            // a download that fails (here: its folder can't be made) can be tapped again
            com.a602.game602sdk.utils.FileUtils.rootDataPathApk = java.io.File.createTempFile("file", ".tmp").getPath() + "/temp";
            button.performClick();
            // After a failed download, the button shows the retry text and stays enabled, so it
            // can be tapped again.
            waitFor(() -> button.getText().toString().equals("下载失败,点击重新下载"));
            assertTrue(button.isEnabled());
            com.a602.game602sdk.utils.FileUtils.rootDataPathApk = folder;
            button.performClick();
            // Once the folder is restored, the second tap completes the download and the button
            // switches to install.
            waitFor(() -> button.getText().toString().equals("下载完成,点击安装"));
            button.performClick();
            Intent install = shadowOf(activity).getNextStartedActivity();
            assertEquals("application/vnd.android.package-archive", install.getType());
            // The install intent carries the app's FileProvider content URI for the saved apk, not
            // a file path.
            assertEquals("content://com.xm.game602sdk.s602fileprovider/s602_apk/updata_new.apk", install.getDataString());
        } finally {
            SERVER.setLatestVersion("3.1.1");
        }
    }

    @Test
    public void crashReportsGoToTheCrashLog() throws Exception {
        // uncaughtException first reads every public field of Build, and Robolectric adds an
        // instance field to Build that a device has not; the report itself is this step
        // a host app whose label is plain text has no label resource
        android.content.pm.ApplicationInfo app = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).applicationInfo;
        app.labelRes = 0;
        app.nonLocalizedLabel = "Demo Game";
        Method collect = CrashHandler.class.getDeclaredMethod("collectErrorMessages");
        collect.setAccessible(true);
        try {
            collect.invoke(CrashHandler.getInstence());
        } catch (java.lang.reflect.InvocationTargetException robolectricBuildField) {
            // the app's details come before the Build fields
        }
        Method report = CrashHandler.class.getDeclaredMethod("saveErrorMessages", Throwable.class);
        report.setAccessible(true);
        // saveErrorMessages sends the report to crashlog/index with logType=crash, the exception
        // text and the app label collected above.
        report.invoke(CrashHandler.getInstence(), new IllegalStateException("boom"));
        waitFor(() -> lastRequest("crashlog/index") != null);
        assertTrue(lastRequest("crashlog/index").contains("logType=crash"));
        assertTrue(lastRequest("crashlog/index").contains("IllegalStateException: boom"));
        assertTrue(lastRequest("crashlog/index").contains("Demo Game"));
    }

    @Test
    public void noticeLoadingAndMessageDialogsOpen() {
        Activity activity = gameActivity();
        // The notice dialog loads the URL it was given into web_notice_dia, and its close control
        // hides the dialog.
        Dialog notice = DialogUtils.showNotice(activity, "http://127.0.0.1/notice");
        assertTrue(notice.isShowing());
        assertEquals("http://127.0.0.1/notice", shadowOf((WebView) view(notice, "web_notice_dia")).getLastLoadedUrl());
        view(notice, "ral_dia_notice_colose").performClick();
        assertFalse(notice.isShowing());
        Dialog loading = DialogUtils.showLoading(activity);
        // The loading dialog is shown by the test itself, while the notice and message dialogs are
        // checked as showing straight away.
        loading.show();
        assertTrue(loading.isShowing());
        TextView message = new TextView(activity);
        assertTrue(DialogUtils.showMassage(activity, message).isShowing());
    }

    @Test
    public void lifecycleReachesKuaishouAndDestroyFinishesTheActivities() throws Exception {
        Activity activity = started();
        // onResume then onPause are passed on, so the last two entries under that tag are resume
        // and then pause.
        Game602Sdk.getIntence().onResume();
        Game602Sdk.getIntence().onPause();
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("TurboAgent");
        assertEquals("pause Activity", logs.get(logs.size() - 1).msg);
        assertEquals("resume Activity", logs.get(logs.size() - 2).msg);
        // onDestroy finishes the game activity.
        Game602Sdk.getIntence().onDestroy();
        assertTrue(activity.isFinishing());
    }
}
