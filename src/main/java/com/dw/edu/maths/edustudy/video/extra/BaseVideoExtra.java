/*
 * Base for add-ons that plug into video playback: it holds the owning VideoActivity and gives an
 * empty body for each OnVideoControlCallback event, so a subclass overrides only the events it
 * needs.
 */
package com.dw.edu.maths.edustudy.video.extra;

import androidx.annotation.NonNull;

import com.dw.edu.maths.edustudy.video.OnVideoControlCallback;
import com.dw.edu.maths.edustudy.video.VideoActivity;

public class BaseVideoExtra implements OnVideoControlCallback {

    public final VideoActivity mVideoActivity;

    public BaseVideoExtra(@NonNull VideoActivity videoActivity) {
        mVideoActivity = videoActivity;
    }

    @Override
    public void onVideoStart() {

    }

    @Override
    public void onVideoProgressUpdate(long currentPosition, long totalDuration) {

    }

    @Override
    public void onVideoPause() {

    }

    @Override
    public void onVideoComplete() {

    }

    @Override
    public void onVideoError() {

    }

    /**
     * The gesture and back hooks return false by default, so a subclass returns true only for the
     * events it wants to take over.
     */
    public boolean onSingleTapConfirmed() {
        return false;
    }

    public boolean onDoubleTap() {
        return false;
    }

    public boolean onBackPressed() {
        return false;
    }
}
