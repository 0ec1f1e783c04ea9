package com.dw.edu.maths.edubean.course.api;

import java.io.Serializable;

/**
 * One award of the clock plan: how many clocks it takes and its title.
 */
public class CourseSectionClockAward implements Serializable {

    public static final long serialVersionUID = 1L;

    public Integer times;
    public String title;

    public Integer getTimes() {
        return times;
    }

    public void setTimes(Integer times) {
        this.times = times;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
