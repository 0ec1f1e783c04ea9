/*
 * Serializable record of one clock-in count: the baby id and lesson id it belongs to and how many
 * times. All three fields are boxed, so each may be null when unset.
 */
package com.dw.edu.maths.dto.course.api;

import java.io.Serializable;

public class CourseLessonClockData implements Serializable {
	/**
	 * 宝贝ID
	 */
	public Long bid;
	/**
	 * 课时ID
	 */
	public Long lessonId;
	/**
	 * 打卡次数
	 */
	public Integer times;
	
	public static final long serialVersionUID = -3393078631425036954L;
	
	public Long getBid() {
		return bid;
	}
	
	public void setBid ( Long bid ) {
		this.bid = bid;
	}
	
	public Long getLessonId() {
		return lessonId;
	}
	
	public void setLessonId ( Long lessonId ) {
		this.lessonId = lessonId;
	}
	
	public Integer getTimes() {
		return times;
	}
	
	public void setTimes ( Integer times ) {
		this.times = times;
	}
}
