/*
 * Carries one examination submission: the Long ids bid, courseId, lessonId, sectionId and examId,
 * plus the ExaminationMission entries in missios. Each id is set on its own, and nothing here
 * checks that they are present or belong together.
 */
package com.dw.edu.maths.edubean.examination.api;

import java.io.Serializable;
import java.util.List;

public class ExaminationSubmit implements Serializable {

    public static final long serialVersionUID = 8277242223795014856L;

    public Long bid;
    public Long courseId;
    public Long lessonId;
    public Long sectionId;
    public Long examId;
    /**
     * Stored by reference, with the entries kept in the order of the list passed to setMissios;
     * null until set.
     */
    public List<ExaminationMission> missios;

    public Long getBid() {
        return bid;
    }

    public void setBid(Long bid) {
        this.bid = bid;
    }

    public Long getCourseId() {
        return courseId;
    }

    public void setCourseId(Long courseId) {
        this.courseId = courseId;
    }

    public Long getLessonId() {
        return lessonId;
    }

    public void setLessonId(Long lessonId) {
        this.lessonId = lessonId;
    }

    public Long getSectionId() {
        return sectionId;
    }

    public void setSectionId(Long sectionId) {
        this.sectionId = sectionId;
    }

    public Long getExamId() {
        return examId;
    }

    public void setExamId(Long examId) {
        this.examId = examId;
    }

    public List<ExaminationMission> getMissios() {
        return missios;
    }

    public void setMissios(List<ExaminationMission> missios) {
        this.missios = missios;
    }
}
