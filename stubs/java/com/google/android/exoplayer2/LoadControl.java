/*
 * Stand-in for ExoPlayer 2.9's com.google.android.exoplayer2.LoadControl (not served): decides
 * whether the player goes on loading media.
 */
package com.google.android.exoplayer2;

public interface LoadControl {
    boolean shouldContinueLoading(long bufferedDurationUs, float playbackSpeed);
}
