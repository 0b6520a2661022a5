/*
 * Runs the example game end to end under Robolectric and prints the first screen its startup
 * opened. The server and the service binding are set up before GameActivity is built, because its
 * onCreate calls init and login at once. The started intent then names the screen to build, and
 * print walks that screen's views depth-first.
 */
package com.xm.example;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.xm.sdk.XMService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the example game under Robolectric with the stand-in server running and the settings
 * pointing at it, then prints the screen the SDK opened: the ids and texts of its visible views.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

    @Test
    public void run() throws Exception {
        StandInServer server = new StandInServer(0, GameActivity.APP_ID, GameActivity.APP_KEY);
        server.start();
        server.pointSettingsHere();
        // the host binds the SDK's float service as Android would
        XMService service = Robolectric.buildService(XMService.class).create().get();
        // After this, any bindService call for XMService in the app is answered with this
        // instance's binder.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), XMService.class), service.onBind(null));

        Robolectric.buildActivity(GameActivity.class).setup();
        // Waits half a second before draining the main looper. Anything another thread posts later
        // than that does not run before the screen is read.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        while (opened.getComponent() == null) { // the system's permission dialog
            opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        Activity screen = Robolectric.buildActivity(
                Class.forName(opened.getComponent().getClassName()).asSubclass(Activity.class), opened).setup().get();
        System.out.println("screen " + screen.getClass().getSimpleName());
        print(screen.getWindow().getDecorView());
        server.stop();
    }

    private static void print(View view) {
        // A view that is not VISIBLE ends the walk for its whole subtree, even for children that
        // are VISIBLE themselves.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Only ids above 0x7f000000, the app's own resource range, are printed, so framework ids
        // and NO_ID are skipped. A TextView adds its text and any hint, for example name
        // (EditText) "" hint "Nickname".
        if (view.getId() != View.NO_ID && view.getId() > 0x7f000000) {
            String text = view instanceof TextView ? " \"" + ((TextView) view).getText()
                    + (((TextView) view).getHint() != null ? "\" hint \"" + ((TextView) view).getHint() : "") + "\"" : "";
            System.out.println("  " + view.getResources().getResourceEntryName(view.getId())
                    + " (" + view.getClass().getSimpleName() + ")" + text);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
