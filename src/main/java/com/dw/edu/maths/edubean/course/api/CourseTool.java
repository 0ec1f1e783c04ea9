/*
 * Pairs a tool name with num. num is a String, not a number, so any arithmetic on it needs an
 * explicit parse.
 */
package com.dw.edu.maths.edubean.course.api;

import java.io.Serializable;

public class CourseTool implements Serializable {

	public static final long serialVersionUID = 1L;

	public String name;
	public String num;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNum() {
		return num;
	}

	public void setNum(String num) {
		this.num = num;
	}
}
