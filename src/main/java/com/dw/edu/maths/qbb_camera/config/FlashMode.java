package com.dw.edu.maths.qbb_camera.config;

/**
 * Flash settings; AUTO is what the camera apis fall back to for any other value.
 */
public enum FlashMode {
    FLASH_MODE_AUTO,
    FLASH_MODE_OFF,
    FLASH_MODE_ON,
    FLASH_MODE_TORCH,
    FLASH_MODE_RED_EYE
}
