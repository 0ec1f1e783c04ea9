/*
 * Serializable entry for one lesson inside a level, holding ids that place it under a course,
 * display texts and a picture, a lock status, and counts of all sections and of done ones.
 * CourseLevel keeps these in its lessonItems list.
 */
package com.dw.edu.maths.edubean.course.api;

import java.io.Serializable;

public class CourseLessonItem implements Serializable {

    public static final long serialVersionUID = 1093479865788149474L;

    public Long courseId;
    public Long lessonId;
    public String title;
    public String subhead;
    public String picture;
    /**
     * Integer code, not a flag; this class fixes none of its values, and it may be null.
     */
    public Integer lockStatus;
    public String logTrackInfo;
    /**
     * Total number of sections; with doneSectionAmount it gives a ratio, e.g. 3 done of 5 is 3/5 =
     * 60%, but nothing here checks that done stays within total or that total is nonzero before
     * dividing.
     */
    public Integer sectionAmount;
    public Integer doneSectionAmount;
    public String desc;

    public Long getCourseId() {
        return courseId;
    }

    public void setCourseId(Long courseId) {
        this.courseId = courseId;
    }

    public Long getLessonId() {
        return lessonId;
    }

    public void setLessonId(Long lessonId) {
        this.lessonId = lessonId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubhead() {
        return subhead;
    }

    public void setSubhead(String subhead) {
        this.subhead = subhead;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public Integer getLockStatus() {
        return lockStatus;
    }

    public void setLockStatus(Integer lockStatus) {
        this.lockStatus = lockStatus;
    }

    public String getLogTrackInfo() {
        return logTrackInfo;
    }

    public void setLogTrackInfo(String logTrackInfo) {
        this.logTrackInfo = logTrackInfo;
    }

    public Integer getSectionAmount() {
        return sectionAmount;
    }

    public void setSectionAmount(Integer sectionAmount) {
        this.sectionAmount = sectionAmount;
    }

    public Integer getDoneSectionAmount() {
        return doneSectionAmount;
    }

    public void setDoneSectionAmount(Integer doneSectionAmount) {
        this.doneSectionAmount = doneSectionAmount;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}
