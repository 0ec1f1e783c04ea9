/*
 * List entry for the header row that carries only its item type into the adapter.
 */
package com.dw.edu.maths.edumall.order.adapter.payfailed;

import com.dw.edu.maths.baselibrary.base.BaseItem;

public class PayFailedHeaderItem extends BaseItem {
    public PayFailedHeaderItem(int itemType) {
        super(itemType);
    }
}
