/*
 * Ties RecyclerView scroll state to a RequestManager: loading resumes when the view comes to rest
 * and, if pauseOnScrolling is set, pauses while it is dragged or settling. Every callback is then
 * passed on to an optional wrapped listener.
 */
package com.dw.core.imageloader.listener;

import androidx.recyclerview.widget.RecyclerView;

import com.dw.core.imageloader.request.RequestManager;

public class PauseRecycleViewOnScrollListener extends RecyclerView.OnScrollListener {
    private RequestManager mRequestManager;
    /**
     * Caller's own listener; may be null, in which case nothing is forwarded.
     */
    private RecyclerView.OnScrollListener normalOnScrollListener;

    /**
     * 是否在滚动时执行暂停
     */
    private boolean pauseOnScrolling;

    public PauseRecycleViewOnScrollListener(RequestManager mRequestManager, boolean pauseOnScrolling) {
        this(mRequestManager, pauseOnScrolling, null);
    }

    public PauseRecycleViewOnScrollListener(RequestManager mRequestManager, boolean pauseOnScrolling, RecyclerView.OnScrollListener normalOnScrollListener) {
        this.mRequestManager = mRequestManager;
        this.pauseOnScrolling = pauseOnScrolling;
        this.normalOnScrollListener = normalOnScrollListener;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        switch (newState) {
            case RecyclerView.SCROLL_STATE_IDLE:
                // Idle resumes even when pauseOnScrolling is false, so a pause issued elsewhere is
                // lifted at the next stop.
                if (mRequestManager != null) {
                    mRequestManager.resume();
                }
                break;

            // Dragging and settling share one branch; with the flag off neither state pauses.
            case RecyclerView.SCROLL_STATE_DRAGGING:
            case RecyclerView.SCROLL_STATE_SETTLING:
                if (pauseOnScrolling) {
                    if (mRequestManager != null) {
                        mRequestManager.pause();
                    }
                }
                break;
        }

        // Forwarding happens after the manager call; onScrolled below forwards without touching
        // the manager at all.
        if (normalOnScrollListener != null) {
            normalOnScrollListener.onScrollStateChanged(recyclerView, newState);
        }
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        if (normalOnScrollListener != null) {
            normalOnScrollListener.onScrolled(recyclerView, dx, dy);
        }
    }
}
