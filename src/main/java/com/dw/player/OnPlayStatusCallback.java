package com.dw.player;

/**
 * What BTVideoPlayer reports while it plays (on the main thread, except where BTVideoPlayer says
 * otherwise).
 */
public interface OnPlayStatusCallback {
    /**
     * The video's size; returning true means the callback may resize the view, so a pending
     * texture rotation is applied once more on the next surface size change.
     */
    boolean onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio);

    void onProgress(long position, long duration);

    void onBufferProgress(long bufferPosition, long duration, int bufferPercent);

    void onReady();

    void onPlay();

    void onPause();

    void onLoading();

    void onStop();

    /** isLoop: one round of a looping video ended (more follow). */
    void onComplete(boolean isLoop);

    void onError(Exception e);

    void onSeekDone();

    void onFirstFrameRender();
}
