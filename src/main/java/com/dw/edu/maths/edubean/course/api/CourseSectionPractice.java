/*
 * Groups the practice entries of a course section: a button label, a logTrackInfo string and an
 * ordered list of CourseSectionPracticePrepare items. The setter stores the caller's list
 * reference itself, so later edits to that list show through getPrepares.
 */
package com.dw.edu.maths.edubean.course.api;

import java.io.Serializable;
import java.util.List;

public class CourseSectionPractice implements Serializable {

    public static final long serialVersionUID = 4606018386825153244L;

    public String buttonValue;
    public String logTrackInfo;
    /**
     * Null until set; no empty-list default is created.
     */
    public List<CourseSectionPracticePrepare> prepares;

    public String getButtonValue() {
        return buttonValue;
    }

    public void setButtonValue(String buttonValue) {
        this.buttonValue = buttonValue;
    }

    public String getLogTrackInfo() {
        return logTrackInfo;
    }

    public void setLogTrackInfo(String logTrackInfo) {
        this.logTrackInfo = logTrackInfo;
    }

    public List<CourseSectionPracticePrepare> getPrepares() {
        return prepares;
    }

    public void setPrepares(List<CourseSectionPracticePrepare> prepares) {
        this.prepares = prepares;
    }
}
