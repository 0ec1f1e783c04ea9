/*
 * Response for a completed section, carrying the section type code together with up to three page
 * objects: section done info, share data and the lesson done page. Each is a public field that
 * stays null until set, so readers must check the ones they use.
 */
package com.dw.edu.maths.dto.course.api;

import com.dw.edu.maths.edubean.commons.CommonRes;
import com.dw.edu.maths.edubean.course.api.CourseLessonDonePage;
import com.dw.edu.maths.edubean.course.api.CourseSectionDonePage;
import com.dw.edu.maths.edubean.course.api.CourseSectionShareData;

/**
 * 完成课程
 */
public class CourseSectionDoneRes extends CommonRes {

  /**
   * 课时类型
   */
  public Integer sectionType;

  /**
   * 课时完成信息页
   */
  public CourseSectionDonePage donePage;
  /**
   * 课时完成分享页
   */
  public CourseSectionShareData shareData;
  /**
   * 课时完成页
   */
  public CourseLessonDonePage lessonDonePage;

  /**
   * Boxed, so a missing type reads as null; comparing it to an int constant with == unboxes it and
   * throws NullPointerException when null.
   */
  public Integer getSectionType() {
    return sectionType;
  }

  public void setSectionType(Integer sectionType) {
    this.sectionType = sectionType;
  }

  public CourseSectionDonePage getDonePage() {
    return donePage;
  }

  public void setDonePage(CourseSectionDonePage donePage) {
    this.donePage = donePage;
  }

  public CourseSectionShareData getShareData() {
    return shareData;
  }

  public void setShareData(CourseSectionShareData shareData) {
    this.shareData = shareData;
  }

  public CourseLessonDonePage getLessonDonePage() {
    return lessonDonePage;
  }

  public void setLessonDonePage(CourseLessonDonePage lessonDonePage) {
    this.lessonDonePage = lessonDonePage;
  }

}
