package com.dw.edu.maths.dto.course.api;

import com.dw.edu.maths.dto.baby.BabyData;
import com.dw.edu.maths.dto.commons.CommonRes;

public class CourseStudyBabyRes extends CommonRes {

	public static final long serialVersionUID = 5142355115364512410L;
	
	/**
	 * Null when no baby is attached; stored and returned without copying.
	 */
	public BabyData baby;

	public void setBaby(BabyData baby) {
		this.baby = baby;
	}

	public BabyData getBaby() {
		return baby;
	}
}
