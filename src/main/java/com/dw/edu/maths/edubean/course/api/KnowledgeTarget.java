/*
 * Describes a knowledge target: a title, a tag string with an Integer tagType, and a list of
 * KnowledgePath entries, each a title with content strings.
 */
package com.dw.edu.maths.edubean.course.api;

import java.io.Serializable;
import java.util.List;

public class KnowledgeTarget implements Serializable {

	public static final long serialVersionUID = 1L;

	public String title;
	/**
	 * tagType is a raw code with no constants here, and it is set separately from tag, so nothing
	 * ties the two together.
	 */
	public Integer tagType;
	public String tag;
	public List<KnowledgePath> paths;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public Integer getTagType() {
		return tagType;
	}

	public void setTagType(Integer tagType) {
		this.tagType = tagType;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public List<KnowledgePath> getPaths() {
		return paths;
	}

	public void setPaths(List<KnowledgePath> paths) {
		this.paths = paths;
	}
}
