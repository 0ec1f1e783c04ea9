/*
 * Stand-in for ExoPlayer 2.9's com.google.android.exoplayer2.DefaultRenderersFactory (not served).
 */
package com.google.android.exoplayer2;

import android.content.Context;

public class DefaultRenderersFactory implements RenderersFactory {
    protected final Context context;

    public DefaultRenderersFactory(Context context) {
        this.context = context;
    }
}
