/*
 * Serializable section record that places a section under a lesson and a course by id, with a
 * numeric type, a done status and a free-form data string that this class does not parse.
 */
package com.dw.edu.maths.edubean.course.api;

import java.io.Serializable;

public class CourseSection implements Serializable {

    public static final long serialVersionUID = 876098084839698898L;

    public Long courseId;
    public Long lessonId;
    public Long sectionId;
    /**
     * Integer code; this class gives no meaning to its values.
     */
    public Integer type;
    /**
     * Boxed Integer, so null is possible; compare with equals, or unbox only after a null check.
     */
    public Integer doneStatus;
    public String data;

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

    public Integer getDoneStatus() {
        return doneStatus;
    }

    public void setDoneStatus(Integer doneStatus) {
        this.doneStatus = doneStatus;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
