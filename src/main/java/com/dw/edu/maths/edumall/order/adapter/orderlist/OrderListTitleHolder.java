/*
 * Binds an order's header row with the seller name and the status label. setInfo blanks either
 * text when the item has none, so recycled rows lose old values. It picks the label colour from
 * the numeric order status, while the label's wording comes separately from the item's status
 * text.
 */
package com.dw.edu.maths.edumall.order.adapter.orderlist;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dw.edu.maths.R;
import com.dw.edu.maths.baselibrary.view.recyclerview.BaseRecyclerHolder;

public class OrderListTitleHolder extends BaseRecyclerHolder {
    public TextView mTvSellerName;
    public TextView mTvOrderStatus;

    public OrderListTitleHolder(View itemView) {
        super(itemView);
        mTvSellerName = itemView.findViewById(R.id.tv_course_name);
        mTvOrderStatus = itemView.findViewById(R.id.tv_order_status);
    }

    public void setInfo(OrderListTitleItem item) {
        if (item == null){
            return;
        }
        String sellerName = item.getSellerName();
        if (!TextUtils.isEmpty(sellerName)){
            mTvSellerName.setText(item.getSellerName());
        }else{
            mTvSellerName.setText("");
        }

        int orderStatus = item.getOrderStatus();
        // Only status 0 gets the first colour; every other value, negatives included, gets the
        // second. A new status colour needs its own case here.
        switch (orderStatus){
            case 0:
                mTvOrderStatus.setTextColor(Color.parseColor("#536DFE"));
                break;
            default:
                mTvOrderStatus.setTextColor(Color.parseColor("#333333"));
                break;
        }
        String statusText = item.getStatusText();
        if (!TextUtils.isEmpty(statusText)){
            mTvOrderStatus.setText(statusText);
        }else {
            mTvOrderStatus.setText("");
        }
    }
}
