/*
 * Serializable description of a section's video: its source string, a duration, an explanation
 * count, a list of seek points and a start reminder.
 */
package com.dw.edu.maths.edubean.course.api;

import java.io.Serializable;
import java.util.List;

public class CourseSectionInteractionVideoItem implements Serializable {

	public static final long serialVersionUID = 1809910965311852006L;

	public String video;
	
	/**
	 * Boxed Long, so it may be null. This class does not fix its unit.
	 */
	public Long duration;
	
	/**
	 * Stored on its own and not derived from seeks or any other list here.
	 */
	public Integer explanationCount;
	
	public List<CourseSectionVideoSeek> seeks;
	
	/**
	 * Holds its items one level down. Reaching them means calling
	 * startRemind.getStartRemindItems() and checking each level for null.
	 */
	public CourseSectionStartRemind startRemind;
	

	public String getVideo() {
		return video;
	}

	public void setVideo(String video) {
		this.video = video;
	}

	public Long getDuration() {
		return duration;
	}

	public void setDuration(Long duration) {
		this.duration = duration;
	}

	public Integer getExplanationCount() {
		return explanationCount;
	}

	public void setExplanationCount(Integer explanationCount) {
		this.explanationCount = explanationCount;
	}

	public List<CourseSectionVideoSeek> getSeeks() {
		return seeks;
	}

	public void setSeeks(List<CourseSectionVideoSeek> seeks) {
		this.seeks = seeks;
	}

	public CourseSectionStartRemind getStartRemind() {
		return startRemind;
	}

	public void setStartRemind(CourseSectionStartRemind startRemind) {
		this.startRemind = startRemind;
	
	}

}
