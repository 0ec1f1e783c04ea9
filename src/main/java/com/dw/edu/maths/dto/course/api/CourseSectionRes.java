/*
 * Response wrapper that adds a single course section to the fields inherited from CommonRes. The
 * section stays null until setSection is called.
 */
package com.dw.edu.maths.dto.course.api;

import com.dw.edu.maths.edubean.commons.CommonRes;
import com.dw.edu.maths.edubean.course.api.CourseSection;

public class CourseSectionRes extends CommonRes {

	public static final long serialVersionUID = -5527033410197345800L;
	
	public CourseSection section;

	public CourseSection getSection() {
		return section;
	}

	public void setSection(CourseSection section) {
		this.section = section;
	}
}
