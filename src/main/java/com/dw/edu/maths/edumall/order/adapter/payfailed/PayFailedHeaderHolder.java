/*
 * Holds the header row's view for TYPE_HEADER; it has no fields and receives no bound data.
 */
package com.dw.edu.maths.edumall.order.adapter.payfailed;

import android.view.View;

import com.dw.edu.maths.baselibrary.view.recyclerview.BaseRecyclerHolder;

public class PayFailedHeaderHolder extends BaseRecyclerHolder {
    public PayFailedHeaderHolder(View itemView) {
        super(itemView);
    }
}
