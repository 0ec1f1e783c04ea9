/*
 * Serializable interaction block holding a title, a button text, a tracking string, a list of
 * CourseSectionInteractionPrepare entries and one CourseSectionVideoItem. Apart from the title and
 * its list's element type it matches CourseSectionExplanation, so code that handles both must keep
 * the two list types apart.
 */
package com.dw.edu.maths.edubean.course.api;

import java.io.Serializable;
import java.util.List;

public class CourseSectionInteraction implements Serializable {

    public static final long serialVersionUID = 3132334634860880431L;

    public String title;
    public String buttonValue;
    public String logTrackInfo;
    /**
     * Held by reference and never copied in or out; may be null or empty.
     */
    public List<CourseSectionInteractionPrepare> prepares;
    /**
     * Same CourseSectionVideoItem type that CourseSectionExplanation uses; null when none is set.
     */
    public CourseSectionVideoItem videoItem;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getButtonValue() {
        return buttonValue;
    }

    public void setButtonValue(String buttonValue) {
        this.buttonValue = buttonValue;
    }

    public String getLogTrackInfo() {
        return logTrackInfo;
    }

    public void setLogTrackInfo(String logTrackInfo) {
        this.logTrackInfo = logTrackInfo;
    }

    public List<CourseSectionInteractionPrepare> getPrepares() {
        return prepares;
    }

    public void setPrepares(List<CourseSectionInteractionPrepare> prepares) {
        this.prepares = prepares;
    }

    public CourseSectionVideoItem getVideoItem() {
        return videoItem;
    }

    public void setVideoItem(CourseSectionVideoItem videoItem) {
        this.videoItem = videoItem;
    }
}
