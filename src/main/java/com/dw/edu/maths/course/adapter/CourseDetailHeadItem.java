/*
 * Row model for the course detail head; it carries only the view type passed to BaseItem.
 */
package com.dw.edu.maths.course.adapter;

import com.dw.edu.maths.baselibrary.base.BaseItem;

public class CourseDetailHeadItem extends BaseItem {

    public CourseDetailHeadItem(int itemType) {
        super(itemType);
    }
}
