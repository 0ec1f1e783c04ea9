/*
 * Shows an order's status text with a status icon to its left, plus a separate tip text. setInfo
 * picks the icon from the item's integer status. OrderStatusMultiLineItem never leaves that status
 * null, so every value falls into one of the three icon branches.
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
 * 订单详情页订单状态（详细）
 */
public class OrderStatusMultiLineHolder extends BaseRecyclerHolder {

    public TextView mTvOrderStatus;

    public TextView mTvOrderTips;

    public Context mContext;

    public OrderStatusMultiLineHolder(View itemView) {
        super(itemView);
        mContext = itemView.getContext();
        mTvOrderStatus = itemView.findViewById(R.id.tv_order_status);
        mTvOrderTips = itemView.findViewById(R.id.tv_order_detail);
    }

    public void setInfo(OrderStatusMultiLineItem item) {
        String orderStatus = item.getOrderStatusText();
        // Each text falls back to empty when null or empty, clearing anything left from an earlier
        // bind.
        if (!TextUtils.isEmpty(orderStatus)) {
            mTvOrderStatus.setText(orderStatus);
        } else {
            mTvOrderStatus.setText("");
        }

        // Without a context no icon is set, so whatever drawable the view already has stays in
        // place.
        if (mContext != null) {
            Resources resources = mContext.getResources();
            Resources.Theme theme = mContext.getTheme();
            // Example: an item built with a null status holds 2, which matches neither branch
            // below and gets the waiting icon.
            int status = item.getOrderStatus();
            Drawable drawable;
            // 6 已关闭，5 已完成，其余为等待中
            if (status == 6) {
                drawable = resources.getDrawable(R.drawable.ic_order_close, theme);
            } else if (status == 5) {
                drawable = resources.getDrawable(R.drawable.ic_order_finish, theme);
            } else {
                drawable = resources.getDrawable(R.drawable.ic_order_waiting, theme);
            }
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            mTvOrderStatus.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        }

        String tips = item.getOrderTips();
        if (!TextUtils.isEmpty(tips)) {
            mTvOrderTips.setText(tips);
        } else {
            mTvOrderTips.setText("");
        }
    }
}
