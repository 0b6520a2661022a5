/*
 * Posts each toast to a handler on the main looper, so the Toast is created on the main thread.
 * The context comes from ToolsBeanUtils at the moment the post runs.
 */
package com.a602.game602sdk.utils;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * 提示工具，可在任意线程调用
 */
public class ToastUtils {
    private static Handler handler = new Handler(Looper.getMainLooper());

    public static void showText(final String text) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(ToolsBeanUtils.getIntence().getContext(), text, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
