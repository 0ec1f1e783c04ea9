/*
 * Serializable wrapper whose only content is a list of start-remind items. The list is held by
 * reference and may be null.
 */
package com.dw.edu.maths.edubean.course.api;

import java.io.Serializable;
import java.util.List;

public class CourseSectionStartRemind implements Serializable {

	public static final long serialVersionUID = 3914602376148659048L;
	
	public List<CourseSectionStartRemindItem> startRemindItems;

	public List<CourseSectionStartRemindItem> getStartRemindItems() {
		return startRemindItems;
	}

	public void setStartRemindItems(List<CourseSectionStartRemindItem> startRemindItems) {
		this.startRemindItems = startRemindItems;
	}
}
