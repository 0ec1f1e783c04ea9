/*
 * Response wrapper that carries one CourseStudyMap, null until set. It adds no behaviour to
 * CommonRes.
 */
package com.dw.edu.maths.edubean.course.api;

import com.dw.edu.maths.edubean.commons.CommonRes;

public class CourseStudyMapRes extends CommonRes {
	
	public static final long serialVersionUID = -408133096462699250L;
	
	public CourseStudyMap studyMap;

	public CourseStudyMap getStudyMap() {
		return studyMap;
	}

	public void setStudyMap(CourseStudyMap studyMap) {
		this.studyMap = studyMap;
	}
}
