/*
 * Wraps the two image views of a pull-to-refresh header: mDownProgressIv shows a drawable whose
 * level follows the pull, and mProgressIv holds a frame animation that runs during the refresh.
 * Both fields are public and assigned from outside, and every method null-checks them, so calls
 * made before assignment do nothing.
 */
package com.dw.edu.maths.baselibrary.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dw.core.utils.ViewUtils;

/**
 * 下拉刷新中间显示的进度控件
 */
public class RefreshProgressView extends LinearLayout {

    /**
     * Upper bound that setLevel clamps the pull drawable's level to; the lower bound is 0.
     */
    public static final int MAX_LEVEL = 20;

    public ImageView mDownProgressIv;
    public ImageView mProgressIv;


    /**
     * Only the XML-inflation constructor is provided.
     */
    public RefreshProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
    }

    /**
     * 下拉显示的进度控件是否可见
     */
    public void setDownProgressVisible(boolean isVisible) {
        if (mDownProgressIv != null) {
            if (isVisible) {
                // Visibility is written only when it actually changes, so repeated calls while
                // dragging leave the view alone; hiding uses GONE, which also frees its layout
                // space.
                if (mDownProgressIv.getVisibility() == INVISIBLE || mDownProgressIv.getVisibility() == GONE) {
                    mDownProgressIv.setVisibility(VISIBLE);
                }
            } else {
                if (mDownProgressIv.getVisibility() == VISIBLE) {
                    mDownProgressIv.setVisibility(GONE);
                }
            }
        }
    }

    /**
     * 刷新的进度控件是否可见
     */
    public void setProgressVisible(boolean isVisible) {
        if (mProgressIv != null) {
            if (isVisible) {
                ViewUtils.setViewVisible(mProgressIv);
            } else {
                ViewUtils.setViewGone(mProgressIv);
            }
        }
    }

    /**
     * 开始转动刷新的进度
     */
    public void startProgress() {
        // The image's drawable must be an AnimationDrawable or the cast throws ClassCastException;
        // a missing image or drawable makes this a no-op.
        if (mProgressIv != null && mProgressIv.getDrawable() != null) {
            ((AnimationDrawable) mProgressIv.getDrawable()).start();
        }
    }

    /**
     * 停止刷新的进度
     */
    public void stopProgress() {
        // Same precondition as startProgress: the drawable must be an AnimationDrawable.
        if (mProgressIv != null && mProgressIv.getDrawable() != null) {
            ((AnimationDrawable) mProgressIv.getDrawable()).stop();
        }
    }

    /**
     * 设置拉动显示Progress帧动画的level
     */
    public void setLevel(int level) {
        if (mDownProgressIv != null && mDownProgressIv.getDrawable() != null) {
            // Clamps into 0..MAX_LEVEL before applying, so -3 becomes 0, 35 becomes 20 and 12 is
            // kept.
            if (level < 0) {
                level = 0;
            } else if (level > MAX_LEVEL) {
                level = MAX_LEVEL;
            }
            mDownProgressIv.getDrawable().setLevel(level);
        }
    }


}
