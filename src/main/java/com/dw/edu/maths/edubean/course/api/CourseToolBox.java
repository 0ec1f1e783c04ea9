/*
 * Groups a titled list of CourseToolItem entries. It is the toolBox field of the interaction,
 * practice and training prepare beans, where it may be null.
 */
package com.dw.edu.maths.edubean.course.api;

import java.io.Serializable;
import java.util.List;

public class CourseToolBox implements Serializable {

    public static final long serialVersionUID = 7983217062043222038L;

    public String title;
    public List<CourseToolItem> toolItems;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<CourseToolItem> getToolItems() {
        return toolItems;
    }

    public void setToolItems(List<CourseToolItem> toolItems) {
        this.toolItems = toolItems;
    }
}
