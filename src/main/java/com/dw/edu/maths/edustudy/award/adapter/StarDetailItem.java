package com.dw.edu.maths.edustudy.award.adapter;

import com.dw.edu.maths.baselibrary.base.BaseItem;

/**
 * One star record row: what it was for, when, and how many stars (already formatted).
 */
public class StarDetailItem extends BaseItem {

    private String mTitle;
    private String mDate;
    private String mQuantity;

    public StarDetailItem(int itemType, String title, String date, String quantity) {
        super(itemType);
        mTitle = title;
        mDate = date;
        mQuantity = quantity;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getDate() {
        return mDate;
    }

    public String getQuantity() {
        return mQuantity;
    }
}
