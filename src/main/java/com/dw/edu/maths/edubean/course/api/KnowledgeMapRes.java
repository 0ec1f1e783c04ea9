/*
 * Response wrapper that exposes one KnowledgeMap. CourseSectionInteraction embeds this same type,
 * so the same instance can be referenced from both.
 */
package com.dw.edu.maths.edubean.course.api;

import com.dw.edu.maths.edubean.commons.CommonRes;

public class KnowledgeMapRes extends CommonRes {
	
	public static final long serialVersionUID = 8627441829005973658L;
	
	public KnowledgeMap knowledgeMap;

	public KnowledgeMap getKnowledgeMap() {
		return knowledgeMap;
	}

	public void setKnowledgeMap(KnowledgeMap knowledgeMap) {
		this.knowledgeMap = knowledgeMap;
	}
}
