/*
 * Describes a lesson within a unit: a Long lessonId, a title, a start Date, its order, its study
 * status and a pair of section counts for progress. The counts are separate Integers, so a
 * progress ratio must guard against null or a zero total. For example, 3 done of 5 gives 3/5, but
 * with sectionAllCount 0 or null the ratio cannot be divided out.
 */
package com.dw.edu.maths.edubean.course.api;

import java.io.Serializable;
import java.util.Date;

/**
 * A lesson of a course unit (study map) or of a medal's lessons. status and order are boxed: null
 * when the server sends none.
 */
public class CourseUnitLesson implements Serializable {

	public static final long serialVersionUID = 1L;

	public Long lessonId;
	public String title;
	/**
	 * java.util.Date is mutable and the getter returns the stored instance, so changing the
	 * returned Date changes this lesson.
	 */
	public Date startDate;
	/**
	 * 课的顺序
	 */
	public Integer order;
	/**
	 * 学习状态
	 */
	public Integer status;
	/**
	 * sectionDoneCount and sectionAllCount are set independently; nothing keeps done at or below
	 * all.
	 */
	public Integer sectionDoneCount;
	public Integer sectionAllCount;

	public Long getLessonId() {
		return lessonId;
	}

	public void setLessonId(Long lessonId) {
		this.lessonId = lessonId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public Integer getOrder() {
		return order;
	}

	public void setOrder(Integer order) {
		this.order = order;
	}

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	public Integer getSectionDoneCount() {
		return sectionDoneCount;
	}

	public void setSectionDoneCount(Integer sectionDoneCount) {
		this.sectionDoneCount = sectionDoneCount;
	}

	public Integer getSectionAllCount() {
		return sectionAllCount;
	}

	public void setSectionAllCount(Integer sectionAllCount) {
		this.sectionAllCount = sectionAllCount;
	}
}
