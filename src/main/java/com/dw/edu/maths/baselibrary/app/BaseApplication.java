package com.dw.edu.maths.baselibrary.app;

import android.os.Handler;
import android.os.Looper;

import com.dw.btime.module.uiframe.LifeApplication;

/**
 * Application base of the modules: holds the main-thread handler that network replies and the
 * message looper are posted on.
 */
public class BaseApplication extends LifeApplication {
    public static Handler mHandler;

    @Override
    public void onCreate() {
        super.onCreate();
        mHandler = new Handler(Looper.getMainLooper());
    }
}
