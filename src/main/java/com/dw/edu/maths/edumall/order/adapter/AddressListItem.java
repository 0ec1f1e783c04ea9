/*
 * Wraps one MallAddress for the address list together with its selection flag. The address's JSON
 * data is parsed into a Location once, at construction, so the holder can read name, phone and
 * address parts without parsing again.
 */
package com.dw.edu.maths.edumall.order.adapter;

import android.text.TextUtils;

import com.dw.core.utils.GsonUtil;
import com.dw.edu.maths.baselibrary.base.BaseItem;
import com.dw.edu.maths.edubean.mall.MallAddress;
import com.dw.edu.maths.edubean.mall.api.Location;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

/**
 * 地址列表单个条目
 */
public class AddressListItem extends BaseItem {
    private MallAddress mMallAddress;
    private boolean mSelected;
    private Location mLocation;

    public AddressListItem(int type, MallAddress mallAddress, boolean selected) {
        super(type);
        // A null address is replaced by an empty one, so getJsonData below can be called safely.
        mMallAddress = mallAddress != null ? mallAddress : new MallAddress();
        mSelected = selected;

        // json转location
        String jsonData = mMallAddress.getJsonData();
        // Empty or malformed JSON leaves mLocation null, and the holder then shows blank fields.
        if (!TextUtils.isEmpty(jsonData)) {
            try {
                Gson gson = GsonUtil.createGson();
                mLocation = gson.fromJson(jsonData, Location.class);
            } catch (JsonSyntaxException e) {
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
        // Replacing the address does not re-parse the JSON; call setLocation too if the location
        // should change.
        mMallAddress = mallAddress;
    }

    public boolean isSelected() {
        return mSelected;
    }

    public void setSelected(boolean selected) {
        mSelected = selected;
    }
}
