package com.dw.core.utils;

import android.annotation.SuppressLint;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

/**
 * View helpers: null-safe visibility setters, a touch sink and a click listener that drops
 * repeated clicks.
 */
public class ViewUtils {
    /**
     * Clicks closer together than this (ms) are dropped by createInternalClickListener(listener).
     */
    public static final long DEFAULT_CLICK_INTERVAL = 500;

    public static void setViewGone(View view) {
        if (view != null && view.getVisibility() != View.GONE) {
            view.setVisibility(View.GONE);
        }
    }

    public static void setViewVisible(View view) {
        if (view != null && view.getVisibility() != View.VISIBLE) {
            view.setVisibility(View.VISIBLE);
        }
    }

    public static void setViewInVisible(View view) {
        if (view != null && view.getVisibility() != View.INVISIBLE) {
            view.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Consumes every touch on the view, so an empty or loading view covering a list keeps the
     * touches from reaching it.
     */
    @SuppressLint("ClickableViewAccessibility")
    public static void setOnTouchListenerReturnTrue(View view) {
        if (view != null) {
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
        }
    }

    public static View.OnClickListener createInternalClickListener(View.OnClickListener listener) {
        return createInternalClickListener(listener, DEFAULT_CLICK_INTERVAL);
    }

    /**
     * Wraps listener so that a click coming less than interval ms after the last passed click is
     * dropped, e.g. a double tap opening a page twice. A null listener gives null.
     */
    public static View.OnClickListener createInternalClickListener(final View.OnClickListener listener, final long interval) {
        if (listener == null) {
            return null;
        }
        return new View.OnClickListener() {
            private long mLastClickTime = -1;

            @Override
            public void onClick(View v) {
                long now = SystemClock.elapsedRealtime();
                if (mLastClickTime >= 0 && now - mLastClickTime < interval) {
                    return;
                }
                mLastClickTime = now;
                listener.onClick(v);
            }
        };
    }
}
