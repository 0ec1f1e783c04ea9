/*
 * Shows a row's goods-sum and amount strings, which arrive already formatted in the
 * OrderListPriceItem. setInfo copies them as they are into two TextViews and writes an empty
 * string for a null or empty value, so a recycled row loses its old text. A null item returns
 * early and leaves the views unchanged.
 */
package com.dw.edu.maths.edumall.order.adapter.orderlist;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dw.edu.maths.R;
import com.dw.edu.maths.baselibrary.view.recyclerview.BaseRecyclerHolder;

public class OrderListPriceHolder extends BaseRecyclerHolder {
    public TextView mTvGoodsSum;
    public TextView mTvGoodsPrice;

    @SuppressWarnings("unchecked")
    public OrderListPriceHolder(View itemView) {
        super(itemView);

        mTvGoodsSum = itemView.findViewById(R.id.tv_goods_sum);
        mTvGoodsPrice = itemView.findViewById(R.id.tv_price);
    }

    public void setInfo(OrderListPriceItem item) {
        if (item == null) {
            return;
        }
        String goodSum = item.getGoodsSum();
        if (!TextUtils.isEmpty(goodSum)) {
            mTvGoodsSum.setText(item.getGoodsSum());
        } else {
            mTvGoodsSum.setText("");
        }
        String amount = item.getAmount();
        if (!TextUtils.isEmpty(amount)) {
            mTvGoodsPrice.setText(item.getAmount());
        } else {
            mTvGoodsPrice.setText("");
        }
    }
}
