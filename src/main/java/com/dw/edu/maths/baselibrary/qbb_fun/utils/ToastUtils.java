/*
 * Both overloads end in the CharSequence one, which shows a short toast through the application
 * context rather than the context passed in.
 */
package com.dw.edu.maths.baselibrary.qbb_fun.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * Short toasts. A null context or empty text shows nothing.
 */
public class ToastUtils {

    public static void show(Context context, int resId) {
        if (context == null) {
            return;
        }
        // If the resource string is empty, the other overload shows nothing.
        show(context, context.getString(resId));
    }

    public static void show(Context context, CharSequence text) {
        if (context == null || TextUtils.isEmpty(text)) {
            return;
        }
        Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT).show();
    }
}
