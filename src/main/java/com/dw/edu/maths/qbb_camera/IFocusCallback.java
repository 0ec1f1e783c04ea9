package com.dw.edu.maths.qbb_camera;

/**
 * Progress of a tap-to-focus started with {@link ICamera#setFocusArea}.
 */
public interface IFocusCallback {
    void onStartFocus();

    void onFocusSuccess();

    void onFocusFail();
}
