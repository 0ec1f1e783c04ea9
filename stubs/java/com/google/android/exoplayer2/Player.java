/*
 * Stand-in for ExoPlayer 2.9's com.google.android.exoplayer2.Player (not served): the player
 * states and the listener of the player's events.
 */
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

public interface Player {
    int STATE_IDLE = 1;
    int STATE_BUFFERING = 2;
    int STATE_READY = 3;
    int STATE_ENDED = 4;

    int DISCONTINUITY_REASON_PERIOD_TRANSITION = 0;
    int DISCONTINUITY_REASON_SEEK = 1;

    /**
     * Carries only five callbacks; ExoPlayer's timeline, loading and repeat-mode events never
     * arrive here.
     */
    interface EventListener {
        default void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
        }

        default void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        }

        default void onPositionDiscontinuity(int reason) {
        }

        default void onSeekProcessed() {
        }

        default void onPlayerError(ExoPlaybackException error) {
        }
    }
}
