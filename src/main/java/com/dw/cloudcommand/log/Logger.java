/*
 * Wraps Android debug, info and error logging so that output appears only while the public static
 * LOG_ENABLE switch is set. Any code can change that switch at runtime.
 */
package com.dw.cloudcommand.log;

import android.util.Log;

/**
 * log 开关等
 */
public class Logger {
    /**
     * A global switch checked on every call.
     */
    public static boolean LOG_ENABLE = true;

    public static void d(String tag, String msg) {
        if (LOG_ENABLE) {
            Log.d(tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        if (LOG_ENABLE) {
            Log.i(tag, msg);
        }
    }

    public static void e(String tag, String msg, Throwable tr) {
        if (LOG_ENABLE) {
            Log.e(tag, msg, tr);
        }
    }
}
