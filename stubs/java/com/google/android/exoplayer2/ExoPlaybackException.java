/*
 * Stand-in for ExoPlayer 2.9's com.google.android.exoplayer2.ExoPlaybackException (not served):
 * a playback failure of the source, a renderer or the player itself.
 */
package com.google.android.exoplayer2;

import java.io.IOException;

public final class ExoPlaybackException extends Exception {
    public static final int TYPE_SOURCE = 0;
    public static final int TYPE_RENDERER = 1;
    public static final int TYPE_UNEXPECTED = 2;

    public final int type;
    public final int rendererIndex;

    private ExoPlaybackException(int type, Throwable cause, int rendererIndex) {
        super(cause);
        this.type = type;
        this.rendererIndex = rendererIndex;
    }

    public static ExoPlaybackException createForSource(IOException cause) {
        return new ExoPlaybackException(TYPE_SOURCE, cause, -1);
    }

    public static ExoPlaybackException createForRenderer(Exception cause, int rendererIndex) {
        return new ExoPlaybackException(TYPE_RENDERER, cause, rendererIndex);
    }

    public static ExoPlaybackException createForUnexpected(RuntimeException cause) {
        return new ExoPlaybackException(TYPE_UNEXPECTED, cause, -1);
    }

    public IOException getSourceException() {
        if (type != TYPE_SOURCE) {
            throw new IllegalStateException();
        }
        return (IOException) getCause();
    }

    public Exception getRendererException() {
        if (type != TYPE_RENDERER) {
            throw new IllegalStateException();
        }
        return (Exception) getCause();
    }

    public RuntimeException getUnexpectedException() {
        if (type != TYPE_UNEXPECTED) {
            throw new IllegalStateException();
        }
        return (RuntimeException) getCause();
    }
}
