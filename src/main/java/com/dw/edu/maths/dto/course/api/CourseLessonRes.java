/*
 * Response wrapper adding a single CourseLesson to CommonRes; lesson is public and stays null
 * until set through the field or setLesson.
 */
package com.dw.edu.maths.dto.course.api;

import com.dw.edu.maths.edubean.commons.CommonRes;
import com.dw.edu.maths.edubean.course.api.CourseLesson;

/**
 * 课程课时信息
 */
public class CourseLessonRes extends CommonRes {

  public static final long serialVersionUID = -2476870924324294045L;

  public CourseLesson lesson;

  public CourseLesson getLesson() {
    return lesson;
  }

  public void setLesson(CourseLesson lesson) {
    this.lesson = lesson;
  }
}
