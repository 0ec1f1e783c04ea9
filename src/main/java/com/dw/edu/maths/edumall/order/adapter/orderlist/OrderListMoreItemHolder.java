/*
 * Holds a load-more row's view; the constructor only passes the item view to BaseRecyclerHolder.
 */
package com.dw.edu.maths.edumall.order.adapter.orderlist;

import android.view.View;

import com.dw.edu.maths.baselibrary.view.recyclerview.BaseRecyclerHolder;

public class OrderListMoreItemHolder extends BaseRecyclerHolder {

    public View progressBar;
    public View more;
    public View loading;
    public View arrow;

    @SuppressWarnings("unchecked")
    public OrderListMoreItemHolder(View itemView) {
        super(itemView);
    }
}
