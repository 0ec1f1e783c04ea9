/*
 * Copies a CourseLessonItem into plain fields that ReviewCourselHolder reads when it binds a
 * review-course node. Null numbers become 0 and an empty title or description becomes "". The
 * side, last, lock and avatar flags are stored as given. With a null lesson, the text fields stay
 * null and the numbers stay 0.
 */
package com.dw.edu.maths.main.fragment.adapter.newmap;

import android.text.TextUtils;

import com.dw.edu.maths.baselibrary.base.BaseItem;
import com.dw.edu.maths.edubean.course.api.CourseLessonItem;

public class ReviewCourseItem extends BaseItem {

    public boolean left;
    public boolean last;
    public String sectionName;
    public int courseNum;
    public int courseDoneSum;
    public String courseDesc;
    public long lessonId;
    public long courseId;
    public boolean lock;
    public boolean mShowAvatarContainer;

    public ReviewCourseItem(int viewType, boolean left, boolean last, CourseLessonItem courseLessonItem, boolean isLock, boolean isShowAvatar) {
        super(viewType);

        this.left = left;
        this.last = last;
        this.lock = isLock;
        if (courseLessonItem != null) {
            this.sectionName = TextUtils.isEmpty(courseLessonItem.getTitle()) ? "" : courseLessonItem.getTitle();
            // The holder shows these two counts as "done/total", for example 3 of 8 as "3/8".
            this.courseNum = courseLessonItem.getSectionAmount() == null ? 0 : courseLessonItem.getSectionAmount();
            this.courseDoneSum = courseLessonItem.getDoneSectionAmount() == null ? 0 : courseLessonItem.getDoneSectionAmount();
            this.courseDesc = TextUtils.isEmpty(courseLessonItem.getDesc()) ? "" : courseLessonItem.getDesc();
            this.lessonId = courseLessonItem.getLessonId() == null ? 0 : courseLessonItem.getLessonId();
            this.courseId = courseLessonItem.getCourseId() == null ? 0 : courseLessonItem.getCourseId();
        }
        mShowAvatarContainer = isShowAvatar;
    }

    public void setShowAvatarContainer(boolean mShowAvatarContainer) {
        this.mShowAvatarContainer = mShowAvatarContainer;
    }
}
