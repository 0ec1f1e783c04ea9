package com.dw.edu.maths.order.adapter.payfailed;

import android.view.View;

import com.dw.edu.maths.view.recyclerview.BaseRecyclerHolder;

/**
 * Holder for the header row. Its layout is fixed, so nothing is bound.
 */
public class PayFailedHeaderHolder extends BaseRecyclerHolder {
    public PayFailedHeaderHolder(View itemView) {
        super(itemView);
    }
}
