package com.dw.edu.maths.qbb_camera.config;

import android.media.CamcorderProfile;

/**
 * Settings of a video recording: the camcorder profile (frame size and bitrate overwritten by
 * the caller), an optional location and an optional orientation hint.
 */
public class RecorderConfig {
    public CamcorderProfile baseProfile;
    public Float latitude;
    public Float longitude;
    public Integer video_orientation;
}
