/*
 * One mall banner: the picture to show, the url it points to and its analytics track info, all
 * kept as plain strings with accessors.
 */
package com.dw.edu.maths.edubean.award.api;

import java.io.Serializable;

public class AwardMallBanner implements Serializable {
    private String picture;
    private String url;
    /**
     * The class does not extend BaseObject, so it declares its own copy of the track info field.
     */
    private String logTrackInfo;

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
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
