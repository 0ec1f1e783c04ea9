/*
 * Carries the content of one interactive course section as a serializable value: display strings,
 * a video item, a study suggestion, an explanation item, a list of tools with its own picture, and
 * a knowledge map. It holds no logic. Each field is public and also has a plain getter and setter,
 * so callers may read or write either way and will see the same value.
 */
package com.dw.edu.maths.dto.course.api;

import java.io.Serializable;
import java.util.List;

public class CourseSectionInteraction implements Serializable {
	/**
	 * Fixed serialization id. Keeping it when fields are added or removed lets earlier serialized
	 * instances still deserialize. Changing it makes them unreadable.
	 */
	public static final long serialVersionUID = 4387533469268829140L;
	
	public String picture;
	
	public String title;
	
	public String subhead;
	
	public CourseSectionInteractionVideoItem videoItem;
	
	public CourseStudySuggestion studySuggestion;
	
	public KnowledgeExplanationItem explanationItem;
	
	public String toolsPicture;
	
	/**
	 * The setter stores the caller's list by reference, so later changes to that list show through
	 * here. The field is null until it is set.
	 */
	public List<CourseTool> tools;
	
	public KnowledgeMap knowledgeMap;
	
	public String buttonValue;

	public String getPicture() {
		return picture;
	}

	public String getTitle() {
		return title;
	}

	public String getSubhead() {
		return subhead;
	}

	public CourseSectionInteractionVideoItem getVideoItem() {
		return videoItem;
	}

	public CourseStudySuggestion getStudySuggestion() {
		return studySuggestion;
	}

	public KnowledgeExplanationItem getExplanationItem() {
		return explanationItem;
	}

	public String getToolsPicture() {
		return toolsPicture;
	}

	public List<CourseTool> getTools() {
		return tools;
	}

	public KnowledgeMap getKnowledgeMap() {
		return knowledgeMap;
	}

	public String getButtonValue() {
		return buttonValue;
	}

	public void setPicture(String picture) {
		this.picture = picture;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setSubhead(String subhead) {
		this.subhead = subhead;
	}

	public void setVideoItem(CourseSectionInteractionVideoItem videoItem) {
		this.videoItem = videoItem;
	}

	public void setStudySuggestion(CourseStudySuggestion studySuggestion) {
		this.studySuggestion = studySuggestion;
	}

	public void setExplanationItem(KnowledgeExplanationItem explanationItem) {
		this.explanationItem = explanationItem;
	}

	public void setToolsPicture(String toolsPicture) {
		this.toolsPicture = toolsPicture;
	}

	public void setTools(List<CourseTool> tools) {
		this.tools = tools;
	}

	public void setKnowledgeMap(KnowledgeMap knowledgeMap) {
		this.knowledgeMap = knowledgeMap;
	}

	public void setButtonValue(String buttonValue) {
		this.buttonValue = buttonValue;
	}
}
