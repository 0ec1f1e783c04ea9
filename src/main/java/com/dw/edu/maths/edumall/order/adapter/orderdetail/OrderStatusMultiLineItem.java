/*
 * Holds the status text, tip text and numeric status for the detailed status row. The numeric
 * status is stored as a primitive int, so its getter never returns null.
 */
package com.dw.edu.maths.edumall.order.adapter.orderdetail;

import com.dw.edu.maths.baselibrary.base.BaseItem;

/**
 * 订单详情页订单状态（详细）Item
 */
public class OrderStatusMultiLineItem extends BaseItem {

    public String mOrderStatusText;
    public String mOrderTips;
    public int mOrderStatus;

    /**
     * @param viewType        ViewType
     * @param orderStatusText 订单状态UI文案，如“订单已关闭”
     * @param orderTips       交易提醒
     * @param orderStatus     订单状态，帮助UI进行UI状态区分，为空时取2
     */
    public OrderStatusMultiLineItem(int viewType, String orderStatusText, String orderTips, Integer orderStatus) {
        super(viewType);
        mOrderStatusText = orderStatusText;
        mOrderTips = orderTips;
        // A null status becomes 2, which OrderStatusMultiLineHolder shows with the waiting icon.
        mOrderStatus = orderStatus == null ? 2 : orderStatus;
    }

    public String getOrderStatusText() {
        return mOrderStatusText;
    }

    public String getOrderTips() {
        return mOrderTips;
    }

    public int getOrderStatus() {
        return mOrderStatus;
    }

    /**
     * Tips are the only field with a setter, so they can change after construction; the holder
     * shows the new value only on its next setInfo.
     */
    public void setOrderTips(String orderTips) {
        mOrderTips = orderTips;
    }
}
