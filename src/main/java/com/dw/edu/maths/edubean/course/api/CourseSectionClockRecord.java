package com.dw.edu.maths.edubean.course.api;

import java.io.Serializable;
import java.util.Date;

/**
 * One clock record of the clock plan: its day and its status (0 = clocked).
 */
public class CourseSectionClockRecord implements Serializable {

    public static final long serialVersionUID = 1L;

    public Date clockDate;
    public Integer status;

    public Date getClockDate() {
        return clockDate;
    }

    public void setClockDate(Date clockDate) {
        this.clockDate = clockDate;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }
}
