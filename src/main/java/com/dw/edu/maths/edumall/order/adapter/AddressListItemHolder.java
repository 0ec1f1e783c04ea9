/*
 * Fills one address row. setInfo keeps the item, shows or hides the default label from the
 * address's isDefault flag, and sets name, phone and a joined province-city-district-street line
 * from the item's Location. It also picks the selected or unselected choose icon. Tapping the edit
 * icon opens EditAddressActivity for the held address, through startActivityForResult on the
 * hosting activity.
 */
package com.dw.edu.maths.edumall.order.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.aoplog.AopLog;
import com.dw.core.utils.ViewUtils;
import com.dw.edu.maths.baselibrary.utils.BTViewUtils;
import com.dw.edu.maths.baselibrary.view.recyclerview.BaseRecyclerHolder;
import com.dw.edu.maths.edubean.mall.MallAddress;
import com.dw.edu.maths.edubean.mall.api.Location;
import com.dw.edu.maths.edumall.R;
import com.dw.edu.maths.edumall.order.AddressListActivity;
import com.dw.edu.maths.edumall.order.EditAddressActivity;

public class AddressListItemHolder extends BaseRecyclerHolder implements View.OnClickListener {
    private TextView mTvReceiverName;
    private TextView mTvReceiverPhone;
    private TextView mTvDetailAddress;
    private ImageView mIvChooseImg;
    private TextView mTvDefaultAddressLabel;
    private Activity mActivity;
    private AddressListItem mItem;

    AddressListItemHolder(View itemView, Activity activity) {
        super(itemView);
        mTvReceiverName = itemView.findViewById(R.id.tv_receiver_name);
        mTvReceiverPhone = itemView.findViewById(R.id.tv_receiver_phone);
        mTvDetailAddress = itemView.findViewById(R.id.tv_detail_address);
        mIvChooseImg = itemView.findViewById(R.id.iv_choose_img);
        ImageView ivAddressEdit = itemView.findViewById(R.id.iv_address_edit);
        mTvDefaultAddressLabel = itemView.findViewById(R.id.tv_default_address);
        mActivity = activity;

        // Only the edit icon gets a click listener in this holder.
        ivAddressEdit.setOnClickListener(BTViewUtils.createInternalClickListener(this));
    }

    public void setInfo(AddressListItem item) {
        mItem = item;
        MallAddress mallAddress = item.getMallAddress();

        // 是否是默认地址
        boolean defaultAddress = mallAddress.getIsDefault() != null ? mallAddress.getIsDefault() : false;
        if (defaultAddress) {
            ViewUtils.setViewVisible(mTvDefaultAddressLabel);
        } else {
            ViewUtils.setViewGone(mTvDefaultAddressLabel);
        }

        Location location = item.getLocation();

        // Holders are recycled, so every field is reset. The choose icon still follows the
        // item's selection.
        if (location == null) {
            mTvReceiverName.setText("");
            mTvReceiverPhone.setText("");
            mTvDetailAddress.setText("");
            mIvChooseImg.setBackgroundResource(item.isSelected() ? R.drawable.ic_item_sel : R.drawable.ic_address_unsel);
            return;
        }

        // 名称
        String name = location.getName();
        if (!TextUtils.isEmpty(name)) {
            mTvReceiverName.setText(name);
        } else {
            mTvReceiverName.setText("");
        }

        // 手机号
        String phone = location.getPhone();
        if (!TextUtils.isEmpty(phone)) {
            mTvReceiverPhone.setText(phone);
        } else {
            mTvReceiverPhone.setText("");
        }

        // 详细地址
        StringBuilder address = new StringBuilder();

        // 省
        if (!TextUtils.isEmpty(location.getProvince())) {
            // Parts are appended in order with no separator between them.
            address.append(location.getProvince());
        }

        // 市
        if (!TextUtils.isEmpty(location.getCity())) {
            address.append(location.getCity());
        }

        // 区
        if (!TextUtils.isEmpty(location.getDistrict())) {
            address.append(location.getDistrict());
        }

        // 街道
        if (!TextUtils.isEmpty(location.getAddress())) {
            // The joined line is only shown when the street part is present. For example, province
            // "A", city "B", district "C" and street "D" give "ABCD", while an empty street blanks
            // the whole line even if the other parts exist.
            address.append(location.getAddress());
            mTvDetailAddress.setText(address.toString());
        } else {
            mTvDetailAddress.setText("");
        }

        // Same icon rule as the no-location branch above.
        if (item.isSelected()) {
            mIvChooseImg.setBackgroundResource(R.drawable.ic_item_sel);
        } else {
            mIvChooseImg.setBackgroundResource(R.drawable.ic_address_unsel);
        }
    }

    @Override
    public void onClick(View v) {
        AopLog.autoLog(v);
        // Clicks before setInfo do nothing. The result reaches the activity's onActivityResult
        // under request code REQ_REFRESH_LIST.
        if (mActivity != null && mItem != null) {
            mActivity.startActivityForResult(EditAddressActivity.buildIntent(mActivity, mItem.getMallAddress(),
                            EditAddressActivity.COME_FROM_ADDRESS_LIST), AddressListActivity.REQ_REFRESH_LIST);
        }
    }
}
