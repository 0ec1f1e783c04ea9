package com.dw.edu.maths.dto.course;

import com.dw.edu.maths.dto.examination.api.ExaminationDetail;

import java.io.Serializable;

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
}
