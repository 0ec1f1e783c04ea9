/*
 * Binds the pay button of an order row. The constructor stores the listener and makes this holder
 * the button's click handler. setInfo records which order the row shows, and a tap on the button
 * passes that order to the listener's pay. setInfo must run before any tap, since until then the
 * current order is null.
 */
package com.dw.edu.maths.edumall.order.adapter.orderlist;

import android.view.View;
import android.widget.TextView;

import com.dw.aoplog.AopLog;
import com.dw.edu.maths.R;
import com.dw.edu.maths.edubean.mall.api.edu.EduOrder;
import com.dw.edu.maths.edumall.order.OrderActionListener;
import com.dw.edu.maths.baselibrary.view.recyclerview.BaseRecyclerHolder;

public class OrderListActionHolder extends BaseRecyclerHolder implements View.OnClickListener {

    public TextView mTvPay;
    public EduOrder mCurrentEduOrder;
    public OrderActionListener mOrderActionListener;

    @SuppressWarnings("unchecked")
    public OrderListActionHolder(View itemView, OrderActionListener orderActionListener) {
        super(itemView);
        mOrderActionListener = orderActionListener;
        mTvPay = itemView.findViewById(R.id.tv_pay_action);
        mTvPay.setOnClickListener(this);
    }

    public void setInfo(OrderListActionItem item) {
        // Through OrderListActionItem's constructor this is never null, but a later setEduOrder
        // can store null.
        mCurrentEduOrder = item.getEduOrder();
    }

    @Override
    public void onClick(View view) {
        AopLog.autoLog(view);
        if (view == mTvPay) {
            // The pay methods come with the order itself (EduOrder.getSupportedPayInfos).
            mOrderActionListener.pay(mCurrentEduOrder);
        }

    }
}
