/*
 * Holds one time range as two Long values, startTime and endTime. The setters accept any value,
 * including null, and do not compare the two.
 */
package com.dw.edu.maths.edubean.course.api;

import java.io.Serializable;

public class CourseSectionVideoSeek implements Serializable {

    public static final long serialVersionUID = 4502991459241594636L;

    public Long startTime;
    public Long endTime;

    public Long getStartTime() {
        return startTime;
    }

    public void setStartTime(Long startTime) {
        this.startTime = startTime;
    }

    public Long getEndTime() {
        return endTime;
    }

    public void setEndTime(Long endTime) {
        this.endTime = endTime;
    }
}
