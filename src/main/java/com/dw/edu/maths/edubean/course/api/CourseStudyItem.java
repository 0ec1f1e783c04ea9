/*
 * Describes one study entry located by three Long ids (courseId, lessonId and sectionId), together
 * with an Integer type and status, a Boolean lock flag, title and subhead text and a logTrackInfo
 * string. Every field is an object type, so an item may carry only some of them.
 */
package com.dw.edu.maths.edubean.course.api;

import java.io.Serializable;

public class CourseStudyItem implements Serializable {

    public static final long serialVersionUID = 6136489862283274392L;

    public Long courseId;
    public Long lessonId;
    public Long sectionId;
    public Integer type;
    /**
     * Raw Integer code; this class defines no constants and no checks for its values.
     */
    public Integer status;
    /**
     * Boolean, not boolean: a null lock differs from false. Using it directly in an if condition
     * unboxes it and throws NullPointerException when it is null.
     */
    public Boolean lock;
    public String title;
    public String subhead;
    public String logTrackInfo;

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

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Boolean getLock() {
        return lock;
    }

    public void setLock(Boolean lock) {
        this.lock = lock;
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

    public String getLogTrackInfo() {
        return logTrackInfo;
    }

    public void setLogTrackInfo(String logTrackInfo) {
        this.logTrackInfo = logTrackInfo;
    }
}
