/*
 * Carries a section start reminder as two strings, firstContent and secondContent. Either may be
 * null, and nothing links or checks the two.
 */
package com.dw.edu.maths.edubean.course.api;

import java.io.Serializable;

public class CourseSectionStartRemindItem implements Serializable {

    public static final long serialVersionUID = 2370453635932689092L;

    public String firstContent;
    public String secondContent;

    public String getFirstContent() {
        return firstContent;
    }

    public void setFirstContent(String firstContent) {
        this.firstContent = firstContent;
    }

    public String getSecondContent() {
        return secondContent;
    }

    public void setSecondContent(String secondContent) {
        this.secondContent = secondContent;
    }
}
