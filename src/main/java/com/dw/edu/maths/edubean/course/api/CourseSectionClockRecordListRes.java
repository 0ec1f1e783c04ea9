/*
 * Response for a section clock-in record query: introduction url, total clock count, award and
 * record lists, and the class start and end times. Unlike the lesson version it carries no baby
 * data and extends the edubean CommonRes.
 */
package com.dw.edu.maths.edubean.course.api;

import com.dw.edu.maths.edubean.commons.CommonRes;

import java.util.Date;
import java.util.List;

/**
 * 获取课程课时打卡记录
 */
public class CourseSectionClockRecordListRes extends CommonRes {

  public static final long serialVersionUID = -4059749144093211002L;

  /**
   * 素材文件路径
   */
  public String introduceUrl;
  /**
   * 打卡总数
   */
  public Integer clockAmount;
  /**
   * 奖励列表
   */
  public List<CourseSectionClockAward> awards;
  /**
   * 打卡记录
   */
  public List<CourseSectionClockRecord> records;
  /**
   * 上课开始时间
   */
  public Date classStartDate;
  /**
   * 上课结束时间
   */
  public Date classEndDate;

  public String getIntroduceUrl() {
    return introduceUrl;
  }

  public void setIntroduceUrl(String introduceUrl) {
    this.introduceUrl = introduceUrl;
  }

  public Integer getClockAmount() {
    return clockAmount;
  }

  public void setClockAmount(Integer clockAmount) {
    this.clockAmount = clockAmount;
  }

  public List<CourseSectionClockAward> getAwards() {
    return awards;
  }

  public void setAwards(List<CourseSectionClockAward> awards) {
    this.awards = awards;
  }

  public List<CourseSectionClockRecord> getRecords() {
    return records;
  }

  public void setRecords(List<CourseSectionClockRecord> records) {
    this.records = records;
  }

  /**
   * Returns the stored Date object itself; java.util.Date is mutable, so calling setTime on the
   * result changes this response too.
   */
  public Date getClassStartDate() {
    return classStartDate;
  }

  /**
   * Keeps the caller's Date reference; nothing checks that the start comes before classEndDate,
   * and either may be null.
   */
  public void setClassStartDate(Date classStartDate) {
    this.classStartDate = classStartDate;
  }

  public Date getClassEndDate() {
    return classEndDate;
  }

  public void setClassEndDate(Date classEndDate) {
    this.classEndDate = classEndDate;
  }
}
