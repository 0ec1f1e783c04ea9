/*
 * List entry for the bottom row that carries only its item type into the adapter.
 */
package com.dw.edu.maths.edumall.order.adapter.payfailed;

import com.dw.edu.maths.baselibrary.base.BaseItem;

public class PayFailedBottomItem extends BaseItem {
    public PayFailedBottomItem(int itemType) {
        super(itemType);
    }
}
