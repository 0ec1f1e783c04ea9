/*
 * Response wrapper that carries a list of schedule items.
 */
package com.dw.edu.maths.dto.course.api;

import com.dw.edu.maths.dto.commons.CommonRes;

import java.util.List;

/**
 * Extends the CommonRes from the dto.commons package, not the edubean.commons one that the other
 * response classes here extend.
 */
public class CourseStudyScheduleItemListRes extends CommonRes {

	public static final long serialVersionUID = -5475942870088164342L;
	
	public List<CourseStudyScheduleItem> items;

	public List<CourseStudyScheduleItem> getItems() {
		return items;
	}

	public void setItems(List<CourseStudyScheduleItem> items) {
		this.items = items;
	}
}
