/*
 * Holds one price row: goods-sum text and amount text, both display-ready strings that nothing
 * here parses, plus the order id. Null strings are allowed, and OrderListPriceHolder shows them
 * blank.
 */
package com.dw.edu.maths.edumall.order.adapter.orderlist;

import com.dw.edu.maths.baselibrary.base.BaseItem;

public class OrderListPriceItem extends BaseItem {
    public String mGoodsSum;
    public String mAmount;
    public Long mOrderId;

    public OrderListPriceItem(int type, String goodsSum, String amount, Long orderId) {
        super(type);
        mGoodsSum = goodsSum;
        mAmount = amount;
        mOrderId = orderId;
    }

    public String getGoodsSum() {
        return mGoodsSum;
    }

    public void setGoodsSum(String goodsSum) {
        mGoodsSum = goodsSum;
    }

    public String getAmount() {
        return mAmount;
    }

    public void setAmount(String amount) {
        mAmount = amount;
    }

    public Long getOrderId() {
        return mOrderId;
    }
}
