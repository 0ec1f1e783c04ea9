/*
 * Static wrappers over android.util.Log that drop every message while enableLog is false; the
 * one-argument forms log under the BTPlayer tag.
 */
package com.dw.player;

import android.util.Log;

/**
 * The player's log: written only while enableLog is set (BTVideoPlayer's debug flag).
 */
public class Logger {
    private static final String TAG = "BTPlayer";

    /**
     * Read on every call, so a change applies from the next message on; it starts false, so
     * nothing is logged by default.
     */
    public static boolean enableLog = false;

    private Logger() {
    }

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        if (enableLog) {
            Log.d(tag, msg);
        }
    }

    public static void i(String msg) {
        i(TAG, msg);
    }

    public static void i(String tag, String msg) {
        if (enableLog) {
            Log.i(tag, msg);
        }
    }

    public static void w(String msg) {
        w(TAG, msg);
    }

    public static void w(String tag, String msg) {
        if (enableLog) {
            Log.w(tag, msg);
        }
    }

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        if (enableLog) {
            Log.e(tag, msg);
        }
    }
}
