package com.dw.edu.maths.eduim.media;

import android.app.Activity;
import android.view.Surface;

/**
 * Camera facts about the screen the camera shows on.
 */
public class CameraHolder {

    private CameraHolder() {
    }

    /** The display's rotation in degrees (0, 90, 180 or 270). */
    public static int getDisplayRotation(Activity activity) {
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        switch (rotation) {
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
            default:
                return 0;
        }
    }
}
