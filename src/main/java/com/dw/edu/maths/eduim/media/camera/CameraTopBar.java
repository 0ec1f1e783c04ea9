package com.dw.edu.maths.eduim.media.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.dw.edu.maths.eduim.R;

/**
 * The top bar of the camera screens: close (btn_camera_close) and switch camera
 * (btn_camera_switch); the buttons turn with the device.
 */
public class CameraTopBar extends RelativeLayout {

    public CameraTopBar(Context context) {
        this(context, null);
    }

    public CameraTopBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.im_camera_top_bar, this, true);
    }

    /** Room above the buttons, e.g. for a notch. */
    public void setTopSpace(int space) {
        setPadding(getPaddingLeft(), space, getPaddingRight(), getPaddingBottom());
    }

    public void setOrientation(int orientation, boolean animation) {
        ((RotateImageView) findViewById(R.id.btn_camera_close)).setOrientation(orientation, animation);
        ((RotateImageView) findViewById(R.id.btn_camera_switch)).setOrientation(orientation, animation);
    }
}
