/*
 * Declares the callbacks a video player raises as playback starts, reports its progress, pauses,
 * fails or completes, so a listener can follow its state.
 */
package com.dw.edu.maths.edustudy.video;

public interface OnVideoControlCallback {

    /**
     * 视频开始播放
     */
    void onVideoStart();

    /**
     * 播放时进度回调
     *
     * @param currentPosition 当前位置。ms
     */
    void onVideoProgressUpdate(long currentPosition, long totalDuration);

    /**
     * 暂停播放
     */
    void onVideoPause();

    /**
     * 播放出错
     */
    void onVideoError();

    /**
     * 视频播放完成
     */
    void onVideoComplete();
}
