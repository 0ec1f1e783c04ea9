/*
 * Carries the order and order id for a pay-action row. The constructor replaces a null order with
 * a new empty EduOrder, while setEduOrder stores whatever it is given, null included.
 */
package com.dw.edu.maths.edumall.order.adapter.orderlist;

import com.dw.edu.maths.baselibrary.base.BaseItem;
import com.dw.edu.maths.edubean.mall.api.edu.EduOrder;

public class OrderListActionItem extends BaseItem {

    public EduOrder mEduOrder;
    public Long mOrderId;

    public OrderListActionItem(int type, EduOrder eduOrder, Long orderId) {
        super(type);
        mEduOrder = eduOrder == null ? new EduOrder() : eduOrder;
        this.mOrderId = orderId;
    }

    public EduOrder getEduOrder() {
        return mEduOrder;
    }

    public void setEduOrder(EduOrder eduOrder) {
        this.mEduOrder = eduOrder;
    }

    public Long getOrderId() {
        return mOrderId;
    }
}
