/*
 * Decides how far ahead the player keeps loading, using buffered durations in microseconds.
 * Builder holds the millisecond settings and converts them once in the private constructor.
 * setAllowBufferLoading can be flipped at any time, for example on mobile data. While it is off,
 * loading stops once the buffer needed to play is filled.
 */
package com.dw.player.component;

import com.google.android.exoplayer2.LoadControl;

/**
 * How much the player buffers (ms): go on loading below the maximum buffer; with buffer loading
 * switched off (mobile data) only until the buffer needed to play is there.
 */
public class BTLoadControl implements LoadControl {

    public static final class Builder {
        private int minBufferMs = 15000;
        private int maxBufferMs = 50000;
        private int bufferForPlaybackMs = 2500;
        private int bufferForPlaybackAfterRebufferMs = 5000;

        public Builder setBufferDurationsMs(int minBufferMs, int maxBufferMs, int bufferForPlaybackMs,
                                            int bufferForPlaybackAfterRebufferMs) {
            this.minBufferMs = minBufferMs;
            this.maxBufferMs = maxBufferMs;
            this.bufferForPlaybackMs = bufferForPlaybackMs;
            this.bufferForPlaybackAfterRebufferMs = bufferForPlaybackAfterRebufferMs;
            return this;
        }

        public BTLoadControl createDefaultLoadControl() {
            return new BTLoadControl(minBufferMs, maxBufferMs, bufferForPlaybackMs, bufferForPlaybackAfterRebufferMs);
        }
    }

    private final long minBufferUs;
    private final long maxBufferUs;
    private final long bufferForPlaybackUs;
    private final long bufferForPlaybackAfterRebufferUs;
    /**
     * The flag is written by setAllowBufferLoading and read by shouldContinueLoading, possibly on
     * different threads. volatile makes a change visible without locking.
     */
    private volatile boolean allowBufferLoading = true;

    private BTLoadControl(int minBufferMs, int maxBufferMs, int bufferForPlaybackMs, int bufferForPlaybackAfterRebufferMs) {
        // Multiplying by a long avoids int overflow for large millisecond values.
        this.minBufferUs = minBufferMs * 1000L;
        this.maxBufferUs = maxBufferMs * 1000L;
        this.bufferForPlaybackUs = bufferForPlaybackMs * 1000L;
        this.bufferForPlaybackAfterRebufferUs = bufferForPlaybackAfterRebufferMs * 1000L;
    }

    public void setAllowBufferLoading(boolean allow) {
        allowBufferLoading = allow;
    }

    @Override
    public boolean shouldContinueLoading(long bufferedDurationUs, float playbackSpeed) {
        if (!allowBufferLoading) {
            // With the defaults this threshold is max(2.5 s, 5 s), so loading stops at 5 s of
            // buffer.
            return bufferedDurationUs < Math.max(bufferForPlaybackUs, bufferForPlaybackAfterRebufferUs);
        }
        // With the defaults this threshold is max(15 s, 50 s), so loading goes on up to 50 s.
        return bufferedDurationUs < Math.max(minBufferUs, maxBufferUs);
    }
}
