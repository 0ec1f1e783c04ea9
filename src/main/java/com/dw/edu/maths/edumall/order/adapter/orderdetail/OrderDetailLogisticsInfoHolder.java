/*
 * Binds an OrderDetailLogisticsInfoItem into two text views of an order-detail row. The item's
 * right string goes to the send-summary view and its left string to the logistics view. Both views
 * are looked up once in the constructor and rewritten on every setInfo call.
 */
package com.dw.edu.maths.edumall.order.adapter.orderdetail;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dw.edu.maths.R;
import com.dw.edu.maths.baselibrary.view.recyclerview.BaseRecyclerHolder;

/**
 * 订单详情页物流信息
 */
public class OrderDetailLogisticsInfoHolder extends BaseRecyclerHolder {

    public TextView mTvSendSum;

    public TextView mTvExpressInfo;

    public OrderDetailLogisticsInfoHolder(View itemView) {
        super(itemView);
        mTvSendSum = itemView.findViewById(R.id.tv_send_sum);
        mTvExpressInfo = itemView.findViewById(R.id.tv_logistics_info);
    }

    public void setInfo(OrderDetailLogisticsInfoItem item) {
        String sendSum = item.getRightString();
        // A null or empty string sets empty text instead of leaving the view alone, so text from
        // an item bound earlier to this holder does not linger.
        if (!TextUtils.isEmpty(sendSum)) {
            mTvSendSum.setText(item.getRightString());
        } else {
            mTvSendSum.setText("");
        }

        String expressInfo = item.getLeftString();
        if (!TextUtils.isEmpty(expressInfo)) {
            mTvExpressInfo.setText(item.getLeftString());
        } else {
            mTvExpressInfo.setText("");
        }
    }
}
