package com.dw.edu.maths.baselibrary.qbb_fun.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import com.dw.core.utils.ScreenUtils;

/**
 * Screen measures beyond ScreenUtils: the real (full) screen height, long screens and notches.
 */
public class BTScreenUtils extends ScreenUtils {

    /** Height of the whole display in px, system bars included. */
    public static int getRealScreenHeight(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm == null) {
            return getScreenHeight(context);
        }
        Point size = new Point();
        wm.getDefaultDisplay().getRealSize(size);
        return size.y;
    }

    /** True for screens longer than 16:9 (e.g. 18:9 and up). */
    public static boolean isLongScreen(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int shortSide = Math.min(dm.widthPixels, dm.heightPixels);
        int longSide = Math.max(getRealScreenHeight(context), Math.max(dm.widthPixels, dm.heightPixels));
        return shortSide > 0 && longSide * 9f / shortSide > 16.5f;
    }

    /** True when the navigation bar takes part of the activity's window. */
    public static boolean isNavigationBarShow(Activity activity) {
        if (activity == null || activity.getWindow() == null) {
            return false;
        }
        View content = activity.getWindow().getDecorView().findViewById(android.R.id.content);
        if (content == null || content.getHeight() == 0) {
            return hasNavigationBar(activity);
        }
        int[] location = new int[2];
        content.getLocationOnScreen(location);
        return location[1] + content.getHeight() < getRealScreenHeight(activity);
    }

    public static boolean hasNotchInScreen(Context context) {
        return NotchUtils.hasNotchInScreen(context);
    }

    public static int getNotchHeight(Context context) {
        return NotchUtils.getNotchHeight(context);
    }
}
