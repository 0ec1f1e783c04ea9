/*
 * Holds one course section's exam for serialization: the exam detail, a list of prepare items and
 * a tracking string, each read and set through plain accessors that keep the given reference
 * without checks or copies.
 */
package com.dw.edu.maths.edubean.course.api;

import com.dw.edu.maths.edubean.examination.api.ExaminationDetail;

import java.io.Serializable;
import java.util.List;

/**
 * 课程章节考试
 */
public class CourseSectionExamination implements Serializable {
	
	/**
	 * Explicit serialization ID; changing it stops objects serialized earlier from being read
	 * back.
	 */
	public static final long	serialVersionUID	= -6428863316962508378L;
	
	/**
	 * 章节考试
	 */
	public ExaminationDetail	examinationDetail;
	
	public ExaminationDetail getExaminationDetail() {
		return examinationDetail;
	}
	
	public void setExaminationDetail ( ExaminationDetail examinationDetail ) {
		this.examinationDetail = examinationDetail;
	}

	public String logTrackInfo;

	/**
	 * Serializing this object also writes this list, so its elements must be Serializable too.
	 */
	public List<CourseSectionExaminationPrepare> prepares;

	public String getLogTrackInfo() {
		return logTrackInfo;
	}

	public void setLogTrackInfo(String logTrackInfo) {
		this.logTrackInfo = logTrackInfo;
	}

	public List<CourseSectionExaminationPrepare> getPrepares() {
		return prepares;
	}

	public void setPrepares(List<CourseSectionExaminationPrepare> prepares) {
		this.prepares = prepares;
	}
}
