package com.dw.edu.maths.eduim.media.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.dw.edu.maths.eduim.R;

/**
 * The bottom bar of the camera screens: the photo/video switch, the recording time, the shutter,
 * remove-last and next buttons and the photo thumbnail; the buttons turn with the device.
 */
public class CameraBottomBar extends RelativeLayout {

    public CameraBottomBar(Context context) {
        this(context, null);
    }

    public CameraBottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.im_camera_bottom_bar, this, true);
    }

    public void setOrientation(int orientation, boolean animation) {
        ((RotateImageView) findViewById(R.id.btn_camera_next)).setOrientation(orientation, animation);
        ((RotateImageView) findViewById(R.id.btn_camera_remove)).setOrientation(orientation, animation);
    }
}
