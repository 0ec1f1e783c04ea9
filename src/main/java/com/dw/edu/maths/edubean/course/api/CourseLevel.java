/*
 * Serializable level that groups CourseLessonItem entries in an ArrayList with an id, a title,
 * tracking text and five descriptive text fields. Those five are read only through methods; being
 * public fields, they are filled by direct assignment.
 */
package com.dw.edu.maths.edubean.course.api;

import java.io.Serializable;
import java.util.ArrayList;

public class CourseLevel implements Serializable {

    public static final long serialVersionUID = 7601364980576484228L;

    public Long levelId;
    public String title;
    public String logTrackInfo;
    /**
     * Declared as ArrayList rather than List, so the setter accepts only that type; the getter
     * returns the same list object.
     */
    public ArrayList<CourseLessonItem> lessonItems;
    public String introduce;
    public String conceptsOperations;
    public String collectionsPatterns;
    public String graphicsSpace;
    public String comparisonMeasurement;

    public Long getLevelId() {
        return levelId;
    }

    public void setLevelId(Long levelId) {
        this.levelId = levelId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLogTrackInfo() {
        return logTrackInfo;
    }

    public void setLogTrackInfo(String logTrackInfo) {
        this.logTrackInfo = logTrackInfo;
    }

    public ArrayList<CourseLessonItem> getLessonItems() {
        return lessonItems;
    }

    public void setLessonItems(ArrayList<CourseLessonItem> lessonItems) {
        this.lessonItems = lessonItems;
    }

    /**
     * Returns the field as is, or null if nothing assigned it.
     */
    public String getIntroduce() {
        return introduce;
    }

    public String getConceptsOperations() {
        return conceptsOperations;
    }

    public String getCollectionsPatterns() {
        return collectionsPatterns;
    }

    public String getGraphicsSpace() {
        return graphicsSpace;
    }

    public String getComparisonMeasurement() {
        return comparisonMeasurement;
    }
}
