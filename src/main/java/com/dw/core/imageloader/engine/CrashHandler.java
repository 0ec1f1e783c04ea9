/*
 * Singleton uncaught-exception handler that hands each non-null throwable to the loader's thread
 * error callback, or logs it when no callback is set. The default handler in place when the class
 * loads is saved and is used only for a null throwable. After handling, the thread sleeps one
 * second before the method returns.
 */
package com.dw.core.imageloader.engine;

import android.util.Log;

import com.dw.core.imageloader.OnThreadErrorCallBack;
import com.dw.core.imageloader.SimpleImageLoader;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
    public static final String TAG = "CrashHandler";
    /**
     * Created eagerly, so the saved default is the one installed at class load time.
     */
    private static CrashHandler INSTANCE = new CrashHandler();
    private Thread.UncaughtExceptionHandler mDefaultHandler;

    private CrashHandler() {
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    public static CrashHandler getInstance() {
        return INSTANCE;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // handleException is false only for null; with no saved default, a null throwable still
        // falls through to the sleep.
        if (!handleException(ex)) {
            if (mDefaultHandler != null) {
                mDefaultHandler.uncaughtException(thread, ex);
                return;
            }
        }
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            Log.e(TAG, "error : ", e);
        }

    }

    private boolean handleException(Throwable ex) {
        if (ex == null) {
            return false;
        }
        final OnThreadErrorCallBack callBack = SimpleImageLoader.getThreadErrorCallBack();
        if (callBack != null) {
            callBack.onThreadExceptionOccur(ex);
        } else {
            Log.e(TAG, "uncaught exception : ", ex);
        }
        return true;
    }
}
