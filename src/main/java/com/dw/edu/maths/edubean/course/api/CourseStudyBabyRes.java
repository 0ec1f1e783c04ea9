/*
 * Response wrapper that adds one BabyData field to CommonRes. The setter comes before the getter,
 * but both simply access the public field.
 */
package com.dw.edu.maths.edubean.course.api;

import com.dw.edu.maths.edubean.baby.BabyData;
import com.dw.edu.maths.edubean.commons.CommonRes;

public class CourseStudyBabyRes extends CommonRes {

	public static final long serialVersionUID = 5142355115364512410L;
	
	public BabyData baby;

	public void setBaby(BabyData baby) {
		this.baby = baby;
	}

	public BabyData getBaby() {
		return baby;
	}
}
