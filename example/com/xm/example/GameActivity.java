/*
 * Plays the host game's side against the SDK singleton. onCreate builds a column of four buttons,
 * then calls init with the fixed APP_ID and APP_KEY and the callback, asks for login and forwards
 * onCreate, in that order. Each forwarding method calls super first and then passes the same
 * arguments to SYRIVIO.getInstance(). The callback only prints what it is told, and pay sends one
 * fixed product for one fixed role.
 */
package com.xm.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.xm.bean.XMPayParam;
import com.xm.bean.XMRoleInfo;
import com.xm.callback.SYRIVIOCallback;
import com.xm.sdk.SYRIVIO;

/**
 * An example game: it does a game's part and no more. It starts the SDK, logs in, and offers
 * pay, logout and the float ball; it passes its lifecycle on to the SDK.
 */
public class GameActivity extends Activity {
    /**
     * APP_ID and APP_KEY are public so that ExampleRun can give its server the very pair this
     * activity passes to init.
     */
    public static final String APP_ID = "602001";
    public static final String APP_KEY = "k602";

    /**
     * One callback object receives all four SDK results. Printing each code and message makes the
     * run's output show the order in which init, login, pay and logout answer.
     */
    private final SYRIVIOCallback callback = new SYRIVIOCallback() {
        public void initCallback(int code, String msg) {
            System.out.println("initCallback " + code + " " + msg);
        }

        public void loginCallback(int code, String msg) {
            System.out.println("loginCallback " + code + " " + msg);
        }

        public void payCallback(int code, String msg) {
            System.out.println("payCallback " + code + " " + msg);
        }

        public void logoutCallback(int code, String msg) {
            System.out.println("logoutCallback " + code + " " + msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout buttons = new LinearLayout(this);
        buttons.setOrientation(LinearLayout.VERTICAL);
        addButton(buttons, "pay", new View.OnClickListener() {
            public void onClick(View v) {
                pay();
            }
        });
        addButton(buttons, "logout", new View.OnClickListener() {
            public void onClick(View v) {
                SYRIVIO.getInstance().logout(GameActivity.this);
            }
        });
        addButton(buttons, "show float", new View.OnClickListener() {
            public void onClick(View v) {
                SYRIVIO.getInstance().showFloat();
            }
        });
        addButton(buttons, "hide float", new View.OnClickListener() {
            public void onClick(View v) {
                SYRIVIO.getInstance().hideFloat();
            }
        });
        setContentView(buttons);
        // The content view is set before the SDK starts, so the buttons already exist when init,
        // login and onCreate run. All three run again whenever Android recreates this activity.
        SYRIVIO.getInstance().init(this, APP_ID, APP_KEY, true, callback);
        SYRIVIO.getInstance().login(this);
        SYRIVIO.getInstance().onCreate();
    }

    /**
     * Appends the button at the bottom of parent; the vertical orientation stacks buttons in call
     * order.
     */
    private void addButton(LinearLayout parent, String text, View.OnClickListener listener) {
        Button button = new Button(this);
        button.setText(text);
        button.setOnClickListener(listener);
        parent.addView(button);
    }

    /**
     * Builds an order priced 6.0 for product gem60. cpOrderId is "cp" plus the current time in
     * milliseconds, so taps at least a millisecond apart get different order ids. The role passed
     * along is an XMRoleInfo built from literal values.
     */
    public void pay() {
        XMPayParam param = new XMPayParam();
        param.productId = "gem60";
        param.productName = "60 gems";
        param.price = 6f;
        param.cpOrderId = "cp" + System.currentTimeMillis();
        param.extInfo = "example";
        param.gameName = "Example Game";
        SYRIVIO.getInstance().pay(this, param, new XMRoleInfo("role1", "Hero", 10, "s1", "Server 1"));
    }

    @Override
    protected void onStart() {
        super.onStart();
        SYRIVIO.getInstance().onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        SYRIVIO.getInstance().onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        SYRIVIO.getInstance().onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        SYRIVIO.getInstance().onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        SYRIVIO.getInstance().onRestart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SYRIVIO.getInstance().onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Android delivers activity results here rather than to the SDK, so they are passed on
        // unchanged.
        SYRIVIO.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Intents reaching this already running activity arrive here instead of in onCreate, so
        // they are forwarded as well.
        SYRIVIO.getInstance().onNewIntent(intent);
    }
}
