/*
 * Serializable pair of a CourseLesson and a CourseRemindBubble used when a course begins; both are
 * public fields that stay null until set.
 */
package com.dw.edu.maths.edubean.course.api;

import java.io.Serializable;

public class CourseBegin implements Serializable {
	/**
	 * 章节信息
	 */
	public CourseLesson lesson;
	
	public static final long serialVersionUID = 6268151554580231295L;
	
	public CourseLesson getLesson() {
		return lesson;
	}
	
	public void setLesson ( CourseLesson lesson ) {
		this.lesson = lesson;
	}

	public CourseRemindBubble remindBubble;

	public CourseRemindBubble getRemindBubble() {
		return remindBubble;
	}

	public void setRemindBubble(CourseRemindBubble remindBubble) {
		this.remindBubble = remindBubble;
	}
}
