/*
 * Four boxed Long ids, each null until set; nothing here checks that the section belongs to the
 * given lesson and course.
 */
package com.dw.edu.maths.edubean.course.api;

import java.io.Serializable;

/**
 * Body of the section clock-in request (/edu/course/section/clock): the baby and the section.
 */
public class CourseSectionClockData implements Serializable {

    /**
     * Version id 1L for Java serialization; changing it breaks reading of copies serialized
     * before.
     */
    public static final long serialVersionUID = 1L;

    /**
     * Boxed id; reading it into a primitive long while it is null throws NullPointerException.
     */
    public Long bid;
    public Long lessonId;
    public Long courseId;
    public Long sectionId;

    public Long getBid() {
        return bid;
    }

    public void setBid(Long bid) {
        this.bid = bid;
    }

    public Long getLessonId() {
        return lessonId;
    }

    public void setLessonId(Long lessonId) {
        this.lessonId = lessonId;
    }

    public Long getCourseId() {
        return courseId;
    }

    public void setCourseId(Long courseId) {
        this.courseId = courseId;
    }

    public Long getSectionId() {
        return sectionId;
    }

    public void setSectionId(Long sectionId) {
        this.sectionId = sectionId;
    }
}
