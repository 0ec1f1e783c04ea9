/*
 * Carries only its row type and a selection flag; the adapter's holder reads the flag to draw the
 * check mark.
 */
package com.dw.edu.maths.edumall.coupon.adapter;

import com.dw.edu.maths.baselibrary.base.BaseItem;

/**
 * The "no coupon" row of AvailableCouponActivity.
 */
public class AvailableCouponUnSelectItem extends BaseItem {
    private boolean select;

    public AvailableCouponUnSelectItem(int itemType, boolean select) {
        super(itemType);
        this.select = select;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
