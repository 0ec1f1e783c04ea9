/*
 * Purchase page data for a course: button state, label and target url, the course SKU list, an
 * introduction resource url and a tracking string. It extends CommonRes itself and is also carried
 * inside CoursePurchasePageRes, so the CommonRes fields exist on both objects.
 */
package com.dw.edu.maths.edubean.course.api;

import com.dw.edu.maths.edubean.commons.CommonRes;

import java.util.List;

/**
 * 课程购买页
 *
 *
 */
public class CoursePurchasePage extends CommonRes {

  public static final long serialVersionUID = -3155118216473753758L;

  /**
   * 按钮是否禁用
   */
  public Boolean buttonDisabled;

  /**
   * 按钮显示内容
   */
  public String  buttonValue;

  /**
   * 按钮跳转地址
   */
  public String  buttonUrl;

  /**
   * 课程sku信息
   */
  public List<CourseSku> courseSkus;

  /**
   * 介绍资源地址
   */
  public String  introductionUrl;

  /**
   * Boxed Boolean with three states: true, false, or null when unset; a bare if
   * (getButtonDisabled()) throws NullPointerException on null.
   */
  public Boolean getButtonDisabled() {
    return buttonDisabled;
  }

  public void setButtonDisabled(Boolean buttonDisabled) {
    this.buttonDisabled = buttonDisabled;
  }

  public String getButtonValue() {
    return buttonValue;
  }

  public void setButtonValue(String buttonValue) {
    this.buttonValue = buttonValue;
  }

  public List<CourseSku> getCourseSkus() {
    return courseSkus;
  }

  /**
   * Stores the caller's list itself; an empty list and null are both kept exactly as given.
   */
  public void setCourseSkus(List<CourseSku> courseSkus) {
    this.courseSkus = courseSkus;
  }

  public String getIntroductionUrl() {
    return introductionUrl;
  }

  public String getButtonUrl() {
    return buttonUrl;
  }

  public void setButtonUrl(String buttonUrl) {
    this.buttonUrl = buttonUrl;
  }

  public void setIntroductionUrl(String introductionUrl) {
    this.introductionUrl = introductionUrl;
  }

  public String logTrackInfo;

  public String getLogTrackInfo() {
    return logTrackInfo;
  }

  public void setLogTrackInfo(String logTrackInfo) {
    this.logTrackInfo = logTrackInfo;
  }
}
