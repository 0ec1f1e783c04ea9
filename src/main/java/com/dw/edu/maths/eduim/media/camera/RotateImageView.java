package com.dw.edu.maths.eduim.media.camera;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * A camera button whose icon turns against the device orientation, so it stays upright while
 * the screen itself stays in portrait.
 */
public class RotateImageView extends AppCompatImageView {

    public RotateImageView(Context context) {
        super(context);
    }

    public RotateImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOrientation(int orientation, boolean animation) {
        RotateRelativeLayout.rotateTo(this, orientation, animation);
    }
}
