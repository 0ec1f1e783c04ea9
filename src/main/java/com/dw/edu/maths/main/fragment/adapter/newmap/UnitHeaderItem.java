/*
 * Holds the data for one unit header row, copying title, description, section counts and ids out
 * of a CourseLessonItem at construction so UnitHeaderHolder can bind from plain fields. Only the
 * snow ball index, lock, first section and avatar flags come directly from the caller; the setters
 * later change the avatar flag, the stored course and the done count.
 */
package com.dw.edu.maths.main.fragment.adapter.newmap;

import android.text.TextUtils;

import com.dw.edu.maths.baselibrary.base.BaseItem;
import com.dw.edu.maths.edubean.course.api.CourseLessonItem;

/**
 *  每门课程item
 */

public class UnitHeaderItem extends BaseItem {

    public int snowBallIndex;

    public String sectionName;

    public int courseNum;

    /**
     * Returned by getCourseLearnSum and shown as the done part of the progress text.
     */
    public int courseDoneSum;

    public boolean lock;

    public String courseDesc;

    public long lessonId;

    public boolean firstSection;

    public long courseId;

    public int itemType;

    public CourseLessonItem course;

    public boolean showAvatarContainer;

    public UnitHeaderItem(int viewType, int snowBallIndex, boolean lock, boolean firstSection, CourseLessonItem course, boolean showAvatarContainer) {
        super(viewType);
        this.snowBallIndex = snowBallIndex;
        // With a null course the strings stay null and the counts and ids stay 0; with a course,
        // empty text becomes "" and null boxed numbers become 0 before unboxing, so a missing
        // lesson id yields 0.
        if (course != null) {
            this.sectionName = TextUtils.isEmpty(course.getTitle()) ? "" : course.getTitle();
            this.courseDoneSum = course.getDoneSectionAmount() == null ? 0 : course.getDoneSectionAmount();
            this.courseNum = course.getSectionAmount() == null ? 0 : course.getSectionAmount();
            this.courseDesc = TextUtils.isEmpty(course.getDesc()) ? "" : course.getDesc();
            this.lessonId = course.getLessonId() == null ? 0 : course.getLessonId();
            this.courseId = course.getCourseId() == null ? 0 : course.getCourseId();
        }
        this.firstSection = firstSection;
        this.lock = lock;
        // itemType reuses the view type passed in.
        this.itemType = viewType;
        this.course = course;
        this.showAvatarContainer = showAvatarContainer;
    }

    public int getSnowBallIndex() {
        return snowBallIndex;
    }

    public String getSectionName() {
        return sectionName;
    }

    public int getCourseNum() {
        return courseNum;
    }

    public int getCourseLearnSum() {
        return courseDoneSum;
    }

    public boolean isLock() {
        return lock;
    }

    public String getCourseDesc() {
        return courseDesc;
    }

    public long getLessonId() {
        return lessonId;
    }

    public boolean isFirstSection() {
        return firstSection;
    }

    public long getCourseId() {
        return courseId;
    }

    public int getItemType() {
        return itemType;
    }

    public CourseLessonItem getCourse() {
        return course;
    }

    public boolean isShowAvatarContainer() {
        return showAvatarContainer;
    }

    public void setShowAvatarContainer(boolean showAvatarContainer) {
        this.showAvatarContainer = showAvatarContainer;
    }

    /**
     * Replaces only the stored course; the fields copied from the old course in the constructor
     * keep their values.
     */
    public void setCourse(CourseLessonItem course) {
        this.course = course;
    }

    public void setCourseDoneSum(int courseDoneSum) {
        this.courseDoneSum = courseDoneSum;
    }
}
