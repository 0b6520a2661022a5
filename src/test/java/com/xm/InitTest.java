/*
 * Checks that SYRIVIO.init reports code 0 to the game callback on success. It checks that a
 * successful init starts the pay SDK through the configured plugin, stores PrefsStore's
 * 36-character device id and remembers the activity. It also checks that the service contact info
 * is fetched in the background. Bad arguments must produce codes 1001 and 1002 instead.
 */
package com.xm;

import android.app.Activity;

import com.a602.game602sdk.utils.ToolsBeanUtils;
import com.xm.sdk.SYRIVIO;
import com.xm.sdk.SYRIVIOData;
import com.xm.util.PrefsStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
public class InitTest extends StandIn {

    @Test
    public void initCreatesThePluginKeepsTheDeviceIdAndFetchesTheServiceInfo() throws Exception {
        Activity game = gameActivity();
        SYRIVIO.getInstance().init(game, APP_ID, APP_KEY, true, callback);

        assertEquals("init 0 初始化成功!", calls.get(0));
        // the plugin named in xm_plugin_config.xml started the pay SDK with its callback
        assertNotNull(ToolsBeanUtils.getIntence().getGame668DJCallBack());
        assertEquals(PrefsStore.getUuid(), SYRIVIOData.deviceID);
        assertEquals(36, SYRIVIOData.deviceID.length());
        // The service info arrives after init returns, so the main looper is driven until
        // ServiceQQ is set before its value is checked.
        waitFor(() -> SYRIVIOData.ServiceQQ != null);
        assertEquals("800602", SYRIVIOData.ServiceQQ);
        assertEquals("400-602-0602", SYRIVIOData.ServicePhone);
        assertSame(game, SYRIVIO.mActivity);
    }

    @Test
    public void initRefusesAMissingActivityOrMissingIds() {
        SYRIVIO.getInstance().init(null, APP_ID, APP_KEY, true, callback);
        SYRIVIO.getInstance().init(gameActivity(), "", APP_KEY, true, callback);
        SYRIVIO.getInstance().init(gameActivity(), APP_ID, null, true, callback);
        // Each refused call reports once, in call order: a null activity gives 1001, and both an
        // empty app id and a null app key give 1002.
        assertEquals("[init 1001 activity is null., init 1002 game parameter is null., init 1002 game parameter is null.]",
                calls.toString());
    }
}
