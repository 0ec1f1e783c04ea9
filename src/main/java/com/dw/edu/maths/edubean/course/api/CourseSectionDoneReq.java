/*
 * Serializable request that names a section by bid, course, lesson and section ids and may carry a
 * CourseSectionDoneQuestion. Its ids match those of CourseSectionDone, but it has no status and
 * adds the question.
 */
package com.dw.edu.maths.edubean.course.api;

import java.io.Serializable;

public class CourseSectionDoneReq implements Serializable {

    public static final long serialVersionUID = 222713630414179538L;

    public Long bid;
    public Long courseId;
    public Long lessonId;
    public Long sectionId;
    /**
     * Optional; null means no question is sent, and its answers list travels as the same object
     * the caller set.
     */
    public CourseSectionDoneQuestion question;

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

    public CourseSectionDoneQuestion getQuestion() {
        return question;
    }

    public void setQuestion(CourseSectionDoneQuestion question) {
        this.question = question;
    }
}
