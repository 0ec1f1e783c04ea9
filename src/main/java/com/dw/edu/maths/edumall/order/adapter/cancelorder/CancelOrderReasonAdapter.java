/*
 * Builds and fills RecyclerView rows for a list of cancel-order reasons. onCreateViewHolder
 * inflates a reason row for view type TYPE_REASON_ITEM and wraps it in CancelOrderReasonHolder.
 * onBindViewHolder then hands the CancelOrderReasonItem at that position to the holder's setInfo.
 */
package com.dw.edu.maths.edumall.order.adapter.cancelorder;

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

public class CancelOrderReasonAdapter extends BaseRecyclerAdapter {
    /**
     * View type for reason rows. Items must be built with this value so that both the create check
     * and the bind check match.
     */
    public static final int TYPE_REASON_ITEM = 0;

    public CancelOrderReasonAdapter(RecyclerView recyclerView) {
        super(recyclerView);
    }

    @NonNull
    @Override
    public BaseRecyclerHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        Context context = viewGroup.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        if (viewType == TYPE_REASON_ITEM) {
            View view = inflater.inflate(R.layout.item_cancel_order_reason_layout, viewGroup, false);
            return new CancelOrderReasonHolder(view);
        } else {
            // Any other view type gets a bare placeholder View, so an unknown type yields a blank
            // row instead of a null holder.
            return new BaseRecyclerHolder(new View(context));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull BaseRecyclerHolder baseRecyclerHolder, int position) {
        // A null item list or a position outside it leaves the row unbound instead of throwing.
        if (items != null && position >= 0 && position < items.size()) {
            BaseItem baseItem = items.get(position);
            // Checking both the item type and the holder class skips placeholder holders. The cast
            // below assumes every item typed TYPE_REASON_ITEM is a CancelOrderReasonItem.
            if (baseItem.itemType == TYPE_REASON_ITEM && baseRecyclerHolder instanceof CancelOrderReasonHolder) {
                CancelOrderReasonItem item = (CancelOrderReasonItem) baseItem;
                ((CancelOrderReasonHolder) baseRecyclerHolder).setInfo(item);
            }
        }
    }
}
