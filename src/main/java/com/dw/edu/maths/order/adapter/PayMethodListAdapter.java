package com.dw.edu.maths.order.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dw.edu.maths.R;
import com.dw.edu.maths.base.BaseItem;
import com.dw.edu.maths.view.recyclerview.BaseRecyclerAdapter;
import com.dw.edu.maths.view.recyclerview.BaseRecyclerHolder;

/**
 * Adapter for the payment method list; there is a single row type.
 */
public class PayMethodListAdapter extends BaseRecyclerAdapter {
    public static final int TYPE_PAY_METHOD = 0;

    public PayMethodListAdapter(RecyclerView recyclerView) {
        super(recyclerView);
    }

    @NonNull
    @Override
    public BaseRecyclerHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // Any other view type gets an empty plain View, so RecyclerView never receives a null
        // holder.
        if (viewType == TYPE_PAY_METHOD) {
            View view = layoutInflater.inflate(R.layout.item_course_pay, parent, false);
            return new PayMethodListHolder(view);
        } else {
            return new BaseRecyclerHolder(new View(context));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull BaseRecyclerHolder holder, int position) {
        // A null list or out-of-range position binds nothing.
        if (items != null && position >= 0 && position < items.size()) {
            BaseItem item = items.get(position);
            // Items of TYPE_PAY_METHOD must be PayMethodListItem instances, or the cast throws.
            if (item.itemType == TYPE_PAY_METHOD && holder instanceof PayMethodListHolder) {
                PayMethodListItem listItem = (PayMethodListItem) item;
                PayMethodListHolder payMethodListHolder = (PayMethodListHolder) holder;
                payMethodListHolder.setInfo(listItem);
            }
        }
    }
}
