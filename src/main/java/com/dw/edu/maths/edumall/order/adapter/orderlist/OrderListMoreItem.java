/*
 * A row item that has only a view type and no data of its own.
 */
package com.dw.edu.maths.edumall.order.adapter.orderlist;

import com.dw.edu.maths.baselibrary.base.BaseItem;

public class OrderListMoreItem extends BaseItem {

    public OrderListMoreItem(int type) {
        super(type);
    }
}
