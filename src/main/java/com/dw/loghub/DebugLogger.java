package com.dw.loghub;

import android.util.Log;

/**
 * Debug output of the log hub; silent unless LOG_ON is set.
 */
public class DebugLogger {
    public static boolean LOG_ON = false;

    private static final String TAG = "QbbLogHub";

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        if (LOG_ON) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void i(String tag, String msg) {
        if (LOG_ON) {
            Log.i(tag, String.valueOf(msg));
        }
    }
}
