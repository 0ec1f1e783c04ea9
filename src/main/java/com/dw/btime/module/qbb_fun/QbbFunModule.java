/*
 * Keeps a weak reference to the application context, set by init; getContext returns null before
 * init or after that context is collected.
 */
package com.dw.btime.module.qbb_fun;

import android.content.Context;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.ref.WeakReference;

public class QbbFunModule {
    public static WeakReference<Context> mContext;

    public static void loadSo() {

    }

    public static void init(@NonNull Context context) {
        // Holding the application context means an activity passed in is never the context kept.
        mContext = new WeakReference<>(context.getApplicationContext());
    }

    @Nullable
    public static Context getContext() {
        if (mContext == null || mContext.get() == null) {
            return null;
        }
        return mContext.get();
    }
}
