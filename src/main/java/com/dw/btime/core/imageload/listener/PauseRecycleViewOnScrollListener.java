/*
 * Scroll listener for a RecyclerView that pauses the RequestManager while the user drags the list
 * and resumes it when the list comes to rest. While the list settles after a fling it pauses only
 * when pauseOnScrolling is set. Each state change and scroll offset is then forwarded to an
 * optional normal listener, so the caller's own RecyclerView scroll handling keeps working
 * alongside it.
 */
package com.dw.btime.core.imageload.listener;

import android.support.v7.widget.RecyclerView;

import com.dw.btime.core.imageload.request.RequestManager;

public class PauseRecycleViewOnScrollListener extends RecyclerView.OnScrollListener {

    public RequestManager mRequestManager;
    public boolean pauseOnScrolling;
    public RecyclerView.OnScrollListener normalOnScrollListener;

    /**
     * The two-argument form forwards nothing, because the normal listener is null.
     */
    public PauseRecycleViewOnScrollListener(RequestManager requestManager, boolean pauseOnScroll){
        this(requestManager, pauseOnScroll, null);
    }

    public PauseRecycleViewOnScrollListener(RequestManager requestManager,
                                            boolean pauseOnScrolling,
                                            RecyclerView.OnScrollListener normalOnScrollListener){
        this.mRequestManager = requestManager;
        this.pauseOnScrolling = pauseOnScrolling;
        this.normalOnScrollListener = normalOnScrollListener;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        switch (newState) {
            case RecyclerView.SCROLL_STATE_IDLE:
                // A null manager makes state changes a no-op apart from forwarding.
                if(mRequestManager != null){
                    mRequestManager.resume();
                }
                break;
            case RecyclerView.SCROLL_STATE_DRAGGING:
                if(mRequestManager != null){
                    mRequestManager.pause();
                }
                break;
            case RecyclerView.SCROLL_STATE_SETTLING:
                // With the flag off, settling issues no call, so a settle that follows dragging
                // remains paused until the state goes idle.
                if (pauseOnScrolling) {
                    if(mRequestManager != null){
                        mRequestManager.pause();
                    }
                }
                break;
        }

        // Called after the switch for every state, known or not.
        if(normalOnScrollListener != null){
            normalOnScrollListener.onScrollStateChanged(recyclerView, newState);
        }

    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        if(normalOnScrollListener != null){
            normalOnScrollListener.onScrolled(recyclerView, dx, dy);
        }
    }

}
