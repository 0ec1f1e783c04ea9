/*
 * Holds one interaction preparation entry of a course section: title and subhead text, a picture
 * string, an Integer type, a page string and an optional CourseToolBox. Every field is an object
 * reference, so any of them may be null. The accessors only read and write their field and run no
 * checks.
 */
package com.dw.edu.maths.edubean.course.api;

import java.io.Serializable;

public class CourseSectionInteractionPrepare implements Serializable {

    /**
     * Changing this constant stops previously serialized instances from deserializing; Java
     * reports an InvalidClassException instead.
     */
    public static final long serialVersionUID = 7449901574926536940L;

    public String title;
    public String subhead;
    public String picture;
    public Integer type;
    public String page;
    public CourseToolBox toolBox;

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

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public String getPage() {
        return page;
    }

    public void setPage(String page) {
        this.page = page;
    }

    public CourseToolBox getToolBox() {
        return toolBox;
    }

    public void setToolBox(CourseToolBox toolBox) {
        this.toolBox = toolBox;
    }
}
