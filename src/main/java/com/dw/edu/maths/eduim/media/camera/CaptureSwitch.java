package com.dw.edu.maths.eduim.media.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The photo/video switch under the shutter; its left/center/right labels are the children the
 * screens look up and click.
 */
public class CaptureSwitch extends LinearLayout {

    public CaptureSwitch(Context context) {
        super(context);
    }

    public CaptureSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
