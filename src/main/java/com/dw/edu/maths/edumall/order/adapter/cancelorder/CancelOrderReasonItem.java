/*
 * Data for one cancel-reason row: the reason text given at construction and a selection flag that
 * starts false and changes through setSelect.
 */
package com.dw.edu.maths.edumall.order.adapter.cancelorder;

import com.dw.edu.maths.baselibrary.base.BaseItem;

public class CancelOrderReasonItem extends BaseItem {
    public String mReason;
    public boolean mSelect;

    public CancelOrderReasonItem(int itemType, String reason) {
        super(itemType);
        mReason = reason;
    }

    public String getReason() {
        return mReason;
    }

    public boolean isSelect() {
        return mSelect;
    }

    public void setSelect(boolean select) {
        mSelect = select;
    }
}
