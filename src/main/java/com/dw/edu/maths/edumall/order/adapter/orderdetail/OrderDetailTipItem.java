/*
 * Wraps the tip text shown by OrderDetailTipHolder and passes the row type to BaseItem.
 */
package com.dw.edu.maths.edumall.order.adapter.orderdetail;

import com.dw.edu.maths.baselibrary.base.BaseItem;

/**
 * 订单详情-文案提示Item
 */
public class OrderDetailTipItem extends BaseItem {

    public String mTips;

    public OrderDetailTipItem(int type, String tips) {
        super(type);
        mTips = tips;
    }

    public String getTips() {
        return mTips;
    }
}
