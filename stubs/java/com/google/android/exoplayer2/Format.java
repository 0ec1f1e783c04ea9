/*
 * Stand-in for ExoPlayer 2.9's com.google.android.exoplayer2.Format (not served): one track
 * format, here the video formats (definitions) the stand-in player finds.
 */
package com.google.android.exoplayer2;

public final class Format {
    public static final int NO_VALUE = -1;

    public final String id;
    public final String label;
    public final String sampleMimeType;
    public final int bitrate;
    public final int width;
    public final int height;
    public final float frameRate;

    /**
     * ExoPlayer's Format is built through static factory methods with many more fields, not this
     * public constructor.
     */
    public Format(String id, String label, String sampleMimeType, int bitrate, int width, int height, float frameRate) {
        this.id = id;
        this.label = label;
        this.sampleMimeType = sampleMimeType;
        this.bitrate = bitrate;
        this.width = width;
        this.height = height;
        this.frameRate = frameRate;
    }

    @Override
    public String toString() {
        return "Format(" + id + ", " + label + ", " + sampleMimeType + ", " + bitrate + ", [" + width + ", "
                + height + ", " + frameRate + "])";
    }
}
