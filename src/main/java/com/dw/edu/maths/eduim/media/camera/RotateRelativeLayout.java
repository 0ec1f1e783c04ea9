package com.dw.edu.maths.eduim.media.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * A group (the photo thumbnail and its count) that turns against the device orientation.
 */
public class RotateRelativeLayout extends RelativeLayout {
    private static final long ROTATE_DURATION = 200;

    public RotateRelativeLayout(Context context) {
        super(context);
    }

    public RotateRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOrientation(int orientation, boolean animation) {
        rotateTo(this, orientation, animation);
    }

    /** Turns the view to -orientation degrees the short way round, animated when asked. */
    static void rotateTo(View view, int orientation, boolean animation) {
        float target = (360 - orientation % 360) % 360;
        float current = ((view.getRotation() % 360) + 360) % 360;
        float delta = target - current;
        if (delta > 180) {
            delta -= 360;
        } else if (delta < -180) {
            delta += 360;
        }
        if (delta == 0) {
            return;
        }
        if (animation) {
            view.animate().rotation(view.getRotation() + delta).setDuration(ROTATE_DURATION).start();
        } else {
            view.setRotation(target);
        }
    }
}
