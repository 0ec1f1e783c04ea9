/*
 * Shows an order's seller name in a single text view. The view is found once when the holder is
 * created and filled on each setInfo call.
 */
package com.dw.edu.maths.edumall.order.adapter.orderdetail;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dw.edu.maths.R;
import com.dw.edu.maths.baselibrary.view.recyclerview.BaseRecyclerHolder;

/**
 * 订单详情-卖家信息
 */
public class OrderDetailSellerHolder extends BaseRecyclerHolder {

    public TextView mTvSellerName;

    public OrderDetailSellerHolder(View itemView) {

        super(itemView);
        mTvSellerName = itemView.findViewById(R.id.tv_seller);
    }

    public void setInfo(OrderDetailSellerItem item) {
        String sellerName = item.getSellerName();
        // A null or empty name sets empty text, so a rebound row does not keep an earlier seller's
        // name.
        if (!TextUtils.isEmpty(sellerName)) {
            mTvSellerName.setText(sellerName);
        } else {
            mTvSellerName.setText("");
        }
    }
}
