/*
 * Serves as the shared adapter base for lists of BaseItem. It reports item count and view type
 * from a stored list and installs the item click listener on each holder when that holder attaches
 * to the window, removing it on detach. The attaching of a RecyclerMoreHolder is turned into a
 * load-more request sent to loadMoreListener. RecyclerListView.setAdapter sets that listener to
 * the list itself, so the request travels on to the list's own listener, and isScroll reads the
 * scrolling flag of a hosting RecyclerListView.
 */
package com.dw.edu.maths.baselibrary.view.recyclerview;

import android.content.Context;
import android.content.res.Resources;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dw.edu.maths.baselibrary.base.BaseItem;

import java.util.List;

public abstract class BaseRecyclerAdapter extends RecyclerView.Adapter<BaseRecyclerHolder> {
    public List<BaseItem> items;
    public OnLoadMoreListener loadMoreListener;
    public OnItemClickListener itemClickListener;
    public RecyclerView recyclerView;
    /**
     * Stays null when the adapter is built with a null RecyclerView, so getResources needs a
     * non-null view at construction.
     */
    protected Context context;

    public BaseRecyclerAdapter(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        if (recyclerView != null) {
            context = recyclerView.getContext();
        }
    }

    protected Resources getResources() {
        return context.getResources();
    }

    @Override
    public void onViewAttachedToWindow(@NonNull BaseRecyclerHolder holder) {
        // A "more" holder becoming visible triggers loading of further items
        if (holder instanceof RecyclerMoreHolder) {
            // isUploadMore picks the request: true sends onUpMore, false sends onBTMore.
            if (((RecyclerMoreHolder) holder).isUploadMore) {
                notifyUpMore();
            } else {
                notifyLoadMore();
            }
        }

        OnItemClickListener listener = itemClickListener;
        if (listener != null) {
            holder.setOnItemClickListener(listener);
        }
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull BaseRecyclerHolder holder) {
        super.onViewDetachedFromWindow(holder);
        if (itemClickListener != null) {
            holder.removeItemClickListener();
        }
    }

    @Override
    public int getItemViewType(int position) {
        BaseItem it = (BaseItem) getItem(position);
        // Positions outside the list, or a null list, give view type 0.
        return it == null ? 0 : it.itemType;
    }

    public Object getItem(int i) {
        if (items != null && i >= 0 && i < items.size()) {
            return items.get(i);
        }
        return null;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public void setLoadMoreListener(OnLoadMoreListener mLoadMoreListener) {
        this.loadMoreListener = mLoadMoreListener;
    }

    public void setItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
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

    public void setItems(List<BaseItem> items) {
        // Stores the reference without copying, and calls no notify method, so callers must notify
        // the adapter of changes themselves.
        this.items = items;
    }

    public boolean isScroll() {
        boolean scrolling = false;
        if (recyclerView instanceof RecyclerListView) {
            scrolling = ((RecyclerListView) recyclerView).isScrolling();
        }
        return scrolling;
    }

    public void detach() {
        // After this, a more holder that attaches requests nothing.
        loadMoreListener = null;
    }
}
