package com.dw.datatrack;

import android.util.Log;

/**
 * Debug output of the view tracker; silent unless MobileTrack.init turned it on.
 */
public class Logger {
    public static boolean LOG_ON = false;
    private static final String TAG = "DataTrack";

    public static void i(String msg) {
        if (LOG_ON) {
            Log.i(TAG, String.valueOf(msg));
        }
    }

    public static void d(String msg) {
        if (LOG_ON) {
            Log.d(TAG, String.valueOf(msg));
        }
    }
}
