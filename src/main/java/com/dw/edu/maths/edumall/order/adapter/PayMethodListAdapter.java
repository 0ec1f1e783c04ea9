/*
 * Feeds a RecyclerView with payment method rows of two kinds, ordinary methods and the instalment
 * row. onCreateViewHolder picks a layout and holder class from the view type. onBindViewHolder
 * then reads the inherited items list and calls the holder's setInfo only when the item's type and
 * the holder's class agree. The instalment click listener comes from the constructor and is handed
 * to every instalment holder it creates.
 */
package com.dw.edu.maths.edumall.order.adapter;

import android.content.Context;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dw.edu.maths.R;
import com.dw.edu.maths.baselibrary.base.BaseItem;
import com.dw.edu.maths.baselibrary.view.recyclerview.BaseRecyclerAdapter;
import com.dw.edu.maths.baselibrary.view.recyclerview.BaseRecyclerHolder;

/**
 * Adapter for the payment method list: plain rows (type 0) and the instalment row (type 1).
 */
public class PayMethodListAdapter extends BaseRecyclerAdapter {
    /**
     * Each type constant is matched both as the view type when creating holders and as
     * BaseItem.itemType when binding.
     */
    public static final int TYPE_PAY_METHOD = 0;
    public static final int TYPE_PAY_HUABEI = 1;

    /**
     * Stays null when the one-argument constructor is used, so instalment holders then receive a
     * null listener.
     */
    private PayMethodHuabeiHolder.HuaBeiClickListener mHuaBeiClickListener;

    public PayMethodListAdapter(RecyclerView recyclerView) {
        super(recyclerView);
    }

    public PayMethodListAdapter(RecyclerView recyclerView, PayMethodHuabeiHolder.HuaBeiClickListener listener) {
        super(recyclerView);
        mHuaBeiClickListener = listener;
    }

    @NonNull
    @Override
    public BaseRecyclerHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // Any other view type gets an empty plain View, so RecyclerView never receives a null
        // holder.
        if (viewType == TYPE_PAY_METHOD) {
            // Passing parent with attachToRoot false gives the row its layout params but leaves
            // attaching it to RecyclerView.
            View view = layoutInflater.inflate(R.layout.item_course_pay, parent, false);
            return new PayMethodListHolder(view);
        } else if (viewType == TYPE_PAY_HUABEI) {
            View view = layoutInflater.inflate(R.layout.item_pay_method_huabei, parent, false);
            return new PayMethodHuabeiHolder(view, mHuaBeiClickListener);
        } else {
            return new BaseRecyclerHolder(new View(context));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull BaseRecyclerHolder holder, int position) {
        // A null list or out-of-range position binds nothing.
        if (items != null && position >= 0 && position < items.size()) {
            // Both the item type and the holder class must match, so a holder that does not fit
            // the item is left unbound rather than cast.
            BaseItem item = items.get(position);
            // Items of TYPE_PAY_METHOD must be PayMethodListItem instances, or the cast throws.
            if (item.itemType == TYPE_PAY_METHOD && holder instanceof PayMethodListHolder) {
                PayMethodListItem listItem = (PayMethodListItem) item;
                PayMethodListHolder payMethodListHolder = (PayMethodListHolder) holder;
                payMethodListHolder.setInfo(listItem);
            } else if (item.itemType == TYPE_PAY_HUABEI && holder instanceof PayMethodHuabeiHolder) {
                ((PayMethodHuabeiHolder) holder).setInfo((PayMethodHuabeiItem) item);
            }
        }
    }
}
