/*
 * Serializable holder for a section's explanation, wrapping one list of
 * CourseSectionExplanationDetail entries; the setter keeps the given list itself, so later edits
 * by the caller are visible here.
 */
package com.dw.edu.maths.dto.course.api;

import java.io.Serializable;
import java.util.List;

/**
 * 课时讲解
 */
public class CourseSectionExplanation implements Serializable {

    public static final long serialVersionUID = -4603605727010050609L;
    /**
     * 课时讲解详情
     */
    public List<CourseSectionExplanationDetail> explanationDetails;

    public List<CourseSectionExplanationDetail> getExplanationDetails() {
        return explanationDetails;
    }

    public void setExplanationDetails(List<CourseSectionExplanationDetail> explanationDetails) {
        this.explanationDetails = explanationDetails;
    }
}
