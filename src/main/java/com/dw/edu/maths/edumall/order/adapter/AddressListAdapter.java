/*
 * Turns address list items into RecyclerView rows. TYPE_ADDRESS inflates the address item layout
 * and gets an AddressListItemHolder that holds the hosting activity; any other view type gets an
 * empty placeholder view. Binding checks the position against the items list inherited from
 * BaseRecyclerAdapter, and only fills holders whose item type and holder class both match.
 */
package com.dw.edu.maths.edumall.order.adapter;

import android.app.Activity;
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

public class AddressListAdapter extends BaseRecyclerAdapter {
    public static final int TYPE_ADDRESS = 0;
    /**
     * Handed to every holder so its edit button can start an activity for result.
     */
    private Activity mActivity;

    public AddressListAdapter(RecyclerView recyclerView, Activity activity) {
        super(recyclerView);
        mActivity = activity;
    }

    @NonNull
    @Override
    public BaseRecyclerHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater mInflater = LayoutInflater.from(context);

        if (viewType == TYPE_ADDRESS) {
            View view = mInflater.inflate(R.layout.item_address_list_layout, parent, false);
            return new AddressListItemHolder(view, mActivity);
        }

        // Unknown view types get a bare view, so creation never returns null.
        return new BaseRecyclerHolder(new View(context));
    }

    @Override
    public void onBindViewHolder(@NonNull BaseRecyclerHolder holder, int position) {
        // A null list or an out-of-range position is skipped instead of throwing.
        if (items == null || position < 0 || position >= items.size()) {
            return;
        }

        BaseItem item = items.get(position);
        if (item.itemType == TYPE_ADDRESS && holder instanceof AddressListItemHolder) {
            // The cast assumes every TYPE_ADDRESS item is an AddressListItem; otherwise it throws
            // ClassCastException.
            AddressListItem addressListItem = (AddressListItem) item;
            AddressListItemHolder addressListItemHolder = (AddressListItemHolder) holder;
            addressListItemHolder.setInfo(addressListItem);
        }
    }
}
