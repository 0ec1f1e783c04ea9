/*
 * Response that extends CommonRes with a numeric status, one object each of CoursePrepare,
 * CourseBegin and CourseFinish, and a course id.
 */
package com.dw.edu.maths.edubean.course.api;

import com.dw.edu.maths.edubean.commons.CommonRes;

public class CourseStudyPage extends CommonRes {

	public static final long serialVersionUID = -2010675073498489915L;
	
	/**
	 * Nothing in this class ties the status value to which of prepare, begin or finish is filled.
	 * Any of the three may be set or left null.
	 */
	public Integer status;
	
	public CoursePrepare prepare;
	
	public CourseBegin begin;
	
	public CourseFinish finish;

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	public CoursePrepare getPrepare() {
		return prepare;
	}

	public void setPrepare(CoursePrepare prepare) {
		this.prepare = prepare;
	}

	public CourseBegin getBegin() {
		return begin;
	}

	public void setBegin(CourseBegin begin) {
		this.begin = begin;
	}

	public CourseFinish getFinish() {
		return finish;
	}

	public void setFinish(CourseFinish finish) {
		this.finish = finish;
	}
	

	/**
	 * Declared after the accessors. Its place in the class does not change how it is stored, read
	 * or serialized.
	 */
	public Long courseId;

	public Long getCourseId() {
		return courseId;
	}

	public void setCourseId(Long courseId) {
		this.courseId = courseId;
	}
}
