/*
 * Uncaught-exception handler that LoadEngine installs on the threads its own factories create. It
 * forwards any non-null throwable to the callback from SimpleImageLoader.getThreadErrorCallBack,
 * or logs it when no callback is set.
 */
package com.dw.btime.core.imageload.engine;

import android.util.Log;

import com.dw.btime.core.imageload.OnThreadErrorCallBack;
import com.dw.btime.core.imageload.SimpleImageLoader;

/**
 * 捕获线程异常, 通过OnThreadErrorCallBack回调到BT
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    public static final String TAG = "CrashHandler";
    /**
     * Captured when INSTANCE is built at class initialization. It is reached only for a null
     * throwable, because handleException returns true for every other input.
     */
    public Thread.UncaughtExceptionHandler mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    public static CrashHandler INSTANCE = new CrashHandler();

    public static CrashHandler getInstance() {
        return INSTANCE;
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        if (!handleException(e) && mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(t, e);
        } else {
            // For a handled exception, the failing thread sleeps one second before the handler
            // returns.
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e1) {
                Log.e(TAG, "error : ", e1);
            }
        }
    }

    public final boolean handleException(Throwable ex) {
        if (ex == null) {
            return false;
        }
        OnThreadErrorCallBack callBack = SimpleImageLoader.getThreadErrorCallBack();
        // With no callback registered, the exception is logged and still treated as handled.
        if (callBack != null) {
            callBack.onThreadExceptionOccur(ex);
        } else {
            Log.e(TAG, "uncaught exception : ", ex);
        }
        return true;
    }
}
