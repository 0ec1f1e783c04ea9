/*
 * Maps coupon list items to rows by view type. Used and expired coupons share one layout and
 * holder, and unknown types get an empty view. The bottom spacer and the load-more row are created
 * here but never bound in onBindViewHolder. As in the available-coupon adapter, binding needs both
 * the item type and the holder class to match before the cast.
 */
package com.dw.edu.maths.edumall.coupon.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dw.edu.maths.baselibrary.base.BaseItem;
import com.dw.edu.maths.baselibrary.view.recyclerview.BaseRecyclerAdapter;
import com.dw.edu.maths.baselibrary.view.recyclerview.BaseRecyclerHolder;
import com.dw.edu.maths.edumall.R;
import com.dw.edu.maths.edumall.order.adapter.orderlist.OrderListMoreItemHolder;

/**
 * Coupon list adapter: 0 unused coupon, 1 used, 2 expired, 3 bottom space, 6 "load more".
 */
public class CouponAdapter extends BaseRecyclerAdapter {
    public static final int TYPE_UNUSED = 0;
    public static final int TYPE_USED = 1;
    public static final int TYPE_EXPIRED = 2;
    public static final int TYPE_BOTTOM = 3;
    public static final int TYPE_MORE = 6;

    public CouponAdapter(RecyclerView recyclerView) {
        super(recyclerView);
    }

    @NonNull
    @Override
    public BaseRecyclerHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        if (viewType == TYPE_UNUSED) {
            return new CouponUnUseHolder(inflater.inflate(R.layout.item_coupon_unuse_layout, parent, false));
        } else if (viewType == TYPE_USED || viewType == TYPE_EXPIRED) {
            return new CouponUsedHolder(inflater.inflate(R.layout.item_coupon_used_layout, parent, false));
        } else if (viewType == TYPE_BOTTOM) {
            return new BaseRecyclerHolder(inflater.inflate(R.layout.item_coupon_bottom_layout, parent, false));
        } else if (viewType == TYPE_MORE) {
            // The load-more row reuses the order list's holder with the shared list_load_more
            // layout.
            return new OrderListMoreItemHolder(inflater.inflate(R.layout.list_load_more, parent, false));
        }
        return new BaseRecyclerHolder(new View(context));
    }

    @Override
    public void onBindViewHolder(@NonNull BaseRecyclerHolder holder, int position) {
        if (items == null || position < 0 || position >= items.size()) {
            return;
        }
        BaseItem item = items.get(position);
        // Used and expired items both bind through CouponUsedHolder, which receives the whole
        // item, type included.
        if (item.itemType == TYPE_UNUSED && holder instanceof CouponUnUseHolder) {
            ((CouponUnUseHolder) holder).setInfo((CouponItem) item);
        } else if ((item.itemType == TYPE_USED || item.itemType == TYPE_EXPIRED) && holder instanceof CouponUsedHolder) {
            ((CouponUsedHolder) holder).setInfo((CouponItem) item);
        }
    }
}
