/*
 * Stand-in for ExoPlayer 2.9's com.google.android.exoplayer2.mediacodec.MediaCodecRenderer (not
 * served): only the decoder-initialisation failure the app tells apart.
 */
package com.google.android.exoplayer2.mediacodec;

public abstract class MediaCodecRenderer {

    public static class DecoderInitializationException extends Exception {
        public DecoderInitializationException(String message, Throwable cause) {
            super(message, cause);
        }
    }
}
