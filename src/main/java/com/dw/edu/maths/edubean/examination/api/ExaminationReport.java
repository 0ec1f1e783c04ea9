/*
 * Carries one test report as plain data: display text, a cup status, two independent lists of
 * ExaminationReportScore, a study suggestion, an exam type, a tracking string and a reminder. All
 * fields are public and their accessors are unchecked, so state can be written either directly or
 * through setters, and no call order is required.
 */
package com.dw.edu.maths.edubean.examination.api;

import com.dw.edu.maths.edubean.course.api.CourseStudySuggestion;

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
    public List<ExaminationReportScore> knowledgeStudyResults;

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

    /**
     * The accessor name differs from the field it reads. Java serialization records the field name
     * knowledgeStudyResults, so renaming the field, not this method, changes the stored form.
     */
    public List<ExaminationReportScore> getExaminationReportScores() {
        return knowledgeStudyResults;
    }

    public void setExaminationReportScores(List<ExaminationReportScore> knowledgeStudyResults) {
        this.knowledgeStudyResults = knowledgeStudyResults;
    }

    public CourseStudySuggestion getStudySuggestion() {
        return studySuggestion;
    }

    public void setStudySuggestion(CourseStudySuggestion studySuggestion) {
        this.studySuggestion = studySuggestion;
    }

    /**
     * Boxed, so an unset exam type is null rather than 0.
     */
    public Integer examType;

    public String logTrackInfo;

    public ExaminationReportRemind remind;

    /**
     * A second list of the same element type, kept apart from knowledgeStudyResults. getScores and
     * getExaminationReportScores read different fields and may return different lists.
     */
    public List<ExaminationReportScore> scores;

    public Integer getExamType() {
        return examType;
    }

    public void setExamType(Integer examType) {
        this.examType = examType;
    }

    public String getLogTrackInfo() {
        return logTrackInfo;
    }

    public void setLogTrackInfo(String logTrackInfo) {
        this.logTrackInfo = logTrackInfo;
    }

    public ExaminationReportRemind getRemind() {
        return remind;
    }

    public void setRemind(ExaminationReportRemind remind) {
        this.remind = remind;
    }

    public List<ExaminationReportScore> getScores() {
        return scores;
    }

    public void setScores(List<ExaminationReportScore> scores) {
        this.scores = scores;
    }
}
