/*
 * A label turned with RotateRelativeLayout.rotateTo, like the other camera controls.
 */
package com.dw.edu.maths.eduim.media.camera;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A camera label that turns against the device orientation.
 */
public class RotateTextView extends AppCompatTextView {

    public RotateTextView(Context context) {
        super(context);
    }

    public RotateTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Orientation 90 turns it to 270 degrees (-90 the short way); asking for the same orientation
     * again does nothing.
     */
    public void setOrientation(int orientation, boolean animation) {
        RotateRelativeLayout.rotateTo(this, orientation, animation);
    }
}
