/*
 * RecyclerView that tracks whether it is scrolling, reports scroll positions to an
 * OnScrolledListener, and relays load-more and item-click wiring to a BaseRecyclerAdapter.
 * setAdapter registers the list itself as the adapter's OnLoadMoreListener and hands over the
 * stored click listener, so both setters work in either order relative to setAdapter. Requests
 * from the adapter come back through onBTMore and onUpMore and go on to the list's own
 * loadMoreListener, with upward requests dropped unless allowUpMore is true.
 */
package com.dw.edu.maths.baselibrary.view.recyclerview;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import com.dw.core.imageloader.SimpleImageLoader;
import com.dw.core.imageloader.listener.PauseRecycleViewOnScrollListener;

public class RecyclerListView extends RecyclerView implements OnLoadMoreListener {
    public OnLoadMoreListener loadMoreListener;
    public OnItemClickListener itemClickListener;
    public OnScrolledListener scrolledListener;
    public boolean scrolling = false;
    public boolean allowUpMore = false;

    public RecyclerListView(Context context) {
        super(context);
        init();
    }

    public RecyclerListView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Resolves the Activity from the context directly or through one ContextWrapper layer, else
     * null, and passes it to SimpleImageLoader.with for the scroll listener wrapper installed
     * here.
     */
    public final void init() {
        Context context = getContext();
        final Activity activity;
        if (context instanceof Activity) {
            activity = (Activity) context;
        } else if (context instanceof ContextWrapper) {
            Context bc = ((ContextWrapper) context).getBaseContext();
            if (bc instanceof Activity) {
                activity = (Activity) bc;
            } else {
                activity = null;
            }
        } else {
            activity = null;
        }

        addOnScrollListener(new PauseRecycleViewOnScrollListener(SimpleImageLoader.with(activity), true, new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        // Cleared on idle and set for dragging or settling;
                        // BaseRecyclerAdapter.isScroll reads this flag.
                        scrolling = false;
                        if (scrolledListener != null) {
                            scrolledListener.onIdea();
                        }
                        break;
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                    case RecyclerView.SCROLL_STATE_SETTLING:
                        scrolling = true;
                        break;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                LayoutManager layoutManager = getLayoutManager();
                if (layoutManager == null) {
                    return;
                }
                // Reports only for a LinearLayoutManager; top is the first visible view's offset
                // from the list's top, e.g. -40 when its top edge sits 40 pixels above the list.
                if (scrolledListener != null && layoutManager instanceof LinearLayoutManager) {
                    LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
                    int firstVisibleItem = linearLayoutManager.findFirstVisibleItemPosition();
                    View v = linearLayoutManager.findViewByPosition(firstVisibleItem);
                    if (v != null) {
                        int top = v.getTop();
                        scrolledListener.onScrolled(firstVisibleItem, dy, top);
                    }
                }
            }
        }));
    }

    public void setScrolledListener(OnScrolledListener scrolledListener) {
        this.scrolledListener = scrolledListener;
    }

    public void setLoadMoreListener(OnLoadMoreListener mLoadMoreListener) {
        this.loadMoreListener = mLoadMoreListener;
    }

    public void setItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;

        // Forwards to an already set adapter; a later setAdapter passes the stored listener
        // instead.
        Adapter adapter = getAdapter();
        if (adapter instanceof BaseRecyclerAdapter) {
            ((BaseRecyclerAdapter) adapter).setItemClickListener(listener);
        }
    }

    public void setAllowUpMore(boolean allowUpMore) {
        this.allowUpMore = allowUpMore;
    }

    public boolean isScrolling() {
        return scrolling;
    }

    @Override
    public void setAdapter(Adapter adapter) {
        super.setAdapter(adapter);
        // Replaces any load-more listener set directly on the adapter, so its requests pass
        // through this list.
        if (adapter instanceof BaseRecyclerAdapter) {
            ((BaseRecyclerAdapter) adapter).setLoadMoreListener(this);
            ((BaseRecyclerAdapter) adapter).setItemClickListener(itemClickListener);
        }
    }

    public final void notifyLoadMore() {
        if (loadMoreListener != null) {
            loadMoreListener.onBTMore();
        }
    }

    public final void notifyUpMore() {
        if (loadMoreListener != null) {
            loadMoreListener.onUpMore();
        }
    }

    @Override
    public void onBTMore() {
        notifyLoadMore();
    }

    @Override
    public void onUpMore() {
        // Upward requests stop here unless setAllowUpMore(true) was called; it is false by
        // default.
        if (allowUpMore) {
            notifyUpMore();
        }
    }
}
