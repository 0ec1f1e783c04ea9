/*
 * Shows the receiver's name, phone, address and amount from a PayFailedReceiverItem in four text
 * views found once in the constructor.
 */
package com.dw.edu.maths.edumall.order.adapter.payfailed;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dw.edu.maths.R;
import com.dw.edu.maths.baselibrary.view.recyclerview.BaseRecyclerHolder;

public class PayFailedReceiverHolder extends BaseRecyclerHolder {

    public TextView mTvName;
    public TextView mTvPhone;
    public TextView mTvAddress;
    public TextView mTvAmount;

    public PayFailedReceiverHolder(View itemView) {
        super(itemView);
        mTvName = itemView.findViewById(R.id.tv_receiver_name);
        mTvPhone = itemView.findViewById(R.id.tv_receiver_phone);
        mTvAddress = itemView.findViewById(R.id.tv_receiver_address);
        mTvAmount = itemView.findViewById(R.id.tv_receiver_amount);
    }

    /**
     * The item must be non-null, because its getters are called with no check. Each empty or null
     * field is written as "", so a recycled row never keeps an earlier receiver's text.
     */
    public void setInfo(PayFailedReceiverItem item) {
        if (!TextUtils.isEmpty(item.getReceiverName())) {
            mTvName.setText(item.getReceiverName());
        } else {
            mTvName.setText("");
        }
        if (!TextUtils.isEmpty(item.getReceiverPhone())) {
            mTvPhone.setText(item.getReceiverPhone());
        } else {
            mTvPhone.setText("");
        }
        if (!TextUtils.isEmpty(item.getReceiverAddress())) {
            mTvAddress.setText(item.getReceiverAddress());
        } else {
            mTvAddress.setText("");
        }
        if (!TextUtils.isEmpty(item.getAmount())) {
            mTvAmount.setText(item.getAmount());
        } else {
            mTvAmount.setText("");
        }
    }
}
