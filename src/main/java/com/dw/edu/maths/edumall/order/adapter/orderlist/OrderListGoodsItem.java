/*
 * Wraps the MallGoods for one goods row together with its order id. The constructor swaps a null
 * goods for an empty MallGoods, so the holder's null branch is reached only after
 * setMallGoods(null).
 */
package com.dw.edu.maths.edumall.order.adapter.orderlist;

import com.dw.edu.maths.baselibrary.base.BaseItem;
import com.dw.edu.maths.edubean.mall.api.MallGoods;

public class OrderListGoodsItem extends BaseItem {
    public MallGoods mMallGoods;
    public Long mOrderId;

    public OrderListGoodsItem(int type, MallGoods mallGoods, Long orderId) {
        super(type);
        mMallGoods = mallGoods == null ? new MallGoods() : mallGoods;
        mOrderId = orderId;
    }

    public MallGoods getMallGoods() {
        return mMallGoods;
    }

    public void setMallGoods(MallGoods mallGoods) {
        mMallGoods = mallGoods;
    }

    public Long getOrderId() {
        return mOrderId;
    }
}
