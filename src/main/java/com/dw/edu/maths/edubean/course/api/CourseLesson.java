/*
 * Serializable lesson model that ties a lesson id and title to its list of CourseStudyItem entries
 * and to a CourseLessonGuidance kept as its tool introduction, with plain get/set pairs.
 */
package com.dw.edu.maths.edubean.course.api;

import java.io.Serializable;
import java.util.List;

public class CourseLesson implements Serializable {

    public static final long serialVersionUID = 8025644634752829639L;

    /**
     * Boxed Long, so it may be null; unboxing it without a check throws NullPointerException.
     */
    public Long lessonId;
    public String title;
    public String logTrackInfo;
    /**
     * Stored and returned by reference, never copied; a null list and an empty list are both
     * possible and mean different things to a reader.
     */
    public List<CourseStudyItem> studyItems;
    public CourseLessonGuidance toolIntroduction;

    public Long getLessonId() {
        return lessonId;
    }

    public void setLessonId(Long lessonId) {
        this.lessonId = lessonId;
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

    public List<CourseStudyItem> getStudyItems() {
        return studyItems;
    }

    public void setStudyItems(List<CourseStudyItem> studyItems) {
        this.studyItems = studyItems;
    }

    public CourseLessonGuidance getToolIntroduction() {
        return toolIntroduction;
    }

    public void setToolIntroduction(CourseLessonGuidance toolIntroduction) {
        this.toolIntroduction = toolIntroduction;
    }
}
