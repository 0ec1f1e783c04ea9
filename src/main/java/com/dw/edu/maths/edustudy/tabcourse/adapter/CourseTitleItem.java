/*
 * Row model holding one title string, which may be null, for CourseTitleHolder.
 */
package com.dw.edu.maths.edustudy.tabcourse.adapter;

import com.dw.edu.maths.baselibrary.base.BaseItem;

public class CourseTitleItem extends BaseItem{

    public String mTitle;

    public CourseTitleItem(int itemType, String title) {
        super(itemType);
        mTitle = title;
    }

    public String getTitle() {
        return mTitle;
    }

}
