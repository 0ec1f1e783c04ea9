/*
 * Row model for one saved address: it keeps the MallAddress, a selection flag, and a Location that
 * the constructor parses from the address's JSON string.
 */
package com.dw.edu.maths.order.adapter;

import android.text.TextUtils;

import com.dw.btime.core.utils.GsonUtil;
import com.dw.edu.maths.base.BaseItem;
import com.dw.edu.maths.dto.mall.MallAddress;
import com.dw.edu.maths.dto.mall.api.Location;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

public class AddressListItem extends BaseItem {
    public Location mLocation;
    public MallAddress mMallAddress;
    public boolean mSelected;
    public AddressListItem(int itemType, MallAddress mallAddress, boolean selected) {
        super(itemType);
        // A null address is replaced by an empty one, so getMallAddress() is non-null right after
        // construction and the holder can read it without a check.
        mMallAddress = mallAddress != null? mallAddress : new MallAddress();
        mSelected = selected;

        String jsonData = mMallAddress.getJsonData();
        if (!TextUtils.isEmpty(jsonData)) {
            // Malformed JSON is ignored and leaves mLocation null, which the holder renders as a
            // blank name, phone and address.
            try {
                Gson gson = GsonUtil.createGson();
                mLocation = gson.fromJson(jsonData, Location.class);
            } catch (JsonSyntaxException e) {
                /*no op*/
            }
        }
    }

    public Location getLocation() {
        return mLocation;
    }

    public void setLocation(Location location) {
        mLocation = location;
    }

    public MallAddress getMallAddress() {
        return mMallAddress;
    }

    public void setMallAddress(MallAddress mallAddress) {
        mMallAddress = mallAddress;
    }

    public boolean isSelected() {
        return mSelected;
    }

    public void setSelected(boolean selected) {
        mSelected = selected;
    }
}
