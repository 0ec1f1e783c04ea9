/*
 * Data for one order header row: the seller name, an int order status that OrderListTitleHolder
 * uses to pick the label colour, the ready-made status text, and the order id. The status code and
 * the status text are set independently, so callers must update both together for the colour and
 * wording to match.
 */
package com.dw.edu.maths.edumall.order.adapter.orderlist;

import com.dw.edu.maths.baselibrary.base.BaseItem;

public class OrderListTitleItem extends BaseItem {
    public String mSellerName;
    public int mOrderStatus;
    public String mStatusText;
    public Long mOrderId;

    public OrderListTitleItem(int type, String sellerName, int orderStatus, String statusText, Long orderId) {
        super(type);
        mSellerName = sellerName;
        mOrderStatus = orderStatus;
        mStatusText = statusText;
        mOrderId = orderId;
    }

    public String getSellerName() {
        return mSellerName;
    }

    public void setSellerName(String sellerName) {
        mSellerName = sellerName;
    }

    public int getOrderStatus() {
        return mOrderStatus;
    }

    public void setOrderStatus(int orderStatus) {
        mOrderStatus = orderStatus;
    }

    public String getStatusText() {
        return mStatusText;
    }

    public void setStatusText(String statusText) {
        mStatusText = statusText;
    }

    public Long getOrderId() {
        return mOrderId;
    }
}
