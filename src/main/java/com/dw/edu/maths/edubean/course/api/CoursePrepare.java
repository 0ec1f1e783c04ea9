/*
 * Serializable pair of a link and a tracking string, each held unchecked and null until set.
 */
package com.dw.edu.maths.edubean.course.api;

import java.io.Serializable;

public class CoursePrepare implements Serializable {

    public static final long serialVersionUID = 7582402527753641079L;

    public String url;
    /**
     * Opaque string passed through as is.
     */
    public String logTrackInfo;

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
