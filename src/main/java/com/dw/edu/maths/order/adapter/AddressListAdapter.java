/*
 * Adapter for the address picker list: it creates an address row holder for TYPE_ADDRESS and binds
 * it from the AddressListItem at that position. The activity passed in is handed to every address
 * holder, so a row's edit icon can start the edit screen from it.
 */
package com.dw.edu.maths.order.adapter;

import android.app.Activity;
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

public class AddressListAdapter extends BaseRecyclerAdapter {
    public static final int TYPE_ADDRESS = 0;
    public Activity mActivity;
    public AddressListAdapter(RecyclerView recyclerView, Activity activity) {
        super(recyclerView);
        mActivity = activity;
    }

    @NonNull
    @Override
    public BaseRecyclerHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        if (viewType == TYPE_ADDRESS) {
            View view = layoutInflater.inflate(R.layout.item_address_list_layout, parent, false);
            return new AddressListItemHolder(view, mActivity);
        } else {
            // An unknown view type gets a blank View rather than failing, and onBindViewHolder
            // leaves such rows unbound.
            return new BaseRecyclerHolder(new View(context));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull BaseRecyclerHolder holder, int position) {
        if (items != null && position >= 0 && position < items.size()) {
            BaseItem item = items.get(position);
            // Both the item type and the holder class must match. The cast assumes that any item
            // with TYPE_ADDRESS is an AddressListItem.
            if (item.itemType == TYPE_ADDRESS && holder instanceof AddressListItemHolder) {
                AddressListItem listItem = (AddressListItem) item;
                AddressListItemHolder addressListItemHolder = (AddressListItemHolder) holder;
                addressListItemHolder.setInfo(listItem);
            }
        }
    }
}
