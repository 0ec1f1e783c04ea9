/*
 * Holds the seller name for the order-detail seller row and passes the row type to BaseItem; the
 * name may be null.
 */
package com.dw.edu.maths.edumall.order.adapter.orderdetail;

import com.dw.edu.maths.baselibrary.base.BaseItem;

/**
 * 订单详情-卖家信息Item
 */
public class OrderDetailSellerItem extends BaseItem {

    public String mSellerName;

    public OrderDetailSellerItem(int type, String sellerName) {
        super(type);
        mSellerName = sellerName;
    }

    public String getSellerName() {
        return mSellerName;
    }
}
