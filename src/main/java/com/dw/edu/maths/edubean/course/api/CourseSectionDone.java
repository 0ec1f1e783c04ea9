/*
 * Serializable record with the same four ids as CourseSectionDoneReq plus an Integer status, using
 * plain get/set pairs.
 */
package com.dw.edu.maths.edubean.course.api;

import java.io.Serializable;

public class CourseSectionDone implements Serializable {

    public static final long serialVersionUID = 6203885103740657653L;

    /**
     * Each boxed id may be null; compare with equals, since == on Long compares references outside
     * the cached range of -128 to 127.
     */
    public Long bid;
    public Long courseId;
    public Long lessonId;
    public Long sectionId;
    /**
     * Integer code whose values this class does not define; may be null.
     */
    public Integer status;

    public Long getBid() {
        return bid;
    }

    public void setBid(Long bid) {
        this.bid = bid;
    }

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

    public Long getSectionId() {
        return sectionId;
    }

    public void setSectionId(Long sectionId) {
        this.sectionId = sectionId;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }
}
