/*
 * Serializable type with no fields beyond its fixed serialVersionUID.
 */
package com.dw.edu.maths.edubean.course.api;

import java.io.Serializable;

public class CourseDetail implements Serializable {

    public static final long serialVersionUID = 5372644495180784598L;

}
