/*
 * Stand-in for ExoPlayer 2.9's com.google.android.exoplayer2.ExoPlayerFactory (not served).
 */
package com.google.android.exoplayer2;

import android.content.Context;

import com.google.android.exoplayer2.trackselection.TrackSelector;

public final class ExoPlayerFactory {
    private ExoPlayerFactory() {
    }

    public static SimpleExoPlayer newSimpleInstance(Context context, RenderersFactory renderersFactory,
                                                    TrackSelector trackSelector, LoadControl loadControl) {
        // Ignores renderersFactory, unlike ExoPlayer, which builds the renderers from it.
        return new SimpleExoPlayer(context, trackSelector, loadControl);
    }
}
