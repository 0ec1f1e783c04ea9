package com.dw.edu.maths.qbb_camera;

/**
 * Failure of a recording started with {@link ICamera#startRecord}.
 */
public interface IRecordCallback {
    void onError(Throwable t);
}
