/*
 * Response wrapper that lists study medals together with the baby's data and a medal count.
 */
package com.dw.edu.maths.dto.course.api;

import com.dw.edu.maths.edubean.baby.BabyData;
import com.dw.edu.maths.edubean.commons.CommonRes;
import com.dw.edu.maths.edubean.course.api.CourseStudyMedal;

import java.util.List;

public class CourseStudyMedalListRes extends CommonRes {

	public static final long serialVersionUID = -5351012541498257823L;
	
	public BabyData babyData;
	
	/**
	 * This count is set separately from medals, and nothing here keeps it equal to medals.size().
	 * Because it is an Integer, it may be null.
	 */
	public Integer medalAmount;
	
	public List<CourseStudyMedal> medals;

	public BabyData getBabyData() {
		return babyData;
	}

	public void setBabyData(BabyData babyData) {
		this.babyData = babyData;
	}

	public Integer getMedalAmount() {
		return medalAmount;
	}

	public void setMedalAmount(Integer medalAmount) {
		this.medalAmount = medalAmount;
	}

	public List<CourseStudyMedal> getMedals() {
		return medals;
	}

	public void setMedals(List<CourseStudyMedal> medals) {
		this.medals = medals;
	}
}
