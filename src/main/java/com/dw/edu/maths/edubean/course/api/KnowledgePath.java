/*
 * Holds a titled list of content strings and is the element type of KnowledgeTarget.paths. The
 * list may be null and is stored by reference.
 */
package com.dw.edu.maths.edubean.course.api;

import java.io.Serializable;
import java.util.List;

public class KnowledgePath implements Serializable {

	public static final long serialVersionUID = 1L;

	public String title;
	public List<String> contents;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public List<String> getContents() {
		return contents;
	}

	public void setContents(List<String> contents) {
		this.contents = contents;
	}
}
