/*
 * Wraps a single list of CourseSku so that the list travels as one serializable object; the list
 * may be null.
 */
package com.dw.edu.maths.edubean.course.api;

import java.io.Serializable;
import java.util.List;

public class CourseSkus implements Serializable {

    public static final long serialVersionUID = 1138508806017131208L;

    public List<CourseSku> courseSkus;

    public List<CourseSku> getCourseSkus() {
        return courseSkus;
    }

    public void setCourseSkus(List<CourseSku> courseSkus) {
        this.courseSkus = courseSkus;
    }
}
