/*
 * Pairs a title with an Integer studyStatus for an examination report. studyStatus is a raw code
 * with no constants or checks here, and it may be null.
 */
package com.dw.edu.maths.edubean.examination.api;

import java.io.Serializable;

public class ExaminationReportScore implements Serializable {

    public static final long serialVersionUID = 3464077730223835891L;

    public String title;
    public Integer studyStatus;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Integer getStudyStatus() {
        return studyStatus;
    }

    public void setStudyStatus(Integer studyStatus) {
        this.studyStatus = studyStatus;
    }
}
