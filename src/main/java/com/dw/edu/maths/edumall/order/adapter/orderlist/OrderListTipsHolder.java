/*
 * Holds a tips row's view; binding adds nothing beyond BaseRecyclerHolder, so the row's content
 * comes from its layout.
 */
package com.dw.edu.maths.edumall.order.adapter.orderlist;

import android.view.View;

import com.dw.edu.maths.baselibrary.view.recyclerview.BaseRecyclerHolder;

public class OrderListTipsHolder extends BaseRecyclerHolder{

    public OrderListTipsHolder(View itemView) {
        super(itemView);
    }
}
