package com.dw.edu.maths.edustudy.today;

import com.dw.edu.maths.baselibrary.base.BaseItem;

/**
 * Tools row of the Today list (view type 5); the list builds none at present.
 */
public class TodayBeginToolsItem extends BaseItem {

    public TodayBeginToolsItem(int itemType) {
        super(itemType);
    }
}
