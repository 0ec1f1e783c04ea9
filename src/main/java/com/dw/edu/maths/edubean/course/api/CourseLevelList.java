/*
 * Serializable wrapper around a list of CourseLevel; the list is stored and returned by reference
 * and may be null.
 */
package com.dw.edu.maths.edubean.course.api;

import java.io.Serializable;
import java.util.List;

public class CourseLevelList implements Serializable {

    public static final long serialVersionUID = 8129307792169150852L;

    public List<CourseLevel> levels;

    public List<CourseLevel> getLevels() {
        return levels;
    }

    public void setLevels(List<CourseLevel> levels) {
        this.levels = levels;
    }
}
