/*
 * Holds one knowledge practice entry as four strings: title, page, introduction and picture. Each
 * is nullable and set on its own, so a consumer cannot assume page or picture is present just
 * because title is.
 */
package com.dw.edu.maths.edubean.course.api;

import java.io.Serializable;

public class KnowledgePracticeItem implements Serializable {

	public static final long serialVersionUID = 1L;

	public String title;
	public String page;
	public String introduction;
	public String picture;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPage() {
		return page;
	}

	public void setPage(String page) {
		this.page = page;
	}

	public String getIntroduction() {
		return introduction;
	}

	public void setIntroduction(String introduction) {
		this.introduction = introduction;
	}

	public String getPicture() {
		return picture;
	}

	public void setPicture(String picture) {
		this.picture = picture;
	}
}
