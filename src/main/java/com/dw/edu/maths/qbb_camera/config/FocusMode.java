package com.dw.edu.maths.qbb_camera.config;

/**
 * Focus modes a camera may support.
 */
public enum FocusMode {
    AUTO,
    CONTINUES_PICTURE,
    CONTINUES_VIDEO,
    FIXED,
    INFINITY,
    MACRO
}
