/*
 * Response type that adds a single CourseLevel to CommonRes; the level stays null until setLevel
 * or a direct assignment sets it.
 */
package com.dw.edu.maths.edubean.course.api;

import com.dw.edu.maths.edubean.commons.CommonRes;

public class CourseLevelRes extends CommonRes {

    public static final long serialVersionUID = 8201760135392912995L;

    public CourseLevel level;

    public CourseLevel getLevel() {
        return level;
    }

    public void setLevel(CourseLevel level) {
        this.level = level;
    }
}
