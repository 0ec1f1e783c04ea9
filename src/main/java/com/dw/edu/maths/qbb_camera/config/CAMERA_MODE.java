package com.dw.edu.maths.qbb_camera.config;

/**
 * What the opened camera is set up for: nothing yet, still pictures or video recording.
 */
public enum CAMERA_MODE {
    MODE_NONE,
    MODE_CAPTURE,
    MODE_RECORDER
}
