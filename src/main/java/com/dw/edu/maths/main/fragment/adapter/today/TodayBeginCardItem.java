/*
 * Wraps the list of study items for the card row. The constructor replaces a null list with an
 * empty one, but setStudyItems stores any value it gets, including null.
 */
package com.dw.edu.maths.main.fragment.adapter.today;

import com.dw.edu.maths.baselibrary.base.BaseItem;
import com.dw.edu.maths.edubean.course.api.CourseStudyItem;

import java.util.ArrayList;
import java.util.List;

public class TodayBeginCardItem extends BaseItem {

    public List<CourseStudyItem> mStudyItems;
    public TodayBeginCardItem(int type, List<CourseStudyItem> studyItems) {
        super(type);
        if (studyItems == null) {
            studyItems = new ArrayList<>();
        }
        mStudyItems = studyItems;
    }

    public List<CourseStudyItem> getStudyItems() {
        return mStudyItems;
    }

    public void setStudyItems(List<CourseStudyItem> studyItems) {
        mStudyItems = studyItems;
    }
}
