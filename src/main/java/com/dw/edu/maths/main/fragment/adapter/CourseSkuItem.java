/*
 * List item that wraps one CourseSku plus a selection flag, which CourseSkuHolder reads to choose
 * the row background.
 */
package com.dw.edu.maths.main.fragment.adapter;

import com.dw.edu.maths.baselibrary.base.BaseItem;
import com.dw.edu.maths.edubean.course.api.CourseSku;

public class CourseSkuItem extends BaseItem {

    public CourseSku mCourseSku;

    public boolean mSelect;

    public CourseSkuItem(int itemType, CourseSku courseSku) {
        super(itemType);
        // A null SKU is replaced by an empty CourseSku, so getCourseSku never returns null.
        mCourseSku = courseSku != null ? courseSku : new CourseSku();
    }

    public CourseSku getCourseSku() {
        return mCourseSku;
    }

    public boolean isSelect() {
        return mSelect;
    }

    public void setSelect(boolean select) {
        mSelect = select;
    }
}
