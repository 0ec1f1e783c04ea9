/*
 * Holds the bottom row's view for TYPE_BOTTOM; it has no fields and nothing binds data to it.
 */
package com.dw.edu.maths.edumall.order.adapter.payfailed;

import android.view.View;

import com.dw.edu.maths.baselibrary.view.recyclerview.BaseRecyclerHolder;

public class PayFailedBottomHolder extends BaseRecyclerHolder {

    public PayFailedBottomHolder(View itemView) {
        super(itemView);
    }
}
