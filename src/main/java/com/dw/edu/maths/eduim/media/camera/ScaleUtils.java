package com.dw.edu.maths.eduim.media.camera;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Scales sizes from a design screen (width x height px at a dpi) to this screen, by the short sides.
 */
public class ScaleUtils {
    private static float sScale = 1f;

    private ScaleUtils() {
    }

    public static void scaleInit(Context context, int designWidth, int designHeight, int designDpi) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int shortSide = Math.min(dm.widthPixels, dm.heightPixels);
        int designShortSide = Math.min(designWidth, designHeight);
        sScale = designShortSide > 0 && shortSide > 0 ? shortSide / (float) designShortSide : 1f;
    }

    /** A design size in px on this screen. */
    public static int scale(int size) {
        return Math.round(size * sScale);
    }
}
