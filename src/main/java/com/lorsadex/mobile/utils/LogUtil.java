/*
 * Wraps android.util.Log under one fixed tag, with every level gated on SWITCH.
 */
package com.lorsadex.mobile.utils;

import android.util.Log;

public class LogUtil {
    /**
     * Output is on only while this is true.
     */
    public static boolean SWITCH = false;
    private static final String TAG = "chitu";

    public static void i(String msg) {
        if (SWITCH) Log.i(TAG, msg);
    }

    public static void d(String msg) {
        if (SWITCH) Log.d(TAG, msg);
    }

    public static void e(String msg) {
        if (SWITCH) Log.e(TAG, msg);
    }
}
