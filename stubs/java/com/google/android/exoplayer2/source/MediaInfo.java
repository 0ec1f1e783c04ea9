/*
 * Part of the ExoPlayer 2.9 stand-in (not served): what a stand-in media source found in its
 * media - duration (ms, C.TIME_UNSET when not known), video size and rotation, the video formats,
 * and how many rounds it plays (Integer.MAX_VALUE: without end).
 */
package com.google.android.exoplayer2.source;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;

import java.util.ArrayList;
import java.util.List;

public final class MediaInfo {
    public long durationMs = C.TIME_UNSET;
    public int width;
    public int height;
    public int rotationDegrees;
    public float pixelWidthHeightRatio = 1f;
    public long bytesLoaded;
    public final List<Format> videoFormats = new ArrayList<>();
    public int rounds = 1;
}
