/*
 * Creates holders for the star goods exchange record list by view type and binds data only to
 * record rows. The load more row and the bottom row need no data. Items come from the items list
 * inherited from BaseRecyclerAdapter.
 */
package com.dw.edu.maths.edumall.shoppingcenter.adapter;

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
 * Star goods exchange records: 0 a record, 1 "load more", 2 bottom space.
 */
public class GoodsExchangeListAdapter extends BaseRecyclerAdapter {
    public static final int TYPE_RECORD = 0;
    public static final int TYPE_MORE = 1;
    public static final int TYPE_BOTTOM = 2;

    public GoodsExchangeListAdapter(RecyclerView recyclerView) {
        super(recyclerView);
    }

    @NonNull
    @Override
    public BaseRecyclerHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        if (viewType == TYPE_RECORD) {
            return new GoodsExchangeListHolder(inflater.inflate(R.layout.edumall_item_goods_exchange_record_layout, parent, false));
        } else if (viewType == TYPE_MORE) {
            // The load more row reuses the order list's more holder.
            return new OrderListMoreItemHolder(inflater.inflate(R.layout.list_load_more, parent, false));
        } else if (viewType == TYPE_BOTTOM) {
            return new BaseRecyclerHolder(inflater.inflate(R.layout.edumall_item_shopping_bottom_layout, parent, false));
        }
        // Any unknown type gets an empty plain View, so the list never receives a null holder.
        return new BaseRecyclerHolder(new View(context));
    }

    @Override
    public void onBindViewHolder(@NonNull BaseRecyclerHolder holder, int position) {
        // Guards against a list that is not set yet and against a position outside it.
        if (items == null || position < 0 || position >= items.size()) {
            return;
        }
        BaseItem item = items.get(position);
        // The type and the holder class are both checked before the holder cast. The item is cast
        // to GoodsExchangeListItem because of its type alone, so only that class may carry
        // TYPE_RECORD.
        if (item.itemType == TYPE_RECORD && holder instanceof GoodsExchangeListHolder) {
            ((GoodsExchangeListHolder) holder).setInfo((GoodsExchangeListItem) item);
        }
    }
}
