/*
 * Shows a short toast for a string resource through the application context. A null context shows
 * nothing.
 */
package com.dw.core.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {
    public static void show(Context context, int resId) {
        if (context == null) {
            return;
        }
        Toast.makeText(context.getApplicationContext(), resId, Toast.LENGTH_SHORT).show();
    }
}
