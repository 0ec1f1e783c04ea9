/*
 * Holds one line of a study suggestion as a title and a desc string, both nullable.
 */
package com.dw.edu.maths.edubean.course.api;

import java.io.Serializable;

public class CourseStudySuggestionItem implements Serializable {

    public static final long serialVersionUID = 7426659031596168933L;

    public String title;
    public String desc;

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
}
