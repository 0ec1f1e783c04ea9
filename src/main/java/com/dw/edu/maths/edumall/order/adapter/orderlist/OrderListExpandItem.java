/*
 * Holds the state for one expand/collapse row: the order id, the expand flag read by
 * OrderListExpandHolder.setInfo, the listener that holder calls on a tap, and an origin position
 * given at construction. setExpand is the only mutator, so to change the label, call it and then
 * rebind the row.
 */
package com.dw.edu.maths.edumall.order.adapter.orderlist;

import com.dw.edu.maths.baselibrary.base.BaseItem;

public class OrderListExpandItem extends BaseItem {
    public Long mOrderId;
    public boolean mExpand;
    public OrderListExpandHolder.ExpandListener mExpandListener;
    public int mOriginPosition;

    public OrderListExpandItem(int type, Long orderId, OrderListExpandHolder.ExpandListener listener, int originPosition, boolean expand) {
        super(type);
        mOrderId = orderId;
        mExpand = expand;
        mExpandListener = listener;
        mOriginPosition = originPosition;
    }

    public Long getOrderId() {
        return mOrderId;
    }

    public void setExpand(boolean expand) {
        mExpand = expand;
    }

    public boolean isExpand() {
        return mExpand;
    }

    public OrderListExpandHolder.ExpandListener getExpandListener() {
        return mExpandListener;
    }

    public int getOriginPosition() {
        return mOriginPosition;
    }
}
