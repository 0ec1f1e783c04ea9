/*
 * Renders one address row and opens the edit screen from its edit icon. setInfo stores the bound
 * item in mItem and fills the views, and onClick later reads that same mItem, so a click before
 * any bind does nothing. The default badge comes from MallAddress, while the name, phone and
 * address text come from the parsed Location.
 */
package com.dw.edu.maths.order.adapter;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.aoplog.AopLog;
import com.dw.btime.core.utils.ViewUtils;
import com.dw.edu.maths.R;
import com.dw.edu.maths.dto.mall.MallAddress;
import com.dw.edu.maths.dto.mall.api.Location;
import com.dw.edu.maths.order.EditAddressActivity;
import com.dw.edu.maths.view.recyclerview.BaseRecyclerHolder;

public class AddressListItemHolder extends BaseRecyclerHolder implements View.OnClickListener {

    public TextView mTvReceiverName;
    public TextView mTvReceiverPhone;
    public TextView mTvDetailAddress;
    public ImageView mIvChooseImg;
    public TextView mTvDefaultAddressLabel;

    public Activity mActivity;
    public AddressListItem mItem;

    public AddressListItemHolder(View itemView, Activity activity) {
        super(itemView);
        mTvReceiverName = itemView.findViewById(R.id.tv_receiver_name);
        mTvReceiverPhone = itemView.findViewById(R.id.tv_receiver_phone);
        mTvDetailAddress = itemView.findViewById(R.id.tv_detail_address);
        mIvChooseImg = itemView.findViewById(R.id.iv_choose_img);
        ImageView editImg = itemView.findViewById(R.id.iv_address_edit);
        mTvDefaultAddressLabel = itemView.findViewById(R.id.tv_default_address);

        mActivity = activity;

        // Only the edit icon gets this holder as its click listener, wrapped by ViewUtils, so
        // tapping elsewhere on the row does nothing here.
        editImg.setOnClickListener(ViewUtils.createInternalClickListener(this));
    }

    public void setInfo(AddressListItem item) {
        mItem = item;
        boolean isDefault = false;
        MallAddress address = item.getMallAddress();
        // isDefault is a nullable Boolean, so null is treated as not default instead of being
        // unboxed.
        if (address.getIsDefault() != null) {
            isDefault = address.getIsDefault();
        }
        if (isDefault) {
            ViewUtils.setViewVisible(mTvDefaultAddressLabel);
        } else {
            ViewUtils.setViewGone(mTvDefaultAddressLabel);
        }
        Location location = item.getLocation();
        // Without a parsed Location every text is cleared, but the selection icon is still set, so
        // the row keeps showing its choice state.
        if (location == null) {
            mTvReceiverName.setText("");
            mTvReceiverPhone.setText("");
            mTvDetailAddress.setText("");
            mIvChooseImg.setBackgroundResource(item.isSelected() ? R.drawable.ic_item_sel : R.drawable.ic_address_unsel);
        } else {
            if (!TextUtils.isEmpty(location.getName())) {
                mTvReceiverName.setText(location.getName());
            } else {
                mTvReceiverName.setText("");
            }
            if (!TextUtils.isEmpty(location.getPhone())) {
                mTvReceiverPhone.setText(location.getPhone());
            } else {
                mTvReceiverPhone.setText("");
            }
            // The parts are joined without separators: province A, city B, district C and address
            // D give ABCD.
            StringBuilder addressStr = new StringBuilder();
            if (!TextUtils.isEmpty(location.getProvince())) {
                addressStr.append(location.getProvince());
            }
            if (!TextUtils.isEmpty(location.getCity())) {
                addressStr.append(location.getCity());
            }
            if (!TextUtils.isEmpty(location.getDistrict())) {
                addressStr.append(location.getDistrict());
            }
            // The detail line is shown only when the street address is present. With an empty
            // address the line is cleared, even if the province, city or district exist.
            if (!TextUtils.isEmpty(location.getAddress())) {
                addressStr.append(location.getAddress());
                mTvDetailAddress.setText(addressStr.toString());
            } else {
                mTvDetailAddress.setText("");
            }
            if (mItem.isSelected()) {
                mIvChooseImg.setBackgroundResource(R.drawable.ic_item_sel);
            } else {
                mIvChooseImg.setBackgroundResource(R.drawable.ic_address_unsel);
            }
        }
    }

    @Override
    public void onClick(View v) {
        AopLog.autoLog(v);
        if (mActivity != null && mItem != null) {
            Intent intent = EditAddressActivity.buildIntent(mActivity, mItem.getMallAddress(), EditAddressActivity.COME_FROM_ADDRESS_LIST);
            // The edit screen's result comes back to this activity's onActivityResult under
            // request code 171.
            mActivity.startActivityForResult(intent, 171);
        }
    }
}
