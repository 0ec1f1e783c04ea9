/*
 * Ties AbsListView scroll state to a RequestManager: loading is paused while the list is dragged,
 * optionally while it flings, and resumed once scrolling stops. Each callback is then passed to an
 * optional wrapped listener, so the caller's own scroll handling keeps working.
 */
package com.dw.core.imageloader.listener;

import android.widget.AbsListView;

import com.dw.core.imageloader.request.RequestManager;

public class PauseOnScrollListener implements AbsListView.OnScrollListener {

    private RequestManager mRequestManager;
    private boolean mPauseOnFling;
    /**
     * Receives every callback after this one has acted; null means nothing is forwarded.
     */
    private AbsListView.OnScrollListener mScrollListener;

    public PauseOnScrollListener(RequestManager requestManager, boolean pauseOnFling) {
        this(requestManager, pauseOnFling, null);
    }

    public PauseOnScrollListener(RequestManager requestManager, boolean pauseOnFling, AbsListView.OnScrollListener scrollListener) {
        this.mRequestManager = requestManager;
        this.mPauseOnFling = pauseOnFling;
        this.mScrollListener = scrollListener;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
            case SCROLL_STATE_IDLE:
                if (mRequestManager != null) {
                    mRequestManager.resume();
                }
                break;
            // A drag pauses regardless of mPauseOnFling.
            case SCROLL_STATE_TOUCH_SCROLL:
                if (mRequestManager != null) {
                    mRequestManager.pause();
                }
                break;
            case SCROLL_STATE_FLING:
                // With the flag off no call is made, so a fling keeps whatever state the preceding
                // drag left.
                if (mPauseOnFling && mRequestManager != null) {
                    mRequestManager.pause();
                }
                break;
        }

        // Forwarded only after pause or resume has been called.
        if (mScrollListener != null) {
            mScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (mScrollListener != null) {
            mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }
}
