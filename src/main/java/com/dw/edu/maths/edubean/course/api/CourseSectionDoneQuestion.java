/*
 * Serializable question with a title, two descriptions for before and after a choice, and a list
 * of CourseSectionDoneAnswer entries; CourseSectionDonePage and CourseSectionDoneReq each hold
 * one.
 */
package com.dw.edu.maths.edubean.course.api;

import java.io.Serializable;
import java.util.List;

public class CourseSectionDoneQuestion implements Serializable {

    public static final long serialVersionUID = 2648862480223928779L;

    public String title;
    public String descBeforeChoosed;
    public String descAfterChoosed;
    /**
     * List kept by reference; nothing here marks which answer was chosen, and the list may be null
     * or empty.
     */
    public List<CourseSectionDoneAnswer> answers;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescBeforeChoosed() {
        return descBeforeChoosed;
    }

    public void setDescBeforeChoosed(String descBeforeChoosed) {
        this.descBeforeChoosed = descBeforeChoosed;
    }

    public String getDescAfterChoosed() {
        return descAfterChoosed;
    }

    public void setDescAfterChoosed(String descAfterChoosed) {
        this.descAfterChoosed = descAfterChoosed;
    }

    public List<CourseSectionDoneAnswer> getAnswers() {
        return answers;
    }

    public void setAnswers(List<CourseSectionDoneAnswer> answers) {
        this.answers = answers;
    }
}
