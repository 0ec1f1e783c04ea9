/*
 * Serializable bubble data made of a title, a thumbnail reference, a link and tracking text, all
 * plain strings with no validation.
 */
package com.dw.edu.maths.edubean.course.api;

import java.io.Serializable;

public class CourseRemindBubble implements Serializable {

    public static final long serialVersionUID = 228156123753916358L;

    public String title;
    /**
     * Stored as a String; whether it holds a URL or a key is not fixed by this class.
     */
    public String thumb;
    public String url;
    public String logTrackInfo;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getLogTrackInfo() {
        return logTrackInfo;
    }

    public void setLogTrackInfo(String logTrackInfo) {
        this.logTrackInfo = logTrackInfo;
    }
}
