/*
 * Groups the training entries of a course section: a button label, a logTrackInfo string and a
 * list of CourseSectionTrainingPrepare items. It mirrors CourseSectionPractice field for field but
 * has its own serialVersionUID and element type.
 */
package com.dw.edu.maths.edubean.course.api;

import java.io.Serializable;
import java.util.List;

public class CourseSectionTraining implements Serializable {

    public static final long serialVersionUID = 7617368702084861408L;

    public String buttonValue;
    public String logTrackInfo;
    /**
     * Null unless set; the setter keeps the caller's list reference rather than a copy.
     */
    public List<CourseSectionTrainingPrepare> prepares;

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

    public List<CourseSectionTrainingPrepare> getPrepares() {
        return prepares;
    }

    public void setPrepares(List<CourseSectionTrainingPrepare> prepares) {
        this.prepares = prepares;
    }
}
