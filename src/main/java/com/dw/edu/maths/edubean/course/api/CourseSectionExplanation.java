/*
 * Serializable explanation block holding a button text, a tracking string, a list of
 * CourseSectionExplanationPrepare entries and one CourseSectionVideoItem. It has the same shape as
 * CourseSectionInteraction but no title.
 */
package com.dw.edu.maths.edubean.course.api;

import java.io.Serializable;
import java.util.List;

public class CourseSectionExplanation implements Serializable {

    public static final long serialVersionUID = 416306577632409029L;

    public String buttonValue;
    public String logTrackInfo;
    /**
     * List held by reference; may be null or empty, and its order is whatever the setter was
     * given.
     */
    public List<CourseSectionExplanationPrepare> prepares;
    public CourseSectionVideoItem videoItem;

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

    public List<CourseSectionExplanationPrepare> getPrepares() {
        return prepares;
    }

    public void setPrepares(List<CourseSectionExplanationPrepare> prepares) {
        this.prepares = prepares;
    }

    public CourseSectionVideoItem getVideoItem() {
        return videoItem;
    }

    public void setVideoItem(CourseSectionVideoItem videoItem) {
        this.videoItem = videoItem;
    }
}
