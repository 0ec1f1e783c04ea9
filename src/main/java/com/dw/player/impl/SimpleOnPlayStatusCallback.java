package com.dw.player.impl;

import com.dw.player.OnPlayStatusCallback;

/**
 * An OnPlayStatusCallback that does nothing, to override only what is needed. It also carries the
 * earlier forms of three callbacks (size without pixel ratio, buffer without percent, complete
 * without loop flag): the newer ones hand on to them, so a screen may override either form.
 */
public class SimpleOnPlayStatusCallback implements OnPlayStatusCallback {

    @Override
    public boolean onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        return onVideoSizeChanged(width, height, unappliedRotationDegrees);
    }

    public boolean onVideoSizeChanged(int width, int height, int unappliedRotationDegrees) {
        return false;
    }

    @Override
    public void onProgress(long position, long duration) {
    }

    @Override
    public void onBufferProgress(long bufferPosition, long duration, int bufferPercent) {
        onBufferProgress(bufferPosition, duration);
    }

    public void onBufferProgress(long bufferPosition, long duration) {
    }

    @Override
    public void onReady() {
    }

    @Override
    public void onPlay() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onLoading() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onComplete(boolean isLoop) {
        onComplete();
    }

    public void onComplete() {
    }

    @Override
    public void onError(Exception e) {
    }

    @Override
    public void onSeekDone() {
    }

    @Override
    public void onFirstFrameRender() {
    }
}
