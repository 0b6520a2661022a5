/*
 * Exercises SYRIVIO's pay flow along two paths. The first goes through the plugin into the game602
 * pay SDK, whose web dialog reports back through a JavaScript bridge. The second uses the SDK's
 * own XMPayActivity, reached by clearing the plugin field. The own page fetches the enabled
 * methods from the StandInServer and orders by Alipay, WeChat H5 or a hidden CD-key entry, and
 * each outcome lands in StandIn's calls list. Other tests cover submitPayResult's status filter,
 * lifecycle forwarding to an IActivityCallback, and XMEmptyActivity. StandIn resets setPaid before
 * each test, and the tests that change a method switch or appKey put it back themselves.
 */
package com.xm;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.a602.game602sdk.jsbridge.JavaScriptObject;
import com.xm.bean.XMPayParam;
import com.xm.bean.XMRoleInfo;
import com.xm.callback.IActivityCallback;
import com.xm.sdk.SYRIVIO;
import com.xm.sdk.SYRIVIOData;
import com.xm.view.XMEmptyActivity;
import com.xm.view.XMPayActivity;
import com.xm.view.XMWebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static com.xm.AccountTest.shown;
import static com.xm.AccountTest.tap;
import static com.xm.AccountTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PayTest extends StandIn {

    /**
     * Builds a 6.0 order for gem60; cpOrderId takes System.nanoTime so each call gives a different
     * order id.
     */
    static XMPayParam param() {
        XMPayParam param = new XMPayParam();
        param.productId = "gem60";
        param.productName = "60 gems";
        param.price = 6f;
        param.cpOrderId = "cp" + System.nanoTime();
        param.extInfo = "ext";
        param.gameName = "Demo";
        return param;
    }

    /**
     * Fixed role sent with each pay call in these tests.
     */
    static final XMRoleInfo ROLE = new XMRoleInfo("r1", "hero", 9, "s1", "server one");

    @Test
    public void payGoesThroughThePluginToThePaySdkAndItsBridge() throws Exception {
        Activity game = initedWithPaySdk();
        // The two refused calls come first so their codes 1001 and 1101 land ahead of the real
        // order in the callback list.
        SYRIVIO.getInstance().pay(null, param(), ROLE);
        SYRIVIO.getInstance().pay(game, null, ROLE);
        XMPayParam param = param();
        param.price = 4.99f;
        SYRIVIO.getInstance().pay(game, param, ROLE);
        // Idling runs the posted work that hands the order to the pay SDK and opens its dialog.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The pay SDK's parameters carry the price in hundredths: 4.99 becomes total_fee "499".
        assertEquals("499", com.a602.game602sdk.utils.ToolsBeanUtils.getIntence().getPayPrams().get("total_fee"));

        WebView page = ShadowDialog.getLatestDialog().findViewById(
                game.getResources().getIdentifier("pay_web_view", "id", game.getPackageName()));
        // The pay dialog's WebView exposes a JavaScriptObject under the name AndroidObject;
        // calling its methods here acts as the page's script would.
        JavaScriptObject bridge = (JavaScriptObject) shadowOf(page).getJavascriptInterface("AndroidObject");
        bridge.paySuccess();
        bridge.closeView();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // After paySuccess and closeView, the list ends with code 0 and then code 1, both with
        // message 123.
        assertEquals("[init 0 初始化成功!, pay 1001 activity is null., pay 1101 payparam is null., pay 0 123, pay 1 123]",
                calls.toString());
    }

    /**
     * Opens the SDK's own pay page. Clearing PluginManager's static plugin field by reflection
     * sends pay to XMPayActivity, and the wait ends once the methods answer has hidden the WeChat
     * app option.
     */
    XMPayActivity ownPayPage() throws Exception {
        Activity game = initedGame();
        Field plugin = com.xm.plugin.PluginManager.class.getDeclaredField("plugin");
        plugin.setAccessible(true);
        plugin.set(null, null); // as when xm_plugin_config.xml names no plugin
        SYRIVIO.getInstance().pay(game, param(), ROLE);
        XMPayActivity page = started(XMPayActivity.class);
        waitFor(() -> !shown(page, "xm_include_wechat_app")); // the methods' answer has reached the page
        return page;
    }

    @Test
    public void ownPayPageShowsTheOrderAndHidesTurnedOffMethods() throws Exception {
        XMPayActivity page = ownPayPage();
        assertEquals("60 gems", ((TextView) page.getView("xm_pay_product_name_tv")).getText().toString());
        // The float price 6f is shown as "6.0" followed by the currency suffix.
        assertEquals("6.0元", ((TextView) page.getView("xm_pay_price_tv")).getText().toString());
        assertTrue(shown(page, "xm_include_ali_pay"));
        assertTrue(shown(page, "xm_include_wx_h5"));
        // With the server's default switches, Alipay and WeChat H5 stay visible and the WeChat app
        // method is hidden.
        assertFalse(shown(page, "xm_include_wechat_app"));
    }

    @Test
    public void methodsTurnedOffOrUnknownAreHidden() throws Exception {
        // The finally turns alipay back on so a failed assertion cannot leave it off for later
        // tests.
        SERVER.setMethod("alipay", "0");
        try {
            XMPayActivity page = ownPayPage();
            assertFalse(shown(page, "xm_include_ali_pay"));
            assertTrue(shown(page, "xm_include_wx_h5"));
        } finally {
            SERVER.setMethod("alipay", "1");
        }
        SYRIVIOData.appKey = "wrong"; // payment_method refused: every method hidden
        // A page built directly, without a pay call, still asks for its methods on creation; with
        // a wrong key the answer is refused and every option ends hidden.
        XMPayActivity refused = Robolectric.buildActivity(XMPayActivity.class).setup().get();
        waitFor(() -> !shown(refused, "xm_include_wx_h5"));
        assertFalse(shown(refused, "xm_include_ali_pay"));
        SYRIVIOData.appKey = APP_KEY;
    }

    @Test
    public void alipayOrderAnswersUnpaid() throws Exception {
        XMPayActivity page = ownPayPage();
        tap(page, "xm_pay_layout_ali_ll");
        waitFor(page::isFinishing);
        // The StandInServer answers the Alipay order as unpaid, so the page closes and reports
        // code 1 with an order id starting with XM.
        assertTrue(calls.get(1).startsWith("pay 1 XM"));
    }

    @Test
    public void wechatH5OpensTheWebPageAndQueriesTheOrderOnReturn() throws Exception {
        XMPayActivity page = ownPayPage();
        Intent web = wechatH5(page);
        XMWebActivity browser = Robolectric.buildActivity(XMWebActivity.class, web).setup().get();
        // The web page loads the server's syrivio_pay/wechat_h5 path with the XM order id as its
        // order_id query value.
        String url = shadowOf((WebView) browser.getView("xm_webview")).getLastLoadedUrl();
        assertTrue(url, url.startsWith(SERVER.baseUrl() + "syrivio_pay/wechat_h5?order_id=XM"));

        SERVER.setPaid(true);
        // Returning from the web page, even with RESULT_CANCELED, makes the page query the order.
        // Since setPaid(true), the query says paid, and the callback gets code 0 with the order id
        // found after '=' in the URL.
        shadowOf(page).receiveResult(web, Activity.RESULT_CANCELED, null);
        waitFor(page::isFinishing);
        assertEquals("pay 0 " + url.substring(url.indexOf('=') + 1), calls.get(1));
    }

    /** Taps WeChat H5 and returns the web page it opens for the order. */
    static Intent wechatH5(XMPayActivity page) throws Exception {
        tap(page, "xm_pay_layout_wechat_h5_ll");
        Intent[] opened = new Intent[1];
        // Started intents are drained one per poll, skipping any not aimed at XMWebActivity, until
        // the web page's intent appears. The one-element array carries the result out because the
        // lambda can only capture effectively final locals.
        waitFor(() -> {
            org.robolectric.shadows.ShadowActivity.IntentForResult next = shadowOf(page).getNextStartedActivityForResult();
            if (next != null && next.intent.getComponent() != null
                    && next.intent.getComponent().getClassName().equals(XMWebActivity.class.getName())) {
                opened[0] = next.intent;
            }
            return opened[0] != null;
        });
        return opened[0];
    }

    @Test
    public void aRefusedWechatOrderToastsAndARefusedQueryFailsThePay() throws Exception {
        XMPayActivity page = ownPayPage();
        SYRIVIOData.appKey = "wrong";
        tap(page, "xm_pay_layout_wechat_h5_ll");
        // With a wrong key the order request is refused: the page shows the failure toast and
        // stays open.
        waitFor(() -> "获取订单号失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(page.isFinishing());
        SYRIVIOData.appKey = APP_KEY;
        Intent web = wechatH5(page);
        // The key is broken only after the order was placed, so just the order query fails. That
        // ends the pay with code 1 and the order id from page_params, and clears mPaying.
        SYRIVIOData.appKey = "wrong";
        shadowOf(page).receiveResult(web, Activity.RESULT_CANCELED, null);
        waitFor(page::isFinishing);
        SYRIVIOData.appKey = APP_KEY;
        String order = new org.json.JSONObject(web.getStringExtra("page_params")).getString("order_id");
        assertEquals("pay 1 " + order, calls.get(1));
        assertFalse(SYRIVIOData.mPaying);
    }

    @Test
    public void cdKeyOnTheFourthTapPaysWhenItsPriceMatches() throws Exception {
        XMPayActivity page = ownPayPage();
        // Four taps on the price reveal the CD-key row; after a key is typed, a further tap
        // submits it.
        for (int i = 0; i < 4; i++) {
            tap(page, "xm_pay_price_tv");
        }
        assertTrue(shown(page, "xm_pay_cdkey_ll"));
        type(page, "xm_pay_cdkey_et", "NOSUCHKEY");
        tap(page, "xm_pay_price_tv");
        waitFor(() -> "CDKEY无效".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(page.isFinishing());
        SERVER.addCdKey("CHEAPKEY", 3f); // a key for another price pays nothing
        type(page, "xm_pay_cdkey_et", "CHEAPKEY");
        checked(page);
        assertFalse(page.isFinishing());
        // Only the init callback is in the list, so the key for another price reported nothing.
        assertEquals(1, calls.size());
        SERVER.addCdKey("GOODKEY", 6f);
        type(page, "xm_pay_cdkey_et", "GOODKEY");
        tap(page, "xm_pay_price_tv");
        waitFor(page::isFinishing);
        // A key whose price matches ends the pay with code 0 and the message CDKEY.
        assertEquals("pay 0 CDKEY", calls.get(1));
    }

    /** Submits the typed key and waits until the check's loading dialog has opened and closed. */
    static void checked(XMPayActivity page) throws Exception {
        // Remembers the dialog shown before the tap. The wait can then tell the check's new
        // loading dialog from an older one: it ends when a different dialog is latest and is no
        // longer showing.
        Dialog before = ShadowDialog.getLatestDialog();
        tap(page, "xm_pay_price_tv");
        waitFor(() -> ShadowDialog.getLatestDialog() != before && !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void backIconAsksThenCancels() throws Exception {
        XMPayActivity page = ownPayPage();
        tap(page, "xm_pay_back");
        // Idling lets the confirmation dialog appear; its continue button cancels, which finishes
        // the page and reports code 1102.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(
                page.getResources().getIdentifier("xm_tips_continue_bt", "id", page.getPackageName())).performClick();
        assertTrue(page.isFinishing());
        assertEquals("pay 1102 支付取消！", calls.get(1));
    }

    @Test
    public void submitPayResultReportsStatusesZeroAndOneOnly() throws Exception {
        initedGame();
        // Statuses 0, 1 and 2 are submitted in turn; the sleep gives each background request time
        // to reach the server before the log is read.
        for (int status = 0; status < 3; status++) {
            SYRIVIO.getInstance().submitPayResult(status, "o-" + status);
            Thread.sleep(500);
        }
        String sent = SERVER.requests.toString();
        assertTrue(sent, sent.contains("/syrivio_pay/submit_order_status {Appid=602001, Device_id="));
        // Only o-0 and o-1 reach submit_order_status; status 2 sends nothing at all.
        assertTrue(sent, sent.contains("orderID=o-0") && sent.contains("orderID=o-1") && !sent.contains("o-2"));
    }

    @Test
    public void lifecycleReachesEveryCallbackAndDestroyDropsTheInstance() throws Exception {
        initedWithPaySdk();
        final List<String> seen = new ArrayList<String>();
        SYRIVIO.getInstance().setActivityCallback(new IActivityCallback() {
            public void onActivityResult(int requestCode, int resultCode, Intent data) { seen.add("result"); }
            public void onCreate() { seen.add("create"); }
            public void onStart() { seen.add("start"); }
            public void onPause() { seen.add("pause"); }
            public void onResume() { seen.add("resume"); }
            public void onNewIntent(Intent newIntent) { seen.add("intent"); }
            public void onStop() { seen.add("stop"); }
            public void onDestroy() { seen.add("destroy"); }
            public void onRestart() { seen.add("restart"); }
            public void onBackPressed() { seen.add("back"); }
            public void onRequestPermissionsResult(int c, String[] p, int[] g) { seen.add("permissions"); }
            public void onConfigurationChanged(Configuration newConfig) { seen.add("config"); }
        });
        // Each lifecycle method is called once, and the recorded list must match this order
        // exactly, so each call reaches the set callback exactly once.
        SYRIVIO sdk = SYRIVIO.getInstance();
        sdk.onCreate();
        sdk.onStart();
        sdk.onResume();
        sdk.onPause();
        sdk.onStop();
        sdk.onRestart();
        sdk.onBackPressed();
        sdk.onRequestPermissionsResult(1, new String[0], new int[0]);
        sdk.onConfigurationChanged(new Configuration());
        sdk.onActivityResult(1, 2, null);
        sdk.onNewIntent(new Intent());
        sdk.onDestroy();
        assertEquals("[create, start, resume, pause, stop, restart, back, permissions, config, result, intent, destroy]",
                seen.toString());
        // onDestroy drops the singleton, so getInstance now builds a new SYRIVIO.
        assertNotSame(sdk, SYRIVIO.getInstance());
        // the plugin forwarded onDestroy: the pay SDK refuses work until it is started again
        com.a602.game602sdk.Game602Sdk.getIntence().pay(new java.util.HashMap<String, String>());
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("请先初始化", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emptyActivityClearsTheWechatFlagAndCloses() {
        // XMEmptyActivity clears the static isWechatAppPay flag when created and finishes itself.
        XMPayActivity.isWechatAppPay = true;
        XMEmptyActivity empty = Robolectric.buildActivity(XMEmptyActivity.class).setup().get();
        assertFalse(XMPayActivity.isWechatAppPay);
        assertTrue(empty.isFinishing());
    }
}
