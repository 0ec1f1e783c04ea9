/*
 * Serializable entry of CourseSectionExplanation.prepares with a title, a subhead, a Long duration
 * and an Integer count of explanations.
 */
package com.dw.edu.maths.edubean.course.api;

import java.io.Serializable;

public class CourseSectionExplanationPrepare implements Serializable {

    public static final long serialVersionUID = 2099196773413215650L;

    public String title;
    public String subhead;
    /**
     * The unit of duration is not fixed by this class; both numbers are boxed and may be null, so
     * unbox them only after a null check.
     */
    public Long duration;
    public Integer explanationCount;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubhead() {
        return subhead;
    }

    public void setSubhead(String subhead) {
        this.subhead = subhead;
    }

    public Long getDuration() {
        return duration;
    }

    public void setDuration(Long duration) {
        this.duration = duration;
    }

    public Integer getExplanationCount() {
        return explanationCount;
    }

    public void setExplanationCount(Integer explanationCount) {
        this.explanationCount = explanationCount;
    }
}
