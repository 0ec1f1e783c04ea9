/*
 * Shows an order's status text in one label and puts a status icon to its left, both taken from an
 * OrderStatusSingleLineItem. The constructor caches the label and the view's context. setInfo then
 * sets the text and picks the closed, finished or waiting drawable from the item's integer status.
 */
package com.dw.edu.maths.edumall.order.adapter.orderdetail;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dw.edu.maths.R;
import com.dw.edu.maths.baselibrary.view.recyclerview.BaseRecyclerHolder;

/**
 * 订单详情页订单状态（简单）
 */
public class OrderStatusSingleLineHolder extends BaseRecyclerHolder {

    public TextView mTvStatus;

    public Context mContext;

    public OrderStatusSingleLineHolder(View itemView) {
        super(itemView);
        mTvStatus = itemView.findViewById(R.id.tv_order_status);
        mContext = itemView.getContext();
    }

    /**
     * Null or empty status text clears the label.
     */
    public void setInfo(OrderStatusSingleLineItem item) {
        String status = item.getStatusText();
        if (!TextUtils.isEmpty(status)) {
            mTvStatus.setText(status);
        } else {
            mTvStatus.setText("");
        }

        // The icon changes only when a context exists. The item has turned a null status into 2,
        // so it shows the waiting icon.
        if (mContext != null) {
            Resources resources = mContext.getResources();
            Resources.Theme theme = mContext.getTheme();
            // Any value other than 5 or 6, including 0 or a negative number, falls through to the
            // waiting icon.
            int orderStatus = item.getOrderStatus();
            Drawable drawable;
            // 6 已关闭，5 已完成，其余为等待中
            if (orderStatus == 6) {
                drawable = resources.getDrawable(R.drawable.ic_order_close, theme);
            } else if (orderStatus == 5) {
                drawable = resources.getDrawable(R.drawable.ic_order_finish, theme);
            } else {
                drawable = resources.getDrawable(R.drawable.ic_order_waiting, theme);
            }
            // setBounds gives the drawable its intrinsic size.
            // setCompoundDrawablesWithIntrinsicBounds places it in the left slot and clears the
            // top, right and bottom slots.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            mTvStatus.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        }
    }
}
