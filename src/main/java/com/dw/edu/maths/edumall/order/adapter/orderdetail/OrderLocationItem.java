/*
 * Carries the consignee Location for its order-detail row; a null location is replaced by an empty
 * Location so readers need no null check.
 */
package com.dw.edu.maths.edumall.order.adapter.orderdetail;

import com.dw.edu.maths.baselibrary.base.BaseItem;
import com.dw.edu.maths.edubean.mall.api.Location;

/**
 * 订单详情页收货人信息Item
 */
public class OrderLocationItem extends BaseItem {

    public Location mLocation;

    public OrderLocationItem(int type, Location location) {
        super(type);
        mLocation = location == null ? new Location() : location;
    }

    public Location getLocation() {
        return mLocation;
    }
}
