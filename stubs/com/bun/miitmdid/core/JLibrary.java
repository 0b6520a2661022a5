package com.bun.miitmdid.core;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the MSA (miit mdid) OAID library's entry, a device identifier service that is not
 * rebuilt here: it only records that it was entered.
 */
public class JLibrary {

    public static void InitEntry(Context context) {
        Log.i("JLibrary", "InitEntry " + context.getPackageName());
    }
}
