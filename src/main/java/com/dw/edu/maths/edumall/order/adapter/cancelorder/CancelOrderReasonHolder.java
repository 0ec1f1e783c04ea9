/*
 * Holds the two views of one cancel-reason row and redraws them from a CancelOrderReasonItem.
 * setInfo shows the reason text and switches the choice icon between a selected and an unselected
 * drawable.
 */
package com.dw.edu.maths.edumall.order.adapter.cancelorder;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.edu.maths.R;
import com.dw.edu.maths.baselibrary.view.recyclerview.BaseRecyclerHolder;

public class CancelOrderReasonHolder extends BaseRecyclerHolder {
    public ImageView mIvChoose;
    public TextView mTvReason;

    public CancelOrderReasonHolder(View itemView) {
        super(itemView);
        mIvChoose = itemView.findViewById(R.id.iv_choose_img);
        mTvReason = itemView.findViewById(R.id.tv_reason);
    }

    public void setInfo(CancelOrderReasonItem item) {
        String reason = item.getReason();
        // A null or empty reason is written as an empty string, so a recycled row does not keep
        // the previous row's text.
        if (!TextUtils.isEmpty(reason)) {
            mTvReason.setText(reason);
        } else {
            mTvReason.setText("");
        }
        // The icon is set as the view's background, and both branches set it so the row matches
        // the item's current select flag.
        if (item.isSelect()) {
            mIvChoose.setBackgroundResource(R.drawable.ic_item_sel);
        } else {
            mIvChoose.setBackgroundResource(R.drawable.ic_address_unsel);
        }
    }
}
