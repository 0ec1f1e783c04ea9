/*
 * Response carrying the course questionnaire list on top of the dto.commons CommonRes;
 * setQuestionnaires keeps the given list reference, so a null list stays null for readers.
 */
package com.dw.edu.maths.dto.course.api;

import com.dw.edu.maths.dto.commons.CommonRes;

import java.util.List;

/**
 * 获取课程问卷列表
 *
 *
 */
public class CourseQuestionnaireListRes extends CommonRes {

  public static final long serialVersionUID = 1514723251221407946L;
  /**
   * 课程问卷列表
   */
  public List<CourseQuestionnaire> questionnaires;

  public List<CourseQuestionnaire> getQuestionnaires() {
    return questionnaires;
  }

  public void setQuestionnaires(List<CourseQuestionnaire> questionnaires) {
    this.questionnaires = questionnaires;
  }
}
