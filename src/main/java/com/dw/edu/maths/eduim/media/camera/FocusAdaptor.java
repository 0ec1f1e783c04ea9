/*
 * Turns a tap on the preview into a camera focus and metering area, then starts autofocus and
 * shows the result on the FocusView. init must be called with the camera, the preview rect in view
 * coordinates and the square before touchToFocus has any effect. The camera's autofocus callback
 * later colors the square and schedules it to hide. uninit cancels focusing and drops the camera
 * and view.
 */
package com.dw.edu.maths.eduim.media.camera;

import android.graphics.Rect;
import android.hardware.Camera;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Tap-to-focus for the old camera api: the tap inside the preview rect becomes a focus and
 * metering area (camera coordinates -1000..1000), the focus square shows there and turns
 * green/red with the result.
 */
public class FocusAdaptor {
    private static final int FOCUS_SIZE = 200;

    private Camera mCamera;
    private Rect mPreviewRect;
    private FocusView mFocusView;

    public void init(Camera camera, Rect previewRect, FocusView focusView) {
        mCamera = camera;
        mPreviewRect = previewRect;
        mFocusView = focusView;
    }

    public void touchToFocus(int x, int y) {
        // The preview width and height are divisors at 532 and 533, so an empty rect returns here
        // before any division by zero.
        if (mCamera == null || mPreviewRect == null || mPreviewRect.width() <= 0 || mPreviewRect.height() <= 0) {
            return;
        }
        if (mFocusView != null) {
            // The square is only moved under a RelativeLayout parent; with other layout params it
            // still shows, but wherever its layout puts it.
            if (mFocusView.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mFocusView.getLayoutParams();
                lp.width = FOCUS_SIZE;
                lp.height = FOCUS_SIZE;
                // Centers the 200-pixel square on the tap point.
                lp.leftMargin = x - FOCUS_SIZE / 2;
                lp.topMargin = y - FOCUS_SIZE / 2;
                mFocusView.setLayoutParams(lp);
            }
            mFocusView.startFocus();
        }
        try {
            Camera.Parameters params = mCamera.getParameters();
            // Maps the tap to -1000..1000 across the preview, multiplying before dividing to keep
            // integer precision. For example, a rect at left 0 that is 1080 wide and a tap at x
            // 270 gives 270 * 2000 / 1080 - 1000 = -500.
            int cx = (x - mPreviewRect.left) * 2000 / mPreviewRect.width() - 1000;
            int cy = (y - mPreviewRect.top) * 2000 / mPreviewRect.height() - 1000;
            int half = 100;
            // A 200-unit square around the point, clamped to the camera range, so near an edge it
            // shrinks. For example, cx -1000 gives left -1000 and right -900.
            Rect area = new Rect(clamp(cx - half), clamp(cy - half), clamp(cx + half), clamp(cy + half));
            List<Camera.Area> areas = new ArrayList<>();
            areas.add(new Camera.Area(area, 1000));
            // Areas are only set when the camera reports that it supports at least one.
            if (params.getMaxNumFocusAreas() > 0) {
                params.setFocusAreas(areas);
            }
            if (params.getMaxNumMeteringAreas() > 0) {
                params.setMeteringAreas(areas);
            }
            mCamera.setParameters(params);
            // Stops any focus run from an earlier tap, so that the new area takes over.
            mCamera.cancelAutoFocus();
            mCamera.autoFocus(new Camera.AutoFocusCallback() {
                @Override
                public void onAutoFocus(boolean success, Camera camera) {
                    // uninit may already have cleared the view before the callback runs.
                    if (mFocusView != null) {
                        if (success) {
                            mFocusView.focusSucceed();
                        } else {
                            mFocusView.focusFailed();
                        }
                        mFocusView.setInvisibilityDelayed(100);
                    }
                }
            });
        } catch (RuntimeException e) {
            e.printStackTrace();
            // A camera that refuses the parameters or the autofocus still gets the red square,
            // which then hides.
            if (mFocusView != null) {
                mFocusView.focusFailed();
                mFocusView.setInvisibilityDelayed(100);
            }
        }
    }

    public void uninit() {
        if (mCamera != null) {
            try {
                mCamera.cancelAutoFocus();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        // mPreviewRect is kept, but touchToFocus returns at its first check until init is called
        // again.
        mCamera = null;
        mFocusView = null;
    }

    private static int clamp(int v) {
        return Math.max(-1000, Math.min(1000, v));
    }
}
