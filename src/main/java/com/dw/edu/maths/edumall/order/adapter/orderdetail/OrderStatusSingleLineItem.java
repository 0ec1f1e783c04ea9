/*
 * Holds the status text and numeric status for the simple status row and passes the view type to
 * BaseItem.
 */
package com.dw.edu.maths.edumall.order.adapter.orderdetail;

import com.dw.edu.maths.baselibrary.base.BaseItem;

/**
 * 订单详情页订单状态（简单）Item
 */
public class OrderStatusSingleLineItem extends BaseItem {

    public String mStatusText;
    public int mOrderStatus;

    /**
     * @param viewType    ViewType
     * @param statusText  订单状态文案，如“订单已关闭”
     * @param orderStatus 订单状态，为空时取2
     */
    public OrderStatusSingleLineItem(int viewType, String statusText, Integer orderStatus) {
        super(viewType);
        mStatusText = statusText;
        // A null status becomes 2, so getOrderStatus can return a primitive int without unboxing a
        // null.
        mOrderStatus = orderStatus == null ? 2 : orderStatus;
    }

    public String getStatusText() {
        return mStatusText;
    }

    public int getOrderStatus() {
        return mOrderStatus;
    }
}
