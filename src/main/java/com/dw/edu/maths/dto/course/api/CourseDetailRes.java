/*
 * Response wrapper that adds one CourseDetail field to CommonRes; the field is public, so the
 * getter and setter only mirror direct access.
 */
package com.dw.edu.maths.dto.course.api;

import com.dw.edu.maths.edubean.commons.CommonRes;
import com.dw.edu.maths.edubean.course.api.CourseDetail;

/**
 *  获取课程信息页
 *
 *
 */
public class CourseDetailRes extends CommonRes {

  public static final long serialVersionUID = 8939766125713774571L;

  /**
   * 课程信息页
   */
  public CourseDetail courseDetail;

  public CourseDetail getCourseDetail() {
    return courseDetail;
  }

  public void setCourseDetail(CourseDetail courseDetail) {
    this.courseDetail = courseDetail;
  }
}
