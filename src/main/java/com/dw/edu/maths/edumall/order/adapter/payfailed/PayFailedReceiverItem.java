/*
 * Copies a receiver's name, phone and a single address string out of a Location, along with an
 * amount, so the holder can read plain strings.
 */
package com.dw.edu.maths.edumall.order.adapter.payfailed;

import android.text.TextUtils;

import com.dw.edu.maths.baselibrary.base.BaseItem;
import com.dw.edu.maths.edubean.mall.api.Location;

public class PayFailedReceiverItem extends BaseItem {

    public String mReceiverName;
    public String mReceiverPhone;
    public String mReceiverAddress;
    public String mAmount;

    /**
     * With a null location, all four fields stay null, including the amount, since the amount is
     * stored only inside this branch.
     */
    public PayFailedReceiverItem(int itemType, Location location, String amount) {
        super(itemType);
        if (location != null) {
            this.mReceiverName = location.getName();
            this.mReceiverPhone = location.getPhone();
            // The address is joined from province, city, district and street with no separator,
            // and empty parts are skipped. For example, parts "A", "", "C", "D" give "ACD".
            StringBuilder addressBuilder = new StringBuilder();
            if (!TextUtils.isEmpty(location.getProvince())) {
                addressBuilder.append(location.getProvince());
            }
            if (!TextUtils.isEmpty(location.getCity())) {
                addressBuilder.append(location.getCity());
            }
            if (!TextUtils.isEmpty(location.getDistrict())) {
                addressBuilder.append(location.getDistrict());
            }
            if (!TextUtils.isEmpty(location.getAddress())) {
                addressBuilder.append(location.getAddress());
            }
            this.mReceiverAddress = addressBuilder.toString();
            this.mAmount = amount;
        }
    }

    public String getReceiverName() {
        return mReceiverName;
    }

    public String getReceiverPhone() {
        return mReceiverPhone;
    }

    public String getReceiverAddress() {
        return mReceiverAddress;
    }

    public String getAmount() {
        return mAmount;
    }
}
