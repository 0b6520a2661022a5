/*
 * Loads the native library game668dj once, when the class initializes; both static methods are
 * implemented in native code.
 */
package com.a602.game602sdk.jsbridge;

import com.a602.game602sdk.bean.Statistic;

public class JniObject {

    static {
        System.loadLibrary("game668dj");
    }

    public static native String getStatisticSign(Statistic statistic);

    public static native String stringFromJNI();

}
