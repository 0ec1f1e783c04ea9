package com.dw.edu.maths.qbb_camera;

/**
 * Result of {@link ICamera#takePicture}: the JPEG bytes or the failure.
 */
public interface ICaptureCallback {
    void onCaptureCompleted(byte[] data);

    void onCaptureFail(Throwable tr);
}
