package com.dw.edu.maths.edubean.course.api;

import java.io.Serializable;
import java.util.List;

/**
 * A medal of the study (/edu/course/study/medal/list/get, a course unit's medal): its title,
 * description, icon and the lessons that earn it.
 */
public class CourseStudyMedal implements Serializable {

	public static final long serialVersionUID = 1L;

	public Long medalId;
	public String title;
	public String desc;
	public String icon;
	public List<CourseUnitLesson> lessons;

	public Long getMedalId() {
		return medalId;
	}

	public void setMedalId(Long medalId) {
		this.medalId = medalId;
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

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public List<CourseUnitLesson> getLessons() {
		return lessons;
	}

	public void setLessons(List<CourseUnitLesson> lessons) {
		this.lessons = lessons;
	}
}
