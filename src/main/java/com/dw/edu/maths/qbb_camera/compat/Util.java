package com.dw.edu.maths.qbb_camera.compat;

/**
 * Small helpers of the camera apis.
 */
class Util {
    private Util() {
    }

    /** x limited to min..max. */
    static int clamp(int x, int min, int max) {
        if (x > max) {
            return max;
        }
        if (x < min) {
            return min;
        }
        return x;
    }
}
