/*
 * Carries the header title for the study section, stored as given (null included) with the row
 * type passed to BaseItem.
 */
package com.dw.edu.maths.main.fragment.adapter.today;

import com.dw.edu.maths.baselibrary.base.BaseItem;

/**
 * 今日学习标题实体类
 */
public class TodayBeginStudyTitleItem extends BaseItem {
    public String mTitle;

    public TodayBeginStudyTitleItem(int type, String title) {
        super(type);
        mTitle = title;
    }

    public String getTitle() {
        return mTitle;
    }
}
