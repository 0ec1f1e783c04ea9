package com.dw.edu.maths.order.adapter.payfailed;

import com.dw.edu.maths.base.BaseItem;

/**
 * Marker item for the header row; it carries only its itemType.
 */
public class PayFailedHeaderItem extends BaseItem {
    public PayFailedHeaderItem(int itemType) {
        super(itemType);
    }
}
