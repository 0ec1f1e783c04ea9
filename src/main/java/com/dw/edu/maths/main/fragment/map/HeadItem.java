/*
 * Holds the header row values for a lesson, with empty strings in place of a missing title or
 * description.
 */
package com.dw.edu.maths.main.fragment.map;

import android.text.TextUtils;

import com.dw.edu.maths.base.BaseItem;
import com.dw.edu.maths.dto.course.api.CourseLesson;

import java.util.Date;

public class HeadItem extends BaseItem {
    public String title;
    public Date startTime;
    public String desc;
    public int lessonLearnedCount;
    public int lessonCount;

    /**
     * startTime comes from serverTime, or from the current time when serverTime is null. With null
     * data, title, desc and startTime all stay null, but the two counts are still stored.
     */
    public HeadItem(int itemType,CourseLesson data,Date serverTime,int lessonLearnedCount,int lessonCount) {
        super(itemType);
        if (data != null) {
            title = TextUtils.isEmpty(data.getTitle()) ? "" : data.getTitle();
            startTime =  serverTime==null? new Date() : serverTime;
            desc = TextUtils.isEmpty(data.getDesc()) ? "" : data.getDesc();
        }
        this.lessonLearnedCount=lessonLearnedCount;
        this.lessonCount=lessonCount;
    }

    public String getTitle() {
        return title;
    }

    public Date getStartTime() {
        return startTime;
    }

    public String getDesc() {
        return desc;
    }


    public int getLessonLearnedCount() {
        return lessonLearnedCount;
    }

    public int getLessonCount() {
        return lessonCount;
    }

    /**
     * Only the learned count can be changed, so progress can move without rebuilding the item.
     */
    public void setLessonLearnedCount(int lessonLearnedCount) {
        this.lessonLearnedCount = lessonLearnedCount;
    }
}
