/*
 * Holds the data that SectionHolder binds to one map node. The constructor copies a
 * CourseLessonItem into fields, turning null numbers into 0 and empty texts into "", and keeps the
 * indices used to pick snowball and decoration images. With a null lesson, the text fields stay
 * null and the counts stay 0, but the lock, side, avatar and index values are still set.
 * Afterward, only the avatar flag and the done count can be changed.
 */
package com.dw.edu.maths.main.fragment.adapter.newmap;

import android.text.TextUtils;

import com.dw.edu.maths.baselibrary.base.BaseItem;
import com.dw.edu.maths.edubean.course.api.CourseLessonItem;

public class SectionItem extends BaseItem {

    public int snowBallIndex;
    public boolean left;
    public String sectionName;
    public int courseNum;
    public int courseDoneSum;
    public long lessonId;
    public long courseId;
    public String courseDesc;
    public int itemType;
    public CourseLessonItem course;
    public boolean lock;
    public boolean mShowAvatar;
    public int decorateIndex;

    public SectionItem(int viewType, int snowIndex, boolean left, boolean isLock, CourseLessonItem courseLessonItem, boolean isShowAvatar,int decorateIndex) {
        super(viewType);
        // Stores the same value given to the superclass so getItemType can return it.
        this.itemType = viewType;
        this.snowBallIndex = snowIndex;
        this.left = left;
        if (courseLessonItem != null) {
            this.sectionName = TextUtils.isEmpty(courseLessonItem.getTitle()) ? "" : courseLessonItem.getTitle();
            this.courseNum = courseLessonItem.getSectionAmount() == null ? 0 : courseLessonItem.getSectionAmount();
            this.courseDoneSum = courseLessonItem.getDoneSectionAmount() == null ? 0 : courseLessonItem.getDoneSectionAmount();
            this.courseDesc = TextUtils.isEmpty(courseLessonItem.getDesc()) ? "" : courseLessonItem.getDesc();
            this.lessonId = courseLessonItem.getLessonId() == null ? 0 : courseLessonItem.getLessonId();
            this.courseId = courseLessonItem.getCourseId() == null ? 0 : courseLessonItem.getCourseId();
        }
        // The raw lesson is kept even when null, so callers of getCourse must handle null.
        this.course = courseLessonItem;
        this.lock = isLock;
        this.mShowAvatar = isShowAvatar;
        this.decorateIndex = decorateIndex;
    }

    public int getSnowBallIndex() {
        return snowBallIndex;
    }

    public boolean isLeft() {
        return left;
    }

    public String getSectionName() {
        return sectionName;
    }

    public int getCourseNum() {
        return courseNum;
    }

    /**
     * Returns the same field as getCourseDoneSum; SectionHolder uses this one for the progress
     * text.
     */
    public int getCourseLearnSum() {
        return courseDoneSum;
    }

    public int getDecorateIndex(){return decorateIndex;}

    public boolean isLock() {
        return this.lock;
    }

    public String getCourseDesc() {
        return this.courseDesc;
    }

    public long getLessonId() {
        return this.lessonId;
    }

    public long getCourseId() {
        return this.courseId;
    }

    public int getItemType() {
        return itemType;
    }

    public CourseLessonItem getCourse() {
        return course;
    }

    public boolean isShowAvatar() {
        return mShowAvatar;
    }

    public void setShowAvatar(boolean show) {
        mShowAvatar = show;
    }


    /**
     * Changes only the done count; courseNum stays as built, and nothing keeps doneSum at or below
     * it.
     */
    public void setCourseDoneSum(int doneSum) {
        courseDoneSum = doneSum;
    }

    public int getCourseDoneSum() {
        return courseDoneSum;
    }
}
