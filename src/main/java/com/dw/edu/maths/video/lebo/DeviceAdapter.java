/*
 * RecyclerView adapter for the cast-device picker. Items are either a "searching" row or a device
 * row, chosen by the item's itemType. Both kinds of row get the same fixed height from a dimension
 * resource. Only device rows are bound to data, through DeviceHolder.
 */
package com.dw.edu.maths.video.lebo;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dw.edu.maths.R;
import com.dw.edu.maths.base.BaseItem;
import com.dw.edu.maths.view.recyclerview.BaseRecyclerAdapter;
import com.dw.edu.maths.view.recyclerview.BaseRecyclerHolder;

import java.util.List;

public class DeviceAdapter extends BaseRecyclerAdapter {

    /**
     * Row view types. They must match the itemType set on the BaseItem entries, such as the type
     * passed to DeviceItem.
     */
    public static final int TYPE_SEARCHING = 0;
    public static final int TYPE_DEVICE = 1;

    public DeviceAdapter(RecyclerView recyclerView) {
        super(recyclerView);
    }

    @NonNull
    @Override
    public BaseRecyclerHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Both row kinds override the inflated layout params with full width and this fixed
        // height.
        int itemHeight = parent.getContext().getResources().getDimensionPixelOffset(R.dimen.lebo_device_item_height);
        if (viewType == TYPE_SEARCHING) {
            View view = inflater.inflate(R.layout.lebo_search_item, parent, false);
            view.setLayoutParams(new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, itemHeight));
            return new BaseRecyclerHolder(view);
        }
        if (viewType == TYPE_DEVICE) {
            View view = inflater.inflate(R.layout.lebo_device_item, parent, false);
            view.setLayoutParams(new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, itemHeight));
            return new DeviceHolder(view);
        }
        return new BaseRecyclerHolder(null);
    }

    @Override
    public void onBindViewHolder(@NonNull BaseRecyclerHolder holder, int position) {
        // Out-of-range positions and a null list are ignored. Searching rows have nothing to bind.
        List<BaseItem> items = this.items;
        if (items != null && position >= 0 && position < items.size()) {
            BaseItem item = items.get(position);
            // The cast relies on every item of type TYPE_DEVICE being a DeviceItem.
            if (item.itemType == TYPE_DEVICE &&
                    holder instanceof DeviceHolder) {
                ((DeviceHolder)holder).setInfo((DeviceItem) item);
            }
        }
    }

    public static class DeviceHolder extends BaseRecyclerHolder{

        public TextView mDeviceNameTv;

        public DeviceHolder(View itemView) {
            super(itemView);
            mDeviceNameTv = itemView.findViewById(R.id.tv_lebo_device_name);
        }

        /**
         * A null item leaves whatever text the recycled row last showed.
         */
        public void setInfo(DeviceItem deviceItem) {
            if (deviceItem != null) {
                mDeviceNameTv.setText(deviceItem.name);
            }
        }
    }
}
