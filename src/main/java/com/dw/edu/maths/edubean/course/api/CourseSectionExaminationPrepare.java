/*
 * Serializable summary with a title, a subhead, two Integer counts and a Long report id, each a
 * String or boxed type and so nullable.
 */
package com.dw.edu.maths.edubean.course.api;

import java.io.Serializable;

public class CourseSectionExaminationPrepare implements Serializable {

    public static final long serialVersionUID = 2878046564201683840L;

    public String title;
    public String subhead;
    /**
     * Boxed Integer counts; unboxing null throws NullPointerException, and nothing here stops
     * negative values.
     */
    public Integer knowledgeCount;
    public Integer missionCount;
    /**
     * Boxed Long id; compare with equals, because == on two Long objects compares identity outside
     * the cached range of -128 to 127.
     */
    public Long reportId;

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

    public Integer getKnowledgeCount() {
        return knowledgeCount;
    }

    public void setKnowledgeCount(Integer knowledgeCount) {
        this.knowledgeCount = knowledgeCount;
    }

    public Integer getMissionCount() {
        return missionCount;
    }

    public void setMissionCount(Integer missionCount) {
        this.missionCount = missionCount;
    }

    public Long getReportId() {
        return reportId;
    }

    public void setReportId(Long reportId) {
        this.reportId = reportId;
    }
}
