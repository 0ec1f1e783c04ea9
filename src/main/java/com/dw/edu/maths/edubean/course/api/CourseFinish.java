/*
 * Serializable summary for a finished course: the course id, title and description, a
 * congratulation title and text, counts of study days, lessons and medals, an award star count, a
 * finish card and a tracking string. Every field is public with a matching getter and setter, and
 * none is checked, so counts may be null or any int value.
 */
package com.dw.edu.maths.edubean.course.api;

import com.dw.edu.maths.edubean.course.CourseFinishCard;

import java.io.Serializable;

/**
 * 课程已完成
 *
 *
 */
public class CourseFinish implements Serializable {
    /**
     * 课程ID
     */
    public Long courseId;
    /**
     * 标题
     */
    public String title;
    /**
     * 完成课程描述
     */
    public String desc;
    /**
     * 完成课程祝贺标题
     */
    public String greetTitle;
    /**
     * 完成课程祝贺描述
     */
    public String greetDesc;
    /**
     * 课程学习天数
     */
    public Integer doneDayNum;
    /**
     * 学习课时数
     */
    public Integer doneLessonNum;
    /**
     * 获得勋章数
     */
    public Integer doneMedalNum;

    /**
     * Fixed so serialized CourseFinish objects stay readable while the fields stay compatible;
     * changing it rejects data written with the earlier value.
     */
    public static final long serialVersionUID = -1330522074745259563L;

    public Long getCourseId() {
        return courseId;
    }

    public void setCourseId(Long courseId) {
        this.courseId = courseId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getGreetTitle() {
        return greetTitle;
    }

    public void setGreetTitle(String greetTitle) {
        this.greetTitle = greetTitle;
    }

    public String getGreetDesc() {
        return greetDesc;
    }

    public void setGreetDesc(String greetDesc) {
        this.greetDesc = greetDesc;
    }

    /**
     * The three done counts are boxed Integers; code adding them up or formatting them must handle
     * null, since unboxing null throws NullPointerException.
     */
    public Integer getDoneDayNum() {
        return doneDayNum;
    }

    public void setDoneDayNum(Integer doneDayNum) {
        this.doneDayNum = doneDayNum;
    }

    public Integer getDoneLessonNum() {
        return doneLessonNum;
    }

    public void setDoneLessonNum(Integer doneLessonNum) {
        this.doneLessonNum = doneLessonNum;
    }

    public Integer getDoneMedalNum() {
        return doneMedalNum;
    }

    public void setDoneMedalNum(Integer doneMedalNum) {
        this.doneMedalNum = doneMedalNum;
    }

    public Integer awardStarNum;

    /**
     * Holds the CourseFinishCard reference passed in by whoever set it; no copy is made, so
     * changes to that card show here.
     */
    public CourseFinishCard card;

    public String logTrackInfo;

    public Integer getAwardStarNum() {
        return awardStarNum;
    }

    public void setAwardStarNum(Integer awardStarNum) {
        this.awardStarNum = awardStarNum;
    }

    public CourseFinishCard getCard() {
        return card;
    }

    public void setCard(CourseFinishCard card) {
        this.card = card;
    }

    public String getLogTrackInfo() {
        return logTrackInfo;
    }

    public void setLogTrackInfo(String logTrackInfo) {
        this.logTrackInfo = logTrackInfo;
    }
}
