package com.dw.edu.maths.edubean.course.api;

import java.io.Serializable;
import java.util.List;

/**
 * The study map of the current level: the level and its map items in order.
 */
public class CourseStudyMap implements Serializable {

    public static final long serialVersionUID = 1L;

    public CourseLevel level;
    public List<CourseStudyMapItem> items;

    public CourseLevel getLevel() {
        return level;
    }

    public void setLevel(CourseLevel level) {
        this.level = level;
    }

    public List<CourseStudyMapItem> getItems() {
        return items;
    }

    public void setItems(List<CourseStudyMapItem> items) {
        this.items = items;
    }
}
