/*
 * Describes one end-of-section quiz as sent to the client: its id, a URL and an MD5 string for the
 * cocos content, the list of missions, a knowledge count, a start reminder and a report id. All
 * fields are public, may be null and are read or written directly through plain accessors. The
 * missions list can be read under two getter names, and both return the same reference.
 */
package com.dw.edu.maths.edubean.examination.api;

import com.dw.edu.maths.edubean.course.api.CourseSectionStartRemind;

import java.io.Serializable;
import java.util.List;

/**
 * 章末测验实体对象
 * */
public class ExaminationDetail implements Serializable {

    public static final long serialVersionUID = 4106547390913069324L;

    public Long examId;
    public String cocosUrl;
    /**
     * The field and its accessor pair are both spelled missios, so any mapping done by field or
     * accessor name uses that spelling.
     */
    public List<ExaminationMission> missios;
    public Integer knowledgeCount;
    public CourseSectionStartRemind startRemind;
    public Long reportId;

    public Long getExamId() {
        return examId;
    }

    public void setExamId(Long examId) {
        this.examId = examId;
    }

    public String getCocosUrl() {
        return cocosUrl;
    }

    public void setCocosUrl(String cocosUrl) {
        this.cocosUrl = cocosUrl;
    }

    public List<ExaminationMission> getMissios() {
        return missios;
    }

    public void setMissios(List<ExaminationMission> missios) {
        this.missios = missios;
    }

    public Integer getKnowledgeCount() {
        return knowledgeCount;
    }

    public void setKnowledgeCount(Integer knowledgeCount) {
        this.knowledgeCount = knowledgeCount;
    }

    public CourseSectionStartRemind getStartRemind() {
        return startRemind;
    }

    public void setStartRemind(CourseSectionStartRemind startRemind) {
        this.startRemind = startRemind;
    }

    public Long getReportId() {
        return reportId;
    }

    public void setReportId(Long reportId) {
        this.reportId = reportId;
    }

    /**
     * Stored next to cocosUrl as a plain string; nothing here computes or compares it.
     */
    public String cocosMd5;

    public String getCocosMd5() {
        return cocosMd5;
    }

    public void setCocosMd5(String cocosMd5) {
        this.cocosMd5 = cocosMd5;
    }

    /**
     * The missions arrive under the key "missios"; this reads them under their plain name.
     */
    public List<ExaminationMission> getMissions() {
        // Returns the same list reference as getMissios, so a change made through either getter is
        // seen by both, and there is no matching setter.
        return missios;
    }
}
