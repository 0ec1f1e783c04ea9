/*
 * Plain holder of playback settings for the player; each field starts at the default written on it
 * and changes only through the setters shown.
 */
package com.dw.player;

import android.view.SurfaceView;
import android.view.TextureView;

/**
 * How BTVideoPlayer plays: the view to show on, looping, the cache mode (0 none, 1 ExoPlayer
 * cache, 2 own file cache), the buffer sizes (ms) and the HTTP settings.
 */
public class PlayerParams {
    private SurfaceView surfaceView;
    private TextureView textureView;
    private boolean loop;
    /**
     * Number of rounds when looping. setLoop sets it together with loop, and its default of 0
     * counts as endless under setLoop's rule.
     */
    private int loopCount;
    /**
     * 0 by default, so nothing is cached unless setCacheMode picks mode 1 or 2.
     */
    private int cacheMode;
    private boolean autoAdjustSurface;
    private boolean allow4GBuffer;
    /**
     * Buffer sizes in milliseconds: 15000 is 15 s and 50000 is 50 s.
     */
    private int minBufferMs = 15000;
    private int maxBufferMs = 50000;
    /**
     * 2500 ms is 2.5 s and 5000 ms is 5 s, for the start of playback and for the resume after a
     * rebuffer.
     */
    private int bufferToPlayback = 2500;
    private int bufferToPlaybackAfterRebuffer = 5000;
    /**
     * HTTP timeouts of 8 s each, one for connecting and one for reading.
     */
    private int connectTimeoutMillis = 8000;
    private int readTimeoutMillis = 8000;
    /**
     * On by default, so a redirect may switch between http and https.
     */
    private boolean allowCrossProtocolRedirects = true;
    /** 512 MB */
    private long exoCacheSize = 512L * 1024 * 1024;

    public SurfaceView getSurfaceView() {
        return surfaceView;
    }


    public TextureView getTextureView() {
        return textureView;
    }

    public void setTextureView(TextureView textureView) {
        this.textureView = textureView;
    }

    public boolean isLoop() {
        return loop;
    }

    /** count > 0 plays that many rounds, else without end. */
    public void setLoop(boolean loop, int count) {
        this.loop = loop;
        this.loopCount = count;
    }

    public int getLoopCount() {
        return loopCount;
    }

    public int getCacheMode() {
        return cacheMode;
    }

    public void setCacheMode(int cacheMode) {
        this.cacheMode = cacheMode;
    }

    public boolean isAutoAdjustSurface() {
        return autoAdjustSurface;
    }


    public boolean isAllow4GBuffer() {
        return allow4GBuffer;
    }


    public int getMinBufferMs() {
        return minBufferMs;
    }

    public int getMaxBufferMs() {
        return maxBufferMs;
    }

    public int getBufferToPlayback() {
        return bufferToPlayback;
    }

    public void setBufferToPlayback(int bufferToPlayback) {
        this.bufferToPlayback = bufferToPlayback;
    }

    public int getBufferToPlaybackAfterRebuffer() {
        return bufferToPlaybackAfterRebuffer;
    }

    public int getConnectTimeoutMillis() {
        return connectTimeoutMillis;
    }

    public int getReadTimeoutMillis() {
        return readTimeoutMillis;
    }

    public boolean isAllowCrossProtocolRedirects() {
        return allowCrossProtocolRedirects;
    }

    public long getExoCacheSize() {
        return exoCacheSize;
    }
}
