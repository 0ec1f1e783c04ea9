package com.dw.edu.maths.dto.examination.api;

import com.dw.edu.maths.dto.course.api.CourseStudySuggestion;

import java.io.Serializable;
import java.util.List;

/**
 * 章末测试报告信息
 * */
public class ExaminationReport implements Serializable {

    /**
     * A negative serialVersionUID is valid; it only has to equal the value in the stored stream.
     */
    public static final long serialVersionUID = -2374676307210198251L;

    public String title;

    public String desc;

    /**
     * Boxed, so unset is null; 0 is a real value here (IExamination.ReportCupStatus.SMILE), not a
     * default.
     */
    public Integer cupStatus;

    /**
     * May be null or empty; callers should check before iterating.
     */
    public List<KnowledgeStudyResult> knowledgeStudyResults;

    public CourseStudySuggestion studySuggestion;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public Integer getCupStatus() {
        return cupStatus;
    }

    public void setCupStatus(Integer cupStatus) {
        this.cupStatus = cupStatus;
    }

    public List<KnowledgeStudyResult> getKnowledgeStudyResults() {
        return knowledgeStudyResults;
    }

    public void setKnowledgeStudyResults(List<KnowledgeStudyResult> knowledgeStudyResults) {
        this.knowledgeStudyResults = knowledgeStudyResults;
    }

    public CourseStudySuggestion getStudySuggestion() {
        return studySuggestion;
    }

    public void setStudySuggestion(CourseStudySuggestion studySuggestion) {
        this.studySuggestion = studySuggestion;
    }
}
