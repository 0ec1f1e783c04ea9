package com.dw.edu.maths.eduim.engine;

/**
 * Fixed IM settings.
 */
public class IMConfig {
    /** Bit rate of recorded 16:9 chat videos (bit/s); 4:3 ones get half. */
    private static final int MAX_VIDEO_RECODE_BITRATE = 5 * 512 * 1000;

    public int getMaxVideoRecodeBitrate() {
        return MAX_VIDEO_RECODE_BITRATE;
    }
}
