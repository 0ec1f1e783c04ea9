/*
 * Holds a teacher's display data as three nullable strings: name, desc and avatar. It is a
 * separate type from the member package's Teacher that CourseStudySuggestion uses.
 */
package com.dw.edu.maths.edubean.course.api;

import java.io.Serializable;

public class CourseTeacher implements Serializable {

	public static final long serialVersionUID = 1L;

	public String name;
	public String desc;
	public String avatar;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
}
