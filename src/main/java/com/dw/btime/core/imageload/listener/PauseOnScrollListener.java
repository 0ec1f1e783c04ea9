/*
 * Scroll listener for an AbsListView that pauses the RequestManager while the user drags the list
 * and resumes it once scrolling goes idle. During a fling it pauses only when mPauseOnFling is
 * set. Every callback is then passed on to an optional wrapped listener, so a caller keeps its own
 * scroll handling while installing this one.
 */
package com.dw.btime.core.imageload.listener;

import android.widget.AbsListView;

import com.dw.btime.core.imageload.request.RequestManager;

public class PauseOnScrollListener implements AbsListView.OnScrollListener {

    public RequestManager mRequestManager;
    public boolean mPauseOnFling;
    public AbsListView.OnScrollListener mScrollListener;

    /**
     * With no wrapped listener, events only drive pause and resume and are not forwarded.
     */
    public PauseOnScrollListener(RequestManager requestManager, boolean pauseOnScroll){
        this(requestManager, pauseOnScroll, null);
    }

    public PauseOnScrollListener(RequestManager requestManager, boolean mPauseOnFling,
                                 AbsListView.OnScrollListener scrollListener){
        this.mRequestManager = requestManager;
        this.mPauseOnFling = mPauseOnFling;
        this.mScrollListener = scrollListener;
    }

    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
            case SCROLL_STATE_IDLE:
                // A null manager turns this into a pure forwarder.
                if(mRequestManager != null){
                    mRequestManager.resume();
                }
                break;
            case SCROLL_STATE_TOUCH_SCROLL:
                if(mRequestManager != null){
                    mRequestManager.pause();
                }
                break;
            case SCROLL_STATE_FLING:
                // With the flag off, a fling leaves the manager as it was: a fling after a touch
                // scroll stays paused from that earlier pause, because resume is only called on
                // idle.
                if (mPauseOnFling) {
                    if(mRequestManager != null){
                        mRequestManager.pause();
                    }
                }
                break;
        }
        // Forwarding happens for every state, including any the switch does not handle.
        if(mScrollListener != null){
            mScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    public void onScroll
            (AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if(mScrollListener != null){
            mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }    }

}
