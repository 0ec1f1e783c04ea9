/*
 * Serializable knowledge map made only of a list of KnowledgeTarget entries. The list is stored by
 * reference and may be null or empty.
 */
package com.dw.edu.maths.edubean.course.api;

import java.io.Serializable;
import java.util.List;

public class KnowledgeMap implements Serializable {

	public static final long serialVersionUID = 6686167867838205318L;
	
	public List<KnowledgeTarget> targets;

	public List<KnowledgeTarget> getTargets() {
		return targets;
	}

	public void setTargets(List<KnowledgeTarget> targets) {
		this.targets = targets;
	}
	
}
