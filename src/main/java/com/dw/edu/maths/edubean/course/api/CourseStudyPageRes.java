/*
 * Wraps a study page and a purchase page in a CommonRes response; each getter returns the exact
 * instance its setter stored, with no copying, checks or defaults.
 */
package com.dw.edu.maths.edubean.course.api;

import com.dw.edu.maths.edubean.commons.CommonRes;

public class CourseStudyPageRes extends CommonRes {
	
	public static final long serialVersionUID = -3155118216473753758L;
	
	/**
	 * studyPage and purchasePage are independent fields; both, one, or neither may be set.
	 */
	public CourseStudyPage studyPage;
	
	public CoursePurchasePage purchasePage;

	public CourseStudyPage getStudyPage() {
		return studyPage;
	}

	public void setStudyPage(CourseStudyPage studyPage) {
		this.studyPage = studyPage;
	}

	public CoursePurchasePage getPurchasePage() {
		return purchasePage;
	}

	public void setPurchasePage(CoursePurchasePage purchasePage) {
		this.purchasePage = purchasePage;
	}
}
