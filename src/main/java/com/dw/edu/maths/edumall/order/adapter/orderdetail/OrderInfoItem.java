/*
 * Bundles an order with the listener that OrderInfoHolder uses for pay-method changes and passes
 * the row type to BaseItem.
 */
package com.dw.edu.maths.edumall.order.adapter.orderdetail;

import com.dw.edu.maths.baselibrary.base.BaseItem;
import com.dw.edu.maths.edubean.mall.api.edu.EduOrder;
import com.dw.edu.maths.edumall.order.OrderActionListener;

/**
 * 订单详情页订单信息Item
 */
public class OrderInfoItem extends BaseItem {

    public EduOrder mOrder;
    public OrderActionListener mOrderActionListener;

    public OrderInfoItem(int type, EduOrder order, OrderActionListener listener) {
        super(type);
        // A null order becomes an empty EduOrder so the holder can call getters directly; the
        // listener is kept as given and may be null.
        mOrder = order == null ? new EduOrder() : order;
        mOrderActionListener = listener;
    }

    public EduOrder getOrder() {
        return mOrder;
    }

    public OrderActionListener getOrderActionListener() {
        return mOrderActionListener;
    }
}
