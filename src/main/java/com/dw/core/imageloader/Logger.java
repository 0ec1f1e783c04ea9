/*
 * Static logging helpers for the image loader: each method forwards to android.util.Log only while
 * LOG_ENABLE is true, and the overloads without a tag log under "SimpleImageLoader".
 */
package com.dw.core.imageloader;

import android.util.Log;

/**
 * log 开关等
 *
 */
public class Logger {
    /**
     * Public and mutable, so setting it to false at run time silences every method below; it is
     * checked on each call.
     */
    public static boolean LOG_ENABLE = true;

    /**
     * Test switch: when set, downloads behave as if the storage were full and keep images in
     * memory only.
     */
    public static boolean fakeNoSpace = false;

    /**
     * Each tagless overload only delegates to its tagged twin, so the LOG_ENABLE check sits in one
     * place per level.
     */
    public static void d(String msg){
        d("SimpleImageLoader", msg);
    }

    public static void d(String tag, String msg){
        if (LOG_ENABLE) {
            Log.d(tag, msg);
        }
    }

    public static void i(String msg){
        i("SimpleImageLoader", msg);
    }

    public static void i(String tag, String msg){
        if (LOG_ENABLE) {
            Log.i(tag,msg);
        }
    }

    public static void w(String msg){
        w("SimpleImageLoader", msg);
    }

    public static void w(String tag, String msg){
        if (LOG_ENABLE) {
            Log.w(tag, msg);
        }
    }

    public static void w(Throwable tr){
        w("SimpleImageLoader", tr);
    }

    /**
     * Log.w with only a throwable writes its stack trace with no message text.
     */
    public static void w(String tag, Throwable tr){
        if (LOG_ENABLE) {
            Log.w(tag, tr);
        }
    }

    public static void e(String msg){
        e("SimpleImageLoader", msg);
    }

    public static void e(String tag, String msg){
        if (LOG_ENABLE) {
            Log.e(tag, msg);
        }
    }

    public static void e(String msg, Throwable tr){
        e("SimpleImageLoader", msg, tr);
    }

    /**
     * Passing tr makes Log.e write its stack trace after msg.
     */
    public static void e(String tag, String msg, Throwable tr){
        if (LOG_ENABLE) {
            Log.e(tag, msg, tr);
        }
    }

}
