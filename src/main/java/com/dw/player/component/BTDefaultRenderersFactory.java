/*
 * Builds the player's renderers by passing the context on to ExoPlayer's DefaultRenderersFactory
 * and adding nothing of its own.
 */
package com.dw.player.component;

import android.content.Context;

import com.google.android.exoplayer2.DefaultRenderersFactory;

/**
 * The player's renderers: ExoPlayer's defaults.
 */
public class BTDefaultRenderersFactory extends DefaultRenderersFactory {

    public BTDefaultRenderersFactory(Context context) {
        super(context);
    }
}
