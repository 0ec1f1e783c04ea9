/*
 * Serializable unit made of a title, a list of lessons and one medal. The lesson and medal types
 * come from the edubean course package.
 */
package com.dw.edu.maths.dto.course.api;

import com.dw.edu.maths.edubean.course.api.CourseStudyMedal;
import com.dw.edu.maths.edubean.course.api.CourseUnitLesson;

import java.io.Serializable;
import java.util.List;

public class CourseUnit implements Serializable {

	public static final long serialVersionUID = 1568879114218295687L;
	
	public String title;
	
	/**
	 * A List keeps the order it was given, so lessons come back in the order the caller supplied
	 * them. The field is null if it was never set.
	 */
	public List<CourseUnitLesson> lessons;
	
	public CourseStudyMedal medal;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public List<CourseUnitLesson> getLessons() {
		return lessons;
	}

	public void setLessons(List<CourseUnitLesson> lessons) {
		this.lessons = lessons;
	}

	public CourseStudyMedal getMedal() {
		return medal;
	}

	public void setMedal(CourseStudyMedal medal) {
		this.medal = medal;
	}
}
