/*
 * Binds a receiver's name, phone and address from an OrderLocationItem into three text views of an
 * order-detail row. The constructor looks up the views once. On each bind, setInfo reads the
 * item's Location and sets every view again, so a reused row shows no earlier receiver.
 */
package com.dw.edu.maths.edumall.order.adapter.orderdetail;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dw.edu.maths.R;
import com.dw.edu.maths.edubean.mall.api.Location;
import com.dw.edu.maths.baselibrary.view.recyclerview.BaseRecyclerHolder;

/**
 * 订单详情页收货人信息
 */
public class OrderLocationHolder extends BaseRecyclerHolder {

    public TextView mTvReceiverName;

    public TextView mTvReceiverPhone;

    public TextView mTvAddressDetail;

    public OrderLocationHolder(View itemView) {
        super(itemView);
        mTvReceiverName = itemView.findViewById(R.id.tv_receiver_name);
        mTvReceiverPhone = itemView.findViewById(R.id.tv_receiver_phone);
        mTvAddressDetail = itemView.findViewById(R.id.tv_detail_address);
    }

    /**
     * location is never null because OrderLocationItem substitutes an empty Location.
     */
    public void setInfo(OrderLocationItem item) {

        Location location = item.getLocation();

        // 真实姓名
        String name = location.getName();
        if (!TextUtils.isEmpty(name)) {
            mTvReceiverName.setText(name);
        } else {
            // Setting an empty string clears a name left over from a row this holder showed
            // before; the phone and address views follow the same rule.
            mTvReceiverName.setText("");
        }

        // 手机号码
        String phoneNumber = location.getPhone();
        if (!TextUtils.isEmpty(phoneNumber)) {
            mTvReceiverPhone.setText(phoneNumber);
        } else {
            mTvReceiverPhone.setText("");
        }

        // 地址详情
        StringBuilder locationBuilder = new StringBuilder();
        // Province, city, district and street address are joined in that order with no separator,
        // and missing parts are skipped, so a location with only a city and an address shows those
        // two strings run together.
        if (!TextUtils.isEmpty(location.getProvince())) {
            locationBuilder.append(location.getProvince());
        }
        if (!TextUtils.isEmpty(location.getCity())) {
            locationBuilder.append(location.getCity());
        }
        if (!TextUtils.isEmpty(location.getDistrict())) {
            locationBuilder.append(location.getDistrict());
        }
        if (!TextUtils.isEmpty(location.getAddress())) {
            locationBuilder.append(location.getAddress());
        }

        String locationDetail = locationBuilder.toString();
        // The line is blank only when all four parts are missing.
        if (!TextUtils.isEmpty(locationDetail)) {
            mTvAddressDetail.setText(locationDetail);
        } else {
            mTvAddressDetail.setText("");
        }
    }
}
