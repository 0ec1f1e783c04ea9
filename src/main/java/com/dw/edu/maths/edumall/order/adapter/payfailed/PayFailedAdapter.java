/*
 * Maps each item's itemType to a view holder and layout, then binds list data into the holders
 * that show per-row content. onCreateViewHolder picks one of five layouts by view type, and
 * onBindViewHolder casts the item at a position to the matching item class. Header and bottom rows
 * are built from their layouts alone and get no binding. The optional instalment click listener is
 * handed to every PayMethodHuabeiHolder when it is created.
 */
package com.dw.edu.maths.edumall.order.adapter.payfailed;

import android.content.Context;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dw.edu.maths.R;
import com.dw.edu.maths.baselibrary.base.BaseItem;
import com.dw.edu.maths.edumall.order.adapter.PayMethodHuabeiHolder;
import com.dw.edu.maths.edumall.order.adapter.PayMethodHuabeiItem;
import com.dw.edu.maths.edumall.order.adapter.PayMethodListItem;
import com.dw.edu.maths.baselibrary.view.recyclerview.BaseRecyclerAdapter;
import com.dw.edu.maths.baselibrary.view.recyclerview.BaseRecyclerHolder;

/**
 * Adapter for the pay-failed page. Each item's itemType selects one of the TYPE_ constants
 * below.
 * Pay method dialogs add the instalment row (TYPE_PAY_HUABEI).
 */
public class PayFailedAdapter extends BaseRecyclerAdapter {

    /**
     * These values serve as RecyclerView view types and must equal the itemType stored in each
     * BaseItem, since both creation and binding compare against them.
     */
    public static final int TYPE_HEADER = 0;
    public static final int TYPE_RECEIVER_INFO = 1;
    public static final int TYPE_PAY_ITEM = 2;
    public static final int TYPE_PAY_HUABEI = 3;
    public static final int TYPE_BOTTOM = 4;

    /**
     * Read only in onCreateViewHolder, so changing it later does not reach holders that already
     * exist; it stays null with the one-argument constructor.
     */
    private PayMethodHuabeiHolder.HuaBeiClickListener mHuaBeiClickListener;

    public PayFailedAdapter(RecyclerView recyclerView) {
        super(recyclerView);
    }

    public PayFailedAdapter(RecyclerView recyclerView, PayMethodHuabeiHolder.HuaBeiClickListener listener) {
        super(recyclerView);
        mHuaBeiClickListener = listener;
    }

    @NonNull
    @Override
    public BaseRecyclerHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        Context context = viewGroup.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        if (viewType == TYPE_HEADER) {
            View headerView = inflater.inflate(
                    R.layout.item_pay_failed_header, viewGroup, false);
            return new PayFailedHeaderHolder(headerView);
        } else if (viewType == TYPE_RECEIVER_INFO) {
            View headerView = inflater.inflate(
                    R.layout.item_pay_receiver_info, viewGroup, false);
            return new PayFailedReceiverHolder(headerView);
        } else if (viewType == TYPE_PAY_ITEM) {
            View headerView = inflater.inflate(
                    R.layout.item_pay_failed_pay_method, viewGroup, false);
            return new PayFailedPayMethodHolder(headerView);
        } else if (viewType == TYPE_PAY_HUABEI) {
            View huabeiView = inflater.inflate(
                    R.layout.item_pay_method_huabei, viewGroup, false);
            return new PayMethodHuabeiHolder(huabeiView, mHuaBeiClickListener);
        } else if (viewType == TYPE_BOTTOM) {
            View headerView = inflater.inflate(
                    R.layout.item_pay_failed_bottom_layout, viewGroup, false);
            return new PayFailedBottomHolder(headerView);
        }
        // An unknown view type gets a bare, empty View, so RecyclerView still receives a non-null
        // holder that is never bound.
        return new BaseRecyclerHolder(new View(context));
    }

    @Override
    public void onBindViewHolder(@NonNull BaseRecyclerHolder holder, int position) {
        // Out-of-range positions or a missing list return without binding, which leaves the holder
        // showing whatever it held before.
        if (items == null || position < 0 || position >= items.size()) {
            return;
        }
        BaseItem baseItem = items.get(position);
        int itemType = baseItem.itemType;
        // Checking both itemType and the holder class keeps the casts below from failing on the
        // holder, but the item must be the class matching its type, e.g. a TYPE_RECEIVER_INFO item
        // must be a PayFailedReceiverItem, or the cast throws ClassCastException.
        if (itemType == TYPE_RECEIVER_INFO && holder instanceof PayFailedReceiverHolder) {
            PayFailedReceiverItem item = (PayFailedReceiverItem) baseItem;
            PayFailedReceiverHolder infoHolder = (PayFailedReceiverHolder) holder;
            infoHolder.setInfo(item);
        } else if (itemType == TYPE_PAY_ITEM && holder instanceof PayFailedPayMethodHolder) {
            PayMethodListItem item = (PayMethodListItem) baseItem;
            PayFailedPayMethodHolder methodHolder = (PayFailedPayMethodHolder) holder;
            methodHolder.setInfo(item);
        } else if (itemType == TYPE_PAY_HUABEI && holder instanceof PayMethodHuabeiHolder) {
            ((PayMethodHuabeiHolder) holder).setInfo((PayMethodHuabeiItem) baseItem);
        }
    }
}
