/*
 * A tips row item that carries only its view type and the order id it belongs to.
 */
package com.dw.edu.maths.edumall.order.adapter.orderlist;

import com.dw.edu.maths.baselibrary.base.BaseItem;

public class OrderListTipsItem extends BaseItem{
    public Long mOrderId;

    public OrderListTipsItem(int type,Long orderId) {
        super(type);
        mOrderId = orderId;
    }

    public Long getOrderId() {
        return mOrderId;
    }
}
