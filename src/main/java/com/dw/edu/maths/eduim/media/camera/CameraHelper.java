package com.dw.edu.maths.eduim.media.camera;

import android.graphics.Rect;
import android.hardware.Camera;
import android.view.OrientationEventListener;

import java.util.List;

/**
 * Camera helpers shared by the camera screens: the device orientation rounded to 0/90/180/270,
 * the size that fits a ratio and bounds, and opening a camera by id.
 */
public class CameraHelper {
    /** Degrees past a 45 degree border before the rounded orientation changes. */
    private static final int ORIENTATION_HYSTERESIS = 5;

    private CameraHelper() {
    }

    /**
     * The orientation rounded to the nearest multiple of 90; the previous value is kept until the
     * angle has moved ORIENTATION_HYSTERESIS degrees past the border between the two.
     */
    public static int roundOrientation(int orientation, int orientationHistory) {
        boolean changeOrientation;
        if (orientationHistory == OrientationEventListener.ORIENTATION_UNKNOWN) {
            changeOrientation = true;
        } else {
            int dist = Math.abs(orientation - orientationHistory);
            dist = Math.min(dist, 360 - dist);
            changeOrientation = dist >= 45 + ORIENTATION_HYSTERESIS;
        }
        if (changeOrientation) {
            return ((orientation + 45) / 90 * 90) % 360;
        }
        return orientationHistory;
    }

    /**
     * The first size (sizes are ordered largest first) whose long side over short side is within
     * diff of ratio and that lies between the minimum and maximum sizes; sides are compared long
     * with long and short with short, so portrait and landscape bounds both work. Null when none
     * does.
     */
    public static Rect findNestedSize(List<Rect> sizes, int maxWidth, int maxHeight, int minWidth, int minHeight,
                                      float ratio, float diff) {
        if (sizes == null) {
            return null;
        }
        int maxLong = Math.max(maxWidth, maxHeight);
        int maxShort = Math.min(maxWidth, maxHeight);
        int minLong = Math.max(minWidth, minHeight);
        int minShort = Math.min(minWidth, minHeight);
        for (Rect size : sizes) {
            int shortSide = Math.min(size.width(), size.height());
            int longSide = Math.max(size.width(), size.height());
            if (shortSide <= 0) {
                continue;
            }
            if (Math.abs(longSide / (float) shortSide - ratio) > diff + 0.001f) {
                continue;
            }
            if (longSide > maxLong || shortSide > maxShort || longSide < minLong || shortSide < minShort) {
                continue;
            }
            return size;
        }
        return null;
    }

    /** Opens the camera with this id; null when it cannot be opened. */
    public static Camera getDefaultCamera(int cameraId) {
        try {
            return Camera.open(cameraId);
        } catch (RuntimeException e) {
            e.printStackTrace();
            return null;
        }
    }
}
