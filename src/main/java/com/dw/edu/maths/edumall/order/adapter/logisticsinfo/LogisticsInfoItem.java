/*
 * Wraps one EduGoodExpress as a list item of the given view type. A null argument is replaced with
 * a new EduGoodExpress, so LogisticsInfoHolder can read it without a null check.
 */
package com.dw.edu.maths.edumall.order.adapter.logisticsinfo;

import com.dw.edu.maths.baselibrary.base.BaseItem;
import com.dw.edu.maths.edubean.mall.api.edu.EduGoodExpress;

public class LogisticsInfoItem extends BaseItem {
    public EduGoodExpress mEduGoodExpress;

    public LogisticsInfoItem(int itemType, EduGoodExpress eduGoodExpress) {
        super(itemType);
        if (eduGoodExpress == null) {
            eduGoodExpress = new EduGoodExpress();
        }
        mEduGoodExpress = eduGoodExpress;
    }

    public EduGoodExpress getEduGoodExpres() {
        return mEduGoodExpress;
    }
}
