/*
 * Serializable result that bundles up to three parts: a CourseSectionDonePage, a
 * CourseLessonDonePage and a CourseSectionShareData. Each is independent and may be null, so
 * readers check each part before use.
 */
package com.dw.edu.maths.edubean.course.api;

import java.io.Serializable;

public class CourseSectionDoneResult implements Serializable {

    public static final long serialVersionUID = 2138004139964891685L;

    public CourseSectionDonePage sectionDonePage;
    /**
     * Separate from sectionDonePage; either, both or neither may be set.
     */
    public CourseLessonDonePage lessonDonePage;
    public CourseSectionShareData shareData;

    public CourseSectionDonePage getSectionDonePage() {
        return sectionDonePage;
    }

    public void setSectionDonePage(CourseSectionDonePage sectionDonePage) {
        this.sectionDonePage = sectionDonePage;
    }

    public CourseLessonDonePage getLessonDonePage() {
        return lessonDonePage;
    }

    public void setLessonDonePage(CourseLessonDonePage lessonDonePage) {
        this.lessonDonePage = lessonDonePage;
    }

    public CourseSectionShareData getShareData() {
        return shareData;
    }

    public void setShareData(CourseSectionShareData shareData) {
        this.shareData = shareData;
    }
}
