package com.dranoro.rrdict.util;

import android.util.Log;

/**
 * 日志工具类: every message goes to logcat under the tag "rrdict".
 */
public class Logs {

    private static final String TAG = "rrdict";

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
