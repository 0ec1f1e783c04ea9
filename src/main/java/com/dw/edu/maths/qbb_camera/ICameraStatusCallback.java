package com.dw.edu.maths.qbb_camera;

/**
 * Open/close/error of the camera opened with {@link ICamera#openCamera}.
 */
public interface ICameraStatusCallback {
    void onCameraOpened();

    void onCameraClose();

    void onCameraError(Throwable t);
}
