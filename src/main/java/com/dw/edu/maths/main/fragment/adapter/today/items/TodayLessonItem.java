/*
 * Wraps one CourseStudyItem as a list item of the given item type, copying its ids, type, title
 * and done state into plain fields. If the source is null, or a field in it is null, the matching
 * field keeps its default of 0, false or null. A non-empty cover becomes a FileItem with fitType 2
 * that uses the text as a URL or as gsonData.
 */
package com.dw.edu.maths.main.fragment.adapter.today.items;

import android.text.TextUtils;

import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.edu.maths.base.BaseItem;
import com.dw.edu.maths.dto.course.ICourse;
import com.dw.edu.maths.dto.course.api.CourseStudyItem;

import java.util.Date;

public class TodayLessonItem extends BaseItem {
    public CourseStudyItem courseStudyItem;
    public long lessonId;
    public long sectionId;
    public long courseId;
    public int type;
    public Date mDate;
    public boolean isDone;
    public String mTitle;
    public String mSubTitle;
    public FileItem coverItem;

    public TodayLessonItem(int itemType, CourseStudyItem courseStudyItem) {
        super(itemType);
        // With a null source, every field except the item type set by super keeps its default.
        if (courseStudyItem != null) {
            this.courseStudyItem = courseStudyItem;
            if (courseStudyItem.getCourseId() != null) {
                this.courseId = courseStudyItem.getCourseId();
            }
            if (courseStudyItem.getLessonId() != null) {
                this.lessonId = courseStudyItem.getLessonId();
            }
            if (courseStudyItem.getSectionId() != null) {
                this.sectionId = courseStudyItem.getSectionId();
            }

            if (courseStudyItem.getStatus() != null) {
                // A null status leaves isDone false; only status DONE counts as done.
                isDone = courseStudyItem.getStatus() == ICourse.SectionDoneStatus.DONE;
            }
            mTitle = courseStudyItem.getTitle();
            if (courseStudyItem.getType() != null) {
                type = courseStudyItem.getType();
            }

            // Any cover containing "http" anywhere is taken as a URL, not only one that starts
            // with it; an empty cover leaves coverItem null.
            String cover = courseStudyItem.getCover();
            if (!TextUtils.isEmpty(cover)) {
                coverItem = new FileItem(0, 0);
                if (cover.contains("http")) {
                    coverItem.url = cover;
                } else {
                    coverItem.gsonData = cover;
                }
                coverItem.fitType = 2;
            }
        }
    }
}
