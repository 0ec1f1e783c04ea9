/*
 * Each level forwards to the matching android.util.Log call only while LOG_ON is true and the
 * message is not null.
 */
package com.dw.edu.maths.baselibrary.utils;

import android.util.Log;

/**
 * App log, on Android's Log. LOG_ON false silences everything.
 */
public class BTLog {
    /**
     * Public and mutable, so any code can switch logging off at runtime; every call reads the
     * flag.
     */
    public static boolean LOG_ON = true;

    public static void d(String tag, String msg) {
        if (LOG_ON && msg != null) {
            Log.d(tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        if (LOG_ON && msg != null) {
            Log.i(tag, msg);
        }
    }

    public static void w(String tag, String msg) {
        if (LOG_ON && msg != null) {
            Log.w(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (LOG_ON && msg != null) {
            Log.e(tag, msg);
        }
    }
}
