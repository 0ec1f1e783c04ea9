/*
 * Row model holding only the exercise book description, which may be null.
 */
package com.dw.edu.maths.course.adapter;

import com.dw.edu.maths.baselibrary.base.BaseItem;

public class ExerciseBookItem extends BaseItem {
    public String mDesc;

    public ExerciseBookItem(int itemType, String desc) {
        super(itemType);
        mDesc = desc;
    }

    public String getDesc() {
        return mDesc;
    }
}
