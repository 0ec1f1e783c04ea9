/*
 * Bundles the outcome of an examination submit: an ExaminationReport and a CourseSectionDoneResult
 * from the course package, so one object carries both the report and the section completion
 * result.
 */
package com.dw.edu.maths.edubean.examination.api;

import com.dw.edu.maths.edubean.course.api.CourseSectionDoneResult;
import java.io.Serializable;

public class ExaminationSubmitResult implements Serializable {

    public static final long serialVersionUID = 6346787260858999428L;

    public ExaminationReport examinationReport;
    /**
     * Set independently of examinationReport; either part may be null, and the class requires
     * neither.
     */
    public CourseSectionDoneResult sectionDoneResult;

    public ExaminationReport getExaminationReport() {
        return examinationReport;
    }

    public void setExaminationReport(ExaminationReport examinationReport) {
        this.examinationReport = examinationReport;
    }

    public CourseSectionDoneResult getSectionDoneResult() {
        return sectionDoneResult;
    }

    public void setSectionDoneResult(CourseSectionDoneResult sectionDoneResult) {
        this.sectionDoneResult = sectionDoneResult;
    }
}
