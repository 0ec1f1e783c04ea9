/*
 * Stand-in for ExoPlayer 2.9's com.google.android.exoplayer2.source.LoopingMediaSource (not
 * served): plays the wrapped source a number of rounds, or without end.
 */
package com.google.android.exoplayer2.source;

import com.google.android.exoplayer2.LoadControl;

import java.io.IOException;

public final class LoopingMediaSource implements MediaSource {
    private final MediaSource childSource;
    private final int loopCount;

    public LoopingMediaSource(MediaSource childSource) {
        this(childSource, Integer.MAX_VALUE);
    }

    public LoopingMediaSource(MediaSource childSource, int loopCount) {
        this.childSource = childSource;
        this.loopCount = loopCount;
    }

    @Override
    public MediaInfo load(LoadControl loadControl) throws IOException {
        MediaInfo info = childSource.load(loadControl);
        info.rounds = loopCount;
        return info;
    }
}
