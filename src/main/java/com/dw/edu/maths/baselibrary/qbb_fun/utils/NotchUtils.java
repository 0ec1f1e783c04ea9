package com.dw.edu.maths.baselibrary.qbb_fun.utils;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;

/**
 * Notch (display cutout) checks, read from the window of the Activity behind the context. Before
 * Android P, or before the window is attached, there is no cutout.
 */
public class NotchUtils {

    public static boolean hasNotchInScreen(Context context) {
        return getCutout(context) != null;
    }

    /** Height in px of the cutout at the top of the screen, 0 when there is none. */
    public static int getNotchHeight(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return 0;
        }
        DisplayCutout cutout = (DisplayCutout) getCutout(context);
        return cutout == null ? 0 : cutout.getSafeInsetTop();
    }

    private static Object getCutout(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return null;
        }
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        if (!(context instanceof Activity) || ((Activity) context).getWindow() == null) {
            return null;
        }
        View decor = ((Activity) context).getWindow().getDecorView();
        WindowInsets insets = decor.getRootWindowInsets();
        return insets == null ? null : insets.getDisplayCutout();
    }
}
