package com.dw.edu.maths.edubean.course.api;

import java.io.Serializable;

/**
 * One item of the study map: its type (0 lesson, 1 medal, 2 review lesson) and its data as JSON
 * (a CourseLessonItem or a MedalCollect).
 */
public class CourseStudyMapItem implements Serializable {

    public static final long serialVersionUID = 1L;

    public Integer type;
    public String data;

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
