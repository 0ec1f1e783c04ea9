/*
 * Copies the fields of a CourseUnitLesson into plain fields for the map list and keeps the source
 * lesson in mLesson.
 */
package com.dw.edu.maths.main.fragment.adapter.map;

import com.dw.edu.maths.baselibrary.base.BaseItem;
import com.dw.edu.maths.edubean.course.api.CourseUnitLesson;

import java.util.Date;

public class LessonItem extends BaseItem {
    public long lId;
    public String title;
    public Date startDate;

    /**
     * Stays 1 when the lesson has no status.
     */
    public int status = 1;
    public int doneCount;
    public int allCount;

    public CourseUnitLesson mLesson;

    public LessonItem(int itemType, CourseUnitLesson lesson) {
        super(itemType);
        mLesson = lesson;
        if (lesson != null) {
            startDate = lesson.getStartDate();
            title = lesson.getTitle();
            // The boxed getters may return null, so each one is checked before unboxing. A lesson
            // with a null id leaves lId at 0.
            if (lesson.getLessonId() != null) {
                lId = lesson.getLessonId();
            }
            if (lesson.getStatus() != null) {
                status = lesson.getStatus();
            }
            if (lesson.getSectionDoneCount() != null) {
                doneCount = lesson.getSectionDoneCount();
            }
            if (lesson.getSectionAllCount() != null) {
                allCount = lesson.getSectionAllCount();
            }
        } else {
            title = null;
            // With no lesson, lId is -1, startDate stays null and status stays 1.
            lId = -1;
            doneCount = 0;
            allCount = 0;
        }
    }
}
