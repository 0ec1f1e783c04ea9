/*
 * Describes one practice entry of a section: display text and a picture, an Integer type, two
 * counts (knowledgeCount and missionCount), a list of CoursePraticeTarget and an optional
 * CourseToolBox. Its fields match CourseSectionTrainingPrepare one for one, yet the two are
 * separate types. A value of one cannot be passed where the other is expected, and a change to one
 * class is not carried over to the other.
 */
package com.dw.edu.maths.edubean.course.api;

import java.io.Serializable;
import java.util.List;

public class CourseSectionPracticePrepare implements Serializable {

    public static final long serialVersionUID = 7954504153403507059L;

    public String title;
    public String subhead;
    public String picture;
    public Integer type;
    /**
     * Boxed counts: null means no value was given, which differs from 0. Unboxing a null into an
     * int throws NullPointerException.
     */
    public Integer knowledgeCount;
    public Integer missionCount;
    /**
     * Stored by reference, like every list setter here; the list may be null.
     */
    public List<CoursePraticeTarget> targets;
    public CourseToolBox toolBox;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubhead() {
        return subhead;
    }

    public void setSubhead(String subhead) {
        this.subhead = subhead;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public Integer getKnowledgeCount() {
        return knowledgeCount;
    }

    public void setKnowledgeCount(Integer knowledgeCount) {
        this.knowledgeCount = knowledgeCount;
    }

    public Integer getMissionCount() {
        return missionCount;
    }

    public void setMissionCount(Integer missionCount) {
        this.missionCount = missionCount;
    }

    public List<CoursePraticeTarget> getTargets() {
        return targets;
    }

    public void setTargets(List<CoursePraticeTarget> targets) {
        this.targets = targets;
    }

    public CourseToolBox getToolBox() {
        return toolBox;
    }

    public void setToolBox(CourseToolBox toolBox) {
        this.toolBox = toolBox;
    }
}
