/*
 * Serializable trio of title, subhead and description strings with plain get/set pairs and no
 * checks.
 */
package com.dw.edu.maths.edubean.course.api;

import java.io.Serializable;

public class CourseSectionExplanationDetail implements Serializable {

	/**
	 * Version id 1L for Java serialization; changing it makes copies serialized before the change
	 * unreadable.
	 */
	public static final long serialVersionUID = 1L;

	public String title;
	public String subhead;
	public String desc;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSubhead() {
		return subhead;
	}

	public void setSubhead(String subhead) {
		this.subhead = subhead;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}
}
