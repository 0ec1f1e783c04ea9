/*
 * Wraps one course lesson as a list row. The constructor copies the lesson's tracking info and
 * builds an image model from its picture, sized to a square of the timetable lesson-picture
 * dimension. The getters hand the lesson and the page name to whatever binds the row.
 */
package com.dw.edu.maths.edustudy.timetable.adapter;

import android.content.Context;

import com.dw.edu.maths.baselibrary.base.BaseItem;
import com.dw.edu.maths.baselibrary.imageloader.FileModelCreator;
import com.dw.edu.maths.edubean.course.api.CourseLessonItem;
import com.dw.edu.maths.edustudy.R;

/**
 * One lesson row of a level's timetable.
 */
public class TimeTableItem extends BaseItem {

    private CourseLessonItem mLessonItem;
    private String pageName;

    public TimeTableItem(int itemType, Context context, CourseLessonItem lessonItem, String pageName) {
        super(itemType);
        mLessonItem = lessonItem;
        this.pageName = pageName;
        if (lessonItem != null) {
            logTrackInfoV2 = lessonItem.getLogTrackInfo();
            avatarItem = FileModelCreator.createFileModel(lessonItem.getPicture());
            // A picture that yields no model, or a missing context, leaves the display size unset.
            // A null lesson leaves both the tracking info and avatarItem unassigned.
            if (avatarItem != null && context != null) {
                avatarItem.displayWidth = context.getResources().getDimensionPixelSize(R.dimen.edustudy_timetable_lesson_pic_size);
                avatarItem.displayHeight = context.getResources().getDimensionPixelSize(R.dimen.edustudy_timetable_lesson_pic_size);
            }
        }
    }

    public CourseLessonItem getLessonItem() {
        return mLessonItem;
    }

    public String getPageName() {
        return pageName;
    }
}
