package com.dw.edu.maths.baselibrary.utils;

import android.util.Log;

/**
 * Error text for logs and error reports.
 */
public class LogUtils {

    /** One "at ..." line per frame of the stack trace; "" for none. */
    public static String getErrorMsg(StackTraceElement[] stackTrace) {
        StringBuilder sb = new StringBuilder();
        if (stackTrace != null) {
            for (StackTraceElement element : stackTrace) {
                sb.append("at ").append(element).append('\n');
            }
        }
        return sb.toString();
    }

    /** The throwable's full stack trace (with causes); "" for null. */
    public static String getStackTraceString(Throwable tr) {
        return Log.getStackTraceString(tr);
    }
}
