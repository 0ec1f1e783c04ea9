/*
 * Reads display metrics, system bar sizes and unit conversions for the current screen. Density,
 * status bar height, width and height are kept in static fields that start at -1 and are filled on
 * first read. getScreenWidth, getScreenHeight and getDisplaySize share the width and height
 * fields, so whichever method runs first sets the values the others return. The forceUpdate
 * overloads reread the system value and overwrite the cache.
 */
package com.dw.core.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import java.lang.reflect.Field;

/**
 * 屏幕信息工具类
 */
public class ScreenUtils {
    /**
     * A value of -1 means not read yet; any positive value is returned without asking the system
     * again.
     */
    public static float cache_density = -1;
    public static int cache_status_bar_height = -1;
    public static int cache_width = -1;
    public static int cache_height = -1;

    public static WindowManager getWindowManager(Context context) {
        return (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
    }

    public static float getScreenDensity(Context context) {
        return getScreenDensity(context, false);
    }

    public static float getScreenDensity(Context context, boolean forceUpdate) {
        if (cache_density > 0 && !forceUpdate) {
            return cache_density;
        }

        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager windowManager = getWindowManager(context);
        windowManager.getDefaultDisplay().getMetrics(metrics);

        cache_density = metrics.density;
        return cache_density;
    }

    public static Point getDisplaySize(Context context) {
        Point size = new Point();

        // Uses the cache only when both width and height are set, and stores both after reading.
        // This method has no forceUpdate path.
        if (cache_width > 0 && cache_height > 0) {
            size.x = cache_width;
            size.y = cache_height;
            return size;
        }

        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager windowManager = getWindowManager(context);
        windowManager.getDefaultDisplay().getMetrics(metrics);

        size.x = metrics.widthPixels;
        size.y = metrics.heightPixels;

        cache_width = size.x;
        cache_height = size.y;

        return size;
    }

    public static int getScreenWidth(Context context) {
        return getScreenWidth(context, false);
    }

    public static int getScreenWidth(Context context, boolean forceUpdate) {
        // Also reused by isScreen4To3 and isScreen5To3, so those ratios follow whatever size is
        // cached.
        if (cache_width > 0 && !forceUpdate) return cache_width;

        DisplayMetrics outMetrics = new DisplayMetrics();
        WindowManager windowManager = getWindowManager(context);
        windowManager.getDefaultDisplay().getMetrics(outMetrics);

        cache_width = outMetrics.widthPixels;
        return cache_width;
    }

    public static int getScreenHeight(Context context) {
        return getScreenHeight(context, false);
    }

    public static int getScreenHeight(Context context, boolean forceUpdate) {
        if (cache_height > 0 && !forceUpdate) return cache_height;

        DisplayMetrics outMetrics = new DisplayMetrics();
        WindowManager windowManager = getWindowManager(context);
        windowManager.getDefaultDisplay().getMetrics(outMetrics);

        cache_height = outMetrics.heightPixels;
        return cache_height;
    }

    public static int getStatusBarHeight(Context context) {
        return getStatusBarHeight(context, false);
    }

    public static boolean hasNavigationBar(Context context) {
        // From API 17 the full physical size can be compared with the size left for apps.
        if (Build.VERSION.SDK_INT >= 17) {
            WindowManager windowManager = getWindowManager(context);
            Display d = windowManager.getDefaultDisplay();

            Point realDisplaySize = new Point();
            Point displaySize = new Point();
            d.getSize(displaySize);
            d.getRealSize(realDisplaySize);

            // Any gap between the real size and the usable size, in height or width, counts as a
            // navigation bar, e.g. a real height of 1920 against 1794 gives true.
            boolean hasNavigationBar = realDisplaySize.y != displaySize.y || realDisplaySize.x != displaySize.x;
            return hasNavigationBar;
        }else {
            // Before API 17 the answer is guessed from the hardware keys alone.
            boolean home = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_HOME);
            boolean back = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
            // 既无实体 Home 键也无实体返回键时认为有虚拟按键
            if (!home && !back) {
                return true;
            }
            return false;
        }
    }

    public static int getStatusBarHeight(Context context, boolean forceUpdate) {
        // Returns the cached height unless forceUpdate is set or no positive value was stored yet.
        if (cache_status_bar_height > 0 && !forceUpdate) return cache_status_bar_height;

        try {
            // Reads the status_bar_height resource id from the internal dimen class by reflection,
            // then resolves it to pixels. On failure the previous cached value is returned, which
            // is -1 if it was never set.
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object obj = c.newInstance();
            Field field = c.getField("status_bar_height");
            int x = Integer.parseInt(field.get(obj).toString());
            cache_status_bar_height = context.getResources().getDimensionPixelSize(x);
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        return cache_status_bar_height;
    }

    /**
     * 获取虚拟按键高度
     */
    public static int getNavBarHeight(Context context) {
        int result = 0;
        try {
                Resources resources = context.getResources();
            int orientation = context.getResources().getConfiguration().orientation;//获取屏幕旋转方向
            int resourceId = 0;
            // Tablets use a landscape height resource; phones in landscape read the bar's width
            // instead, since the bar sits at the side.
            if (isTablet(context)){
                        resourceId = resources.getIdentifier(orientation == Configuration.ORIENTATION_PORTRAIT ? "navigation_bar_height" : "navigation_bar_height_landscape", "dimen", "android");
            } else {
                resourceId = resources.getIdentifier(orientation == Configuration.ORIENTATION_PORTRAIT ? "navigation_bar_height" : "navigation_bar_width", "dimen", "android");
            }
            // getIdentifier returns 0 when the resource is not found, and the result then stays 0;
            // exceptions also give 0.
            if (resourceId > 0) {
               result = context.getResources().getDimensionPixelSize(resourceId);
                    }
            } catch (Exception ex) {
            }
        return result;
    }

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    public static int dp2px(Context context, float dpValue) {
        if(context != null) {
            return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, context.getResources().getDisplayMetrics());
        }else{
            // Without a context a fixed factor of 2 is used, so 10 dp becomes 20 px.
            return (int)(dpValue * 2.0F);
        }
    }

    public static int sp2px(Context context, float spValue) {
        // Uses scaledDensity from the display metrics, so the user's font size setting affects the
        // result.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, spValue, context.getResources().getDisplayMetrics());
    }

    /**
     * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
     */
    public static float px2dp(Context context, float pxValue) {
        // Inverse of dp2px without rounding, so 300 px at density 2.0 gives 150.0 dp.
        float scale = context.getResources().getDisplayMetrics().density;
        return (pxValue / scale);
    }

    /**
     * 根据手机的分辨率从 px(像素) 的单位 转成为 sp
     */
    public static float px2sp(Context context, float pxValue) {
        float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return (pxValue / fontScale);
    }

    public static boolean isTablet(Context context) {
        // True for the large and xlarge size classes, since those constants sort above small and
        // normal.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static void hideBottomUIMenu(Activity activity) {
        if (activity == null) return;
        //隐藏虚拟按键，并且全屏
        if (Build.VERSION.SDK_INT > 11 && Build.VERSION.SDK_INT < 19) { // lower api
            View v = activity.getWindow().getDecorView();
            v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
        } else if (Build.VERSION.SDK_INT >= 19) {
            //for new api versions.
            View decorView = activity.getWindow().getDecorView();
            // Immersive sticky lets the bars reappear briefly on a swipe and hide again.
            int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            decorView.setSystemUiVisibility(uiOptions);
        }
    }

    public static boolean isScreen4To3 (Context context) {
        boolean result = false;
        float widthF = (float)(ScreenUtils.getScreenWidth(context) * 1.0);
        float heightF = (float)(ScreenUtils.getScreenHeight(context) * 1.0);
        // Width over height, so these checks only match with portrait values.
        float ratio = widthF / heightF;
        // Exact float comparison, so only sizes that reduce exactly match, such as 768 by 1024
        // giving 0.75.
        if (ratio == (float)0.75)
            result = true;
        return result;
    }

    public static boolean isScreen5To3 (Context context) {
        boolean result = false;
        float widthF = (float)(ScreenUtils.getScreenWidth(context) * 1.0);
        float heightF = (float)(ScreenUtils.getScreenHeight(context) * 1.0);
        float ratio = widthF / heightF;
        // For example, 480 by 800 gives 0.6 and matches.
        if (ratio == (float)0.6)
            result = true;
        return result;
    }
}
